/*
 * Shows the disclaimer layout in a centered dialog built on BaseCenterDialog. Closing it with
 * either the close icon or the button records the disclaimer flag through DataUtils before
 * dismissing, so DataUtils.isClickDisclaimer returns true afterwards. findViewById gives null for
 * a missing id, so the listeners are attached with safe calls.
 */
package com.belnofen.ai.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zx.ai.document.app.R

class DisclaimerDialog(context: Context): BaseCenterDialog(context) {

    override fun getLayoutResId(): Int {
        return R.layout.disclaimer_dialog
    }
    override fun initView() {
        val close = findViewById<ImageView>(R.id.dialog_disclaimer_close)
        close?.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                DataUtils.clickDisclaimerDialog()
                dismiss()
            }
        })
        val btn = findViewById<TextView>(R.id.dialog_disclaimer_btn)
        btn?.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                DataUtils.clickDisclaimerDialog()
                dismiss()
            }
        })
    }
}
