/*
 * Shows a logout confirmation in a BaseBottomDialog. Its confirm button stays disabled while a
 * countdown runs, and the button label updates each second. setOnClickListener stores the caller's
 * listener and attaches it right away, and initView attaches it again, so it works whether it is
 * set before or after the views exist. Dismissing cancels the timer so that no later callback
 * touches the views.
 */
package com.belnofen.ai.utils

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.zx.ai.document.app.R

class LogoutDialog(context: Context): BaseBottomDialog(context) {

    private var mCancel: TextView? = null
    private var mBtn: TextView? = null
    private var mCountDownTimer: CountDownTimer? = null
    private var mListener: View.OnClickListener? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_logout
    }
    override fun initView() {
        mCancel = findViewById<TextView>(R.id.dialog_logout_cancel)
        mBtn = findViewById<TextView>(R.id.dialog_logout_btn)
        mBtn?.setOnClickListener(mListener)
        mCancel?.setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        // The logout button stays disabled for three minutes
        mBtn?.isEnabled = false
        // Ticks every 1000 ms. Integer division truncates the remaining time, so 59500 ms left
        // shows as 59s.
        mCountDownTimer = object : CountDownTimer(1000*3*60, 1000){
            override fun onTick(millisUntilFinished: Long) {
                mBtn?.text = (millisUntilFinished / 1000).toString() + "s后可注销"
            }

            override fun onFinish() {
                mBtn?.text = "注销"
                mBtn?.isEnabled = true
            }
        }
        mCountDownTimer?.start()
    }

    /**
     * mBtn is null until initView runs, so the listener is kept and attached there too.
     */
    fun setOnClickListener(listener:View.OnClickListener){
        mListener = listener
        mBtn?.setOnClickListener(listener)
    }

    override fun dismiss() {
        // Cancelling before super.dismiss stops any further tick or finish callback from updating
        // the dismissed views.
        mCountDownTimer?.cancel()
        super.dismiss()
    }
}
