package com.belnofen.ai

import org.junit.Test

/**
 * The start command (README): boots the app the way Android's launcher does, Appli first, then
 * the manifest's MAIN/LAUNCHER activity, and prints the texts its first screen shows.
 */
class AppStart : AppTest() {
    @Test
    fun start() = println(shownTexts(launch().window.decorView).joinToString("\n"))
}
