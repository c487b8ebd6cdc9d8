/*
 * Walks the first-launch guide. The consent notice carries clickable links, each opening
 * WebActivity with a title and a URL. Accepting hides the dialog, taps step through three pages,
 * and the last page opens LoginActivity. Once consent is given, a later launch finishes at once
 * and starts MainActivity. Cancelling finishes without consent, so the next launch shows the
 * dialog again.
 */
package com.belnofen.ai

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.belnofen.ai.activity.LoginActivity
import com.belnofen.ai.activity.WebActivity
import com.zx.ai.document.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GuideTest : AppTest() {

    @Test
    fun firstLaunchWalksTheGuideThenLaterLaunchesOpenMain() {
        val guide = launch()
        fun shown(id: Int) = guide.findViewById<View>(id).isShown
        assertTrue(shown(R.id.guide_one_layout) && shown(R.id.guide_dialog))

        val notice = guide.findViewById<TextView>(R.id.guide_text)
        val links = (notice.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Each span is clicked in turn, and the activity it starts is read at once, pairing its
        // shown title with the URL it loaded.
        val opened = links.associate {
            it.onClick(notice)
            val web = next<WebActivity>()
            web.findViewById<TextView>(R.id.web_title).text.toString() to
                shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl
        }
        assertEquals(mapOf("用户协议" to "https://legal.example/customer.html",
            "隐私协议" to "https://legal.example/privacy.html"), opened)

        guide.findViewById<View>(R.id.guide_ok).performClick()
        assertFalse(shown(R.id.guide_dialog))

        guide.findViewById<View>(R.id.guide_one_layout).performClick()
        assertTrue(shown(R.id.guide_two_layout) && !shown(R.id.guide_one_layout))
        guide.findViewById<View>(R.id.guide_two_layout).performClick()
        assertTrue(shown(R.id.guide_three_layout) && !shown(R.id.guide_two_layout))
        guide.findViewById<View>(R.id.guide_three_layout).performClick()
        assertEquals(LoginActivity::class.java.name, nextIntent().component?.className)
        assertTrue(guide.isFinishing)

        // Consent persists within the test, so this launch finishes straight away and starts
        // MainActivity.
        assertTrue(launch().isFinishing)
        next<MainActivity>()
    }

    @Test
    fun cancelLeavesWithoutConsentAndTheNextLaunchAsksAgain() {
        val guide = launch()
        guide.findViewById<View>(R.id.guide_cancel).performClick()
        assertTrue(guide.isFinishing)
        val again = launch()
        // With no consent stored, the dialog shows again.
        assertTrue(!again.isFinishing && again.findViewById<View>(R.id.guide_dialog).isShown)
    }
}
