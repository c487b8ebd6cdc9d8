/*
 * Tests SettingActivity, opened from the user popup: it shows the logged-in uid and phone, gives
 * the version toast, and opens both agreements in WebActivity. It also covers signing out, and
 * account deletion behind a countdown dialog. After sign-out and after deletion, DataUtils must
 * hold an empty token, uid and phone. Deletion is confirmed on the backend, whose history for the
 * uid loses the chat asked before. LogOutActivity's back button is checked on its own.
 */
package com.belnofen.ai

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.belnofen.ai.activity.LogOutActivity
import com.belnofen.ai.activity.LoginActivity
import com.belnofen.ai.activity.SettingActivity
import com.belnofen.ai.activity.WebActivity
import com.belnofen.ai.utils.DataUtils
import com.belnofen.ai.utils.NetworkUtil
import com.zx.ai.document.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class SettingsTest : AppTest() {

    /**
     * Taps the logo and the popup's setting entry, then starts the activity that the click asked
     * for.
     */
    private fun settings(main: MainActivity): SettingActivity {
        main.findViewById<View>(R.id.home_logo).performClick()
        popup().findViewById<View>(R.id.dialog_user_setting).performClick()
        return next()
    }

    private fun SettingActivity.shown(id: Int) = findViewById<View>(id).isShown

    private fun SettingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheUserOpensTheAgreementsAndSignsOut() {
        val phone = newPhone()
        val settings = settings(login(phone))
        assertEquals(DataUtils.uid, settings.text(R.id.setting_uid_value))
        assertEquals(phone, settings.text(R.id.setting_phone_value))
        settings.findViewById<View>(R.id.setting_vc).performClick()
        assertEquals("当前版本已是最新版本(1.0)", ShadowToast.getTextOfLatestToast())
        for ((id, title) in listOf(R.id.setting_user to "用户协议", R.id.setting_pri to "隐私协议")) {
            settings.findViewById<View>(id).performClick()
            val web = next<WebActivity>()
            assertEquals(title, web.findViewById<TextView>(R.id.web_title).text.toString())
            // Only the start of the loaded URL is checked, so both agreements must come from the
            // same host.
            assertTrue(shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl.startsWith("https://newspool.example/"))
        }

        settings.findViewById<View>(R.id.setting_logout_btn).performClick()
        // A SettingActivity started afterwards also hides the user layout and the sign-out button,
        // so the hidden state does not come only from this screen's views.
        assertFalse(settings.shown(R.id.setting_user_layout) || settings.shown(R.id.setting_logout_btn))
        assertEquals(listOf("", "", ""), listOf(DataUtils.token, DataUtils.uid, DataUtils.phone))
        val loggedOut = start<SettingActivity>(Intent(RuntimeEnvironment.getApplication(), SettingActivity::class.java))
        assertFalse(loggedOut.shown(R.id.setting_user_layout) || loggedOut.shown(R.id.setting_logout_btn))
    }

    @Test
    fun deletionUnlocksAfterItsCountdownThenForgetsTheUserAndRefusesThePhone() {
        val phone = newPhone()
        val main = login(phone)
        val history = NetworkUtil.URL_HISTORY_LIST + "?uid=" + DataUtils.uid
        // The chat is asked before deletion, and the history query confirms that the backend
        // stored it.
        ask("你好", "deleted" + DataUtils.uid)
        assertTrue(NetworkUtil.doGet(history).contains("你好"))

        val settings = settings(main)
        settings.findViewById<View>(R.id.setting_logout).performClick()
        val button = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_logout_btn)
        // Idling runs what the dialog posted: the button starts disabled, with a countdown label.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(button.isEnabled)
        assertTrue(button.text.endsWith("s后可注销"))
        // Moving Robolectric's clock on by three minutes ends the countdown; after that the button
        // is enabled and relabelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        assertTrue(button.isEnabled)
        assertEquals("注销", button.text.toString())

        button.performClick()
        // Deletion runs on a network thread, so the test polls the backend until the history no
        // longer holds the chat.
        waitFor("logOffUser") { !NetworkUtil.doGet(history).contains("你好") }
        assertFalse(settings.shown(R.id.setting_user_layout))
        assertEquals(listOf("", "", ""), listOf(DataUtils.token, DataUtils.uid, DataUtils.phone))

        val login = start<LoginActivity>(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java))
        login.findViewById<EditText>(R.id.login_phone).setText(phone)
        // Logging in again with the deleted phone is refused before any code is entered.
        login.findViewById<View>(R.id.login_btn).performClick()
        assertEquals("您的账号已注销，请换个号码试试！", ShadowToast.getTextOfLatestToast())
        // A different new phone is not on the blocked list, so the refusal applies to the deleted
        // number only.
        assertFalse(DataUtils.isBlack(newPhone()))
    }

    @Test
    fun logOutScreenClosesOnBack() {
        // LogOutActivity is started directly; its back view must finish it.
        val screen = start<LogOutActivity>(Intent(RuntimeEnvironment.getApplication(), LogOutActivity::class.java))
        screen.findViewById<View>(R.id.logout_back).performClick()
        assertTrue(screen.isFinishing)
    }
}
