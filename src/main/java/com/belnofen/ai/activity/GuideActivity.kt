/*
 * Runs the first-launch flow: three guide pages shown one at a time, and a consent dialog whose
 * text has two links that open agreement pages in WebActivity. On a later launch it goes straight
 * to MainActivity. Leaving through skip or the last page goes to LoginActivity when the token is
 * empty or null, otherwise to MainActivity. Accepting the dialog records the choice through
 * DataUtils, and cancelling closes the activity.
 */
package com.belnofen.ai.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belnofen.ai.MainActivity
import com.belnofen.ai.utils.DataUtils
import com.zx.ai.document.app.R

class GuideActivity : AppCompatActivity() {
    private var mGuideOneLayout: RelativeLayout? = null
    private  var mGuideTwoLayout: RelativeLayout? = null
    private var mGuideThreeLayout: RelativeLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        supportActionBar?.hide()
        mGuideOneLayout = findViewById(R.id.guide_one_layout)
        mGuideTwoLayout = findViewById(R.id.guide_two_layout)
        mGuideThreeLayout = findViewById(R.id.guide_three_layout)
        // Skip is wired before the first-launch check, and TextUtils.isEmpty treats a null token
        // as empty.
        findViewById<TextView>(R.id.guide_skip).setOnClickListener {
            if (TextUtils.isEmpty(DataUtils.token)) {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
        // This path opens MainActivity without checking the token, unlike skip and the last page.
        if (DataUtils.isFirst()) {
            showGuideView()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Taps move through the pages in order, one to two to three, and each tap hides the others so
     * only one page is visible.
     */
    fun showGuideView() {
        mGuideOneLayout?.let {
            it.visibility = View.VISIBLE
        }
        mGuideOneLayout?.setOnClickListener {
            mGuideOneLayout?.visibility = View.GONE
            mGuideThreeLayout?.visibility = View.GONE
            mGuideTwoLayout?.visibility = View.VISIBLE
        }
        mGuideTwoLayout?.setOnClickListener {
            mGuideOneLayout?.visibility = View.GONE
            mGuideThreeLayout?.visibility = View.VISIBLE
            mGuideTwoLayout?.visibility = View.GONE
        }
        // The last page leaves exactly as skip does.
        mGuideThreeLayout?.setOnClickListener {
            if (TextUtils.isEmpty(DataUtils.token)) {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
        // The consent dialog is set up only on this first-launch path.
        initDialog()
    }

    private fun initDialog() {
        val userSpan = object :ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@GuideActivity, WebActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", "https://legal.example/customer.html")
                startActivity(intent)
            }
        }
        val privacySpan = object :ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@GuideActivity, WebActivity::class.java)
                intent.putExtra("title", "隐私协议")
                intent.putExtra("url", "https://legal.example/privacy.html")
                startActivity(intent)
            }
        }
        val mText = findViewById<TextView>(R.id.guide_text)
        val sp = SpannableStringBuilder("你可阅读《用户协议》和《隐私协议》了解详细信息。如果你同意，请点击下面按钮开始接受我们的服务。")
        // In the sentence, index 4 is 《, so 4 to 10 covers 《用户协议》 with its brackets, while 12 to
        // 16 covers only 隐私协议, without brackets.
        sp.setSpan(userSpan, 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(privacySpan, 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#44a1ff")), 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#44a1ff")), 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The notice is appended before sp, so the userSpan offsets stay relative to sp, not to the
        // whole TextView text.
        mText.append("请你务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款，包括但不限于：为了更好的向你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。")
        mText.append(sp)
        // Without LinkMovementMethod, the ClickableSpan taps would not reach onClick.
        mText.movementMethod = LinkMovementMethod.getInstance()
        // Accept records the click and hides the dialog; cancel records nothing and leaves, so the
        // next launch asks again.
        findViewById<TextView>(R.id.guide_ok).setOnClickListener {
            DataUtils.clickUaDialog()
            findViewById<RelativeLayout>(R.id.guide_dialog).visibility = View.GONE
        }
        findViewById<TextView>(R.id.guide_cancel).setOnClickListener {
            finish()
        }
    }
}
