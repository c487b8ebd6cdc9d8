/*
 * Settings screen that shows the stored uid and phone, opens agreement pages in WebActivity, and
 * offers two ways to end the session. Account deletion goes through LogoutDialog: its listener
 * sends a log-off request on a background thread, calls DataUtils.addBlack, hides the user views
 * and clears phone, uid and token. The plain logout button only hides the views and clears those
 * values locally. The user section and logout button are shown only if LoginCheckUtils.isLogin()
 * is true when the screen is created.
 */
package com.belnofen.ai.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.belnofen.ai.utils.DataUtils
import com.belnofen.ai.utils.LoginCheckUtils
import com.belnofen.ai.utils.LogoutDialog
import com.belnofen.ai.utils.NetworkUtil
import com.zx.ai.document.app.R

class SettingActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mLogoutDialog = LogoutDialog(this)
        setContentView(R.layout.activity_setting)
        supportActionBar?.hide()
        val mLogoutBtn = findViewById<TextView>(R.id.setting_logout_btn)
        findViewById<ImageView>(R.id.setting_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.setting_logout).setOnClickListener {
            mLogoutDialog.show()
        }
        // Account-deletion path: unlike the logout button, it also calls the log-off endpoint and
        // DataUtils.addBlack; LoginActivity refuses numbers for which DataUtils.isBlack is true.
        mLogoutDialog.setOnClickListener {
            // Read here, since the lines below clear it before the thread may run.
            val uid = DataUtils.uid
            val thread = Thread {
                // The response is ignored, and the values below are cleared without waiting for
                // the request to finish.
                NetworkUtil.doGet("https://feedapi.example/openai/v1/logOffUser?uid=" + uid)
            }
            thread.start()
            DataUtils.addBlack()
            findViewById<RelativeLayout>(R.id.setting_user_layout).visibility = View.GONE
            mLogoutBtn.visibility = View.GONE
            DataUtils.savePhone("")
            DataUtils.saveUid("")
            DataUtils.saveToken("")
        }
        findViewById<TextView>(R.id.setting_vc).setOnClickListener {
            Toast.makeText(this,"当前版本已是最新版本(1.0)", Toast.LENGTH_LONG).show()
        }
        // Read once at creation; clearing the values later hides the section rather than
        // refreshing these labels.
        findViewById<TextView>(R.id.setting_uid_value).text = DataUtils.uid
        findViewById<TextView>(R.id.setting_phone_value).text = DataUtils.phone
        if(LoginCheckUtils.isLogin()) {
            findViewById<RelativeLayout>(R.id.setting_user_layout).visibility = View.VISIBLE
            mLogoutBtn.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.setting_user_layout).visibility = View.GONE
            mLogoutBtn.visibility = View.GONE
        }
        // Local logout only: no request is sent and DataUtils.addBlack is not called.
        mLogoutBtn.setOnClickListener {
            findViewById<RelativeLayout>(R.id.setting_user_layout).visibility = View.GONE
            mLogoutBtn.visibility = View.GONE
            DataUtils.savePhone("")
            DataUtils.saveUid("")
            DataUtils.saveToken("")
        }
        findViewById<TextView>(R.id.setting_user).setOnClickListener {
            // WebActivity receives the page heading and address as the title and url extras.
            val intent = Intent(this,WebActivity::class.java)
            intent.putExtra("title","用户协议")
            intent.putExtra("url","https://newspool.example/sspapiNovel/su/custom/sampleapp/customer.html")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.setting_pri).setOnClickListener {
            val intent = Intent(this,WebActivity::class.java)
            intent.putExtra("title","隐私协议")
            intent.putExtra("url","https://newspool.example/sspapiNovel/su/custom/sampleapp/privacy.html")
            startActivity(intent)
        }
    }
}
