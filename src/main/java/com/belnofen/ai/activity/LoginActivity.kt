/*
 * Phone-and-SMS-code login screen. Both the send-code and login taps read the phone field, run the
 * request on a new Thread, and return with runOnUiThread before touching views, JsonUtils or
 * Toast. A successful send-code reply disables the send button and starts the shared
 * CountDownTimer, which shows the seconds left and re-enables the button when it ends. A
 * successful login stores token, uid and phone through DataUtils, then opens MainActivity and
 * finishes; numbers flagged by DataUtils.isBlack are refused before any request.
 */
package com.belnofen.ai.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.belnofen.ai.MainActivity
import com.belnofen.ai.utils.DataUtils
import com.belnofen.ai.utils.JsonUtils
import com.belnofen.ai.utils.NetworkUtil
import com.zx.ai.document.app.R
import org.json.JSONObject
import java.net.URLEncoder

class LoginActivity: AppCompatActivity() {

    /**
     * Assigned at the end of onCreate, started only after a non-empty send-code reply, and
     * cancelled in onDestroy.
     */
    private var mCountDownTimer: CountDownTimer? = null
    private var mGetCodeView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        supportActionBar?.hide()
        findViewById<ImageView>(R.id.login_back).setOnClickListener {
            startActivity(Intent(this,MainActivity::class.java))
            finish()
        }
        mGetCodeView = findViewById(R.id.login_send_sms_btn)
        // The timer is assigned later in onCreate, but clicks arrive only after onCreate returns,
        // so it is set by the time this runs.
        mGetCodeView?.setOnClickListener {
            val phone = findViewById<EditText>(R.id.login_phone).text.toString()
            val thread = Thread {
                // The phone is URL-encoded so characters such as + or & cannot change the query.
                val res = NetworkUtil.doPost("https://feedapi.example/app/v1/auth/sendCode?phoneNo="
                        + URLEncoder.encode(phone, "UTF-8") + "&zygt=hzwz&tgtk=1&pkg=com.belnofen.chatgpt", HashMap(),"")
                runOnUiThread {
                    val msg = JsonUtils.jsonObj(this,res)
                    // Only a non-empty result from JsonUtils.jsonObj locks the button and starts
                    // the countdown; otherwise the button stays usable.
                    if(!TextUtils.isEmpty(msg)) {
                        mGetCodeView?.isEnabled = false
                        mCountDownTimer?.start()
                        Toast.makeText(this,"验证码已发送", Toast.LENGTH_LONG).show()
                    }
                }
            }
            thread.start()
        }
        findViewById<TextView>(R.id.login_btn).setOnClickListener {
            val phone = findViewById<EditText>(R.id.login_phone).text.toString()
            if(DataUtils.isBlack(phone)) {
                Toast.makeText(this,"您的账号已注销，请换个号码试试！", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val code = findViewById<EditText>(R.id.login_code_ed).text.toString()
            val thread = Thread {
                val res = NetworkUtil.doPost("https://feedapi.example/app/v2/auth/phoneCodeLogin?zygt=hzwz&tgtk=1&phoneNo="
                        + URLEncoder.encode(phone, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8"), HashMap(), "")
                runOnUiThread {
                    val data = JsonUtils.jsonObj(this,res)
                    if(!TextUtils.isEmpty(data)) {
                        // Expects a data object holding token and uid strings; org.json throws a
                        // JSONException if either is absent.
                        val token = JSONObject(data).getJSONObject("data").getString("token")
                        DataUtils.saveToken(token)
                        val uid = JSONObject(data).getJSONObject("data").getString("uid")
                        DataUtils.saveUid(uid)
                        DataUtils.savePhone(phone)
                        Toast.makeText(this,"登录成功", Toast.LENGTH_LONG).show()
                        startActivity(Intent(this,MainActivity::class.java))
                        finish()
                    }
                }
            }
            thread.start()
        }
        // 59000 ms with 1000 ms ticks; integer division gives the label, e.g. 58400 ms left
        // becomes 58400 / 1000 = 58, shown as "58s", until onFinish restores the button.
        mCountDownTimer = object : CountDownTimer(59000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mGetCodeView?.text = (millisUntilFinished / 1000).toString() + "s"
            }

            override fun onFinish() {
                mGetCodeView?.isEnabled = true
                mGetCodeView?.text = "获取验证码"
            }
        }
    }

    override fun onDestroy() {
        // Stops ticks from updating the button after the activity is destroyed.
        mCountDownTimer?.cancel()
        super.onDestroy()
    }
}
