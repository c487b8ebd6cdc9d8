/*
 * Checks LoginActivity against the backend. A login with no phone is refused. Sending a code
 * disables the button and counts down from 59s for a minute. A wrong code is refused and stores no
 * token. The right code, read from the backend's log, stores the phone, token and uid and opens
 * MainActivity. backOpensMain checks that leaving the login screen opens MainActivity.
 */
package com.belnofen.ai

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belnofen.ai.activity.LoginActivity
import com.belnofen.ai.utils.DataUtils
import com.zx.ai.document.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LoginTest : AppTest() {

    private fun loginScreen(): LoginActivity {
        launch().findViewById<View>(R.id.guide_skip).performClick()
        return next()
    }

    @Test
    fun codeIsSentThenAWrongCodeIsRefusedAndTheRightOneLogsIn() {
        val login = loginScreen()
        login.findViewById<View>(R.id.login_btn).performClick()
        waitFor("the backend's refusal of no phone") { ShadowToast.getTextOfLatestToast()?.contains("验证码错误") == true }
        val phone = newPhone()
        login.findViewById<EditText>(R.id.login_phone).setText(phone)
        val send = login.findViewById<TextView>(R.id.login_send_sms_btn)
        send.performClick()
        waitFor("the code to be sent") { !send.isEnabled }
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        assertEquals("59s", send.text.toString())
        // idleFor moves the main looper's clock 60 s ahead, running every countdown tick until the
        // button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(send.isEnabled)
        assertEquals("获取验证码", send.text.toString())

        val code = Backend.code(phone)!!
        val codeField = login.findViewById<EditText>(R.id.login_code_ed)
        // Picks a code that cannot match the one that was sent.
        codeField.setText(if (code == "000000") "111111" else "000000")
        login.findViewById<View>(R.id.login_btn).performClick()
        waitFor("the backend's refusal") { ShadowToast.getTextOfLatestToast().contains("验证码错误") }
        assertFalse(login.isFinishing)
        // After a refusal the token is still the empty string.
        assertEquals("", DataUtils.token)

        codeField.setText(code)
        login.findViewById<View>(R.id.login_btn).performClick()
        waitFor("login") { login.isFinishing }
        assertEquals(phone, DataUtils.phone)
        // A successful login stores both a token and a uid.
        assertTrue(DataUtils.token.isNotEmpty() && DataUtils.uid.isNotEmpty())
        next<MainActivity>()
    }

    @Test
    fun backOpensMain() {
        assertEquals(MainActivity::class.java, mainLoggedOut().javaClass)
    }
}
