/*
 * Drives MainActivity with Robolectric against the running backend: one test logs in, walks every
 * bottom tab, then checks the logo, the user popup's two entries, the chat history list and the
 * back key; the other checks what a logged-out user sees. Both reach MainActivity through
 * AppTest's login or mainLoggedOut. Taps are judged by the intent they asked for, read with
 * nextIntent, and results that arrive from network threads are awaited with waitFor.
 */
package com.belnofen.ai

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belnofen.ai.activity.ChatActivity
import com.belnofen.ai.activity.LoginActivity
import com.belnofen.ai.activity.SettingActivity
import com.belnofen.ai.activity.VipActivity
import com.belnofen.ai.ui.home.ChatFragment
import com.belnofen.ai.ui.script.ScriptFragment
import com.belnofen.ai.ui.translate.TranslateFragment
import com.belnofen.ai.ui.writing.WritingFragment
import com.belnofen.ai.utils.DataUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zx.ai.document.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainScreenTest : AppTest() {

    /**
     * Reads the resource id that the home logo's drawable was created from, through Robolectric's
     * shadow drawable; it is logoed_icon when logged in and translate_icon when logged out.
     */
    private fun MainActivity.logo() = shadowOf((findViewById<ImageView>(R.id.home_logo)).drawable).createdFromResId

    /**
     * Each call taps the logo again and returns the content of the latest popup, so every caller
     * works on a newly shown popup.
     */
    private fun MainActivity.userPopup(): View {
        findViewById<View>(R.id.home_logo).performClick()
        return popup()
    }

    @Test
    fun tabsLogoUserPopupLastFiveChatsAndBack() {
        val main = login()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // Each tab id is paired with the fragment class it must show; the loop ends on the chat
        // tab.
        for ((tab, shown) in listOf(R.id.navigation_writing to WritingFragment::class, R.id.navigation_translate to
                TranslateFragment::class, R.id.navigation_script to ScriptFragment::class, R.id.navigation_chat to ChatFragment::class)) {
            nav.selectedItemId = tab
            // A tab switch goes through the nav host's child fragment manager, so the check polls
            // primaryNavigationFragment while waitFor runs the main looper.
            waitFor("tab $tab") { shown.isInstance(host.childFragmentManager.primaryNavigationFragment) }
        }
        assertEquals(R.drawable.logoed_icon, main.logo())

        // A new popup is opened for each item; while logged in, its login button must stay hidden.
        for ((item, screen) in listOf(R.id.dialog_user_setting to SettingActivity::class, R.id.dialog_user_vip to VipActivity::class)) {
            val popup = main.userPopup()
            assertFalse(popup.findViewById<View>(R.id.dialog_user_loginbtn).isShown)
            popup.findViewById<View>(item).performClick()
            assertEquals(screen.java.name, nextIntent().component?.className)
        }

        // Seven chats are posted straight to the backend, with ids history0 to history6 ending in
        // the uid so they belong to this user only.
        repeat(7) { ask("问题$it", "history$it" + DataUtils.uid) }
        main.findViewById<View>(R.id.chat_history_btn).performClick()
        val rows = main.mHistoryView!!
        waitFor("the history") { rows.childCount > 0 }
        val shown = (0 until rows.childCount).map { rows.getChildAt(it) as RelativeLayout }
        // Only the last five questions asked, 2 to 6, are listed, in the order they were asked.
        assertEquals((2..6).map { "问题$it" }, shown.map { (it.getChildAt(0) as TextView).text.toString() })
        // The third child of a row is visible on every row except the last.
        assertEquals(listOf(true, true, true, true, false), shown.map { it.getChildAt(2).visibility == View.VISIBLE })
        shown.last().performClick()
        val chat = nextIntent()
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        // The last row opens ChatActivity with the chatId of the latest chat, history6 plus the
        // uid.
        assertEquals("history6" + DataUtils.uid, chat.getStringExtra("chatId"))

        // onKeyUp is called directly; the first back press shows a toast instead of closing the
        // screen.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loggedOutOffersLoginAndShowsNoHistory() {
        // Logged out, the logo is translate_icon, the history shows its no-data view with no rows,
        // and the popup's login button is shown and opens LoginActivity.
        val main = mainLoggedOut()
        assertEquals(R.drawable.translate_icon, main.logo())
        main.findViewById<View>(R.id.chat_history_btn).performClick()
        assertTrue(main.mHistoryNoData!!.isShown)
        assertEquals(0, main.mHistoryView!!.childCount)
        main.userPopup().findViewById<View>(R.id.dialog_user_loginbtn).apply { assertTrue(isShown) }.performClick()
        assertEquals(LoginActivity::class.java.name, nextIntent().component?.className)
    }
}
