/*
 * Checks the translate and script tabs: each lists the backend catalogue of type Translate or
 * Instruct below a header row, read through catalogue the way the app reads it. A translate row
 * opens TranslateTextActivity, where paste, clear, the character count, the refusal of an empty
 * text and one translation are tested. A script row copies its prompt to the clipboard. Logged
 * out, a language row asks the user to log in.
 */
package com.belnofen.ai

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnofen.ai.ui.translate.TranslateTextActivity
import com.belnofen.ai.utils.DataEntity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zx.ai.document.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class TranslateAndScriptTest : AppTest() {

    /**
     * Fetched on each use; it is the same ClipboardManager that the app pastes from and copies to.
     */
    private val clipboard
        get() = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /** The tab's list, once it holds [entries] rows below its header. */
    private fun MainActivity.tab(tab: Int, list: Int, entries: Int): RecyclerView {
        // The list loads on a network thread, so the wait covers both the list appearing and it
        // holding the header plus every entry.
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
        waitFor("the list") { findViewById<RecyclerView>(list)?.adapter?.itemCount == entries + 1 }
        return findViewById(list)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Logs in and opens the tab; its rows below the header show the catalogue [type]'s titles and descriptions. */
    private fun shownCatalogue(type: String, tab: Int, list: Int, title: Int, desc: Int): Pair<List<DataEntity>, RecyclerView> {
        // Rows 1 to size show entries 0 to size minus 1, because row 0 is the header; row lays out
        // each one before its texts are read.
        val entries = catalogue(type)
        val view = login().tab(tab, list, entries.size)
        assertEquals(entries.map { listOf(it.title, it.description) },
            (1..entries.size).map { view.row(it) }.map { listOf(it.text(title), it.text(desc)) })
        return entries to view
    }

    @Test
    fun languagesOpenTheTranslateScreenWhichTranslatesThePastedText() {
        val (languages, list) = shownCatalogue("Translate", R.id.navigation_translate, R.id.translate_content,
            R.id.translate_title, R.id.translate_desc)
        // Row 1's image loads after its texts, so the test waits for a drawable to be set.
        waitFor("the image") { list.row(1).findViewById<ImageView>(R.id.translate_img).drawable != null }
        // Row 2 holds the second entry, so the screen's title must name languages[1].
        list.row(2).performClick()
        val screen = next<TranslateTextActivity>()
        val root = screen.window.decorView
        assertEquals("翻译成" + languages[1].title, root.text(R.id.translate_title))

        val field = screen.findViewById<EditText>(R.id.translate_text)
        field.setText("旧的")
        // With an empty clipboard, paste leaves the text that is already there.
        screen.findViewById<View>(R.id.translate_paste).performClick()
        assertEquals("旧的", field.text.toString())
        clipboard.setPrimaryClip(ClipData.newPlainText("", "  今天天气很好  "))
        screen.findViewById<View>(R.id.translate_paste).performClick()
        assertEquals("  今天天气很好  ", field.text.toString())
        // The count is the raw length: six characters plus the four spaces around them gives 10.
        assertEquals("10/4500", root.text(R.id.activity_translate_limit))
        screen.findViewById<View>(R.id.translate_clear).performClick()
        assertEquals("" to "0/4500", field.text.toString() to root.text(R.id.activity_translate_limit))
        screen.findViewById<View>(R.id.translate_text_btn).performClick()
        // The refusal arrives as a toast; the button keeps its label and the loader stays hidden.
        waitFor("the refusal of no text") { ShadowToast.getTextOfLatestToast() == "请输入内容" }
        assertEquals("立即翻译", root.text(R.id.translate_text_btn))
        assertFalse(screen.findViewById<View>(R.id.translate_text_loading).isShown)
        // Pasting again puts the spaced text back for the real request.
        screen.findViewById<View>(R.id.translate_paste).performClick()

        screen.findViewById<View>(R.id.translate_text_btn).performClick()
        // While the request runs, the button's label is empty.
        assertEquals("", root.text(R.id.translate_text_btn))
        waitFor("the translation") { screen.findViewById<View>(R.id.translate_result).isShown }
        assertTrue(screen.findViewById<View>(R.id.translate_result_title).isShown)
        val result = root.text(R.id.translate_result)
        // The result names the language and ends with the text without its trailing spaces.
        assertTrue(result.contains(languages[1].title) && result.endsWith("：今天天气很好"))
        assertEquals("立即翻译", root.text(R.id.translate_text_btn))
        assertFalse(screen.findViewById<View>(R.id.translate_text_loading).isShown)
    }

    @Test
    fun loggedOutLanguagesAskToLogInFirst() {
        // Logged out, tapping the first language row opens LoginActivity with the login toast.
        assertAsksToLogIn(mainLoggedOut().tab(R.id.navigation_translate, R.id.translate_content,
            catalogue("Translate").size).row(1))
    }

    @Test
    fun scriptTabCopiesAPromptsDescription() {
        val (prompts, list) = shownCatalogue("Instruct", R.id.navigation_script, R.id.script_content,
            R.id.script_title, R.id.script_desc)
        // Row 2 is prompts[1]; its description, not its title, is copied.
        list.row(2).performClick()
        assertEquals(prompts[1].description, clipboard.primaryClip!!.getItemAt(0).text)
    }
}
