/*
 * Shows a centered warning dialog saying the content may break the law and that more
 * sensitive-word hits this month will lead to an account review. The count comes from
 * DataUtils.wordNum and is shown in yellow, and both buttons only dismiss the dialog.
 */
package com.belnofen.ai.utils

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zx.ai.document.app.R

class SensitiveWordDialog(context: Context) : BaseCenterDialog(context) {
    override fun getLayoutResId(): Int = R.layout.sensitiveword_dialog

    override fun initView() {
        val text = findViewById<TextView>(R.id.sensitiveword_text)

        val wordNum = DataUtils.wordNum
        val wordNumStr = "${wordNum}次敏感词，我们将对您的账号进行审查，请合法合规使用AI"

        val ss = SpannableStringBuilder(wordNumStr)
        // The span covers only the leading digits of the count. For wordNum 3 it spans index 0 to
        // 1, and for 12 it spans 0 to 2.
        ss.setSpan(
            ForegroundColorSpan(Color.parseColor("#FAFF00")),
            0,
            wordNum.toString().length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        text?.append("您所提问/AI回答的内容可能涉及法律违规。本月若再次触发")
        // Appending after the fixed prefix keeps the span offsets relative to ss, so only the
        // number is coloured.
        text?.append(ss)

        text?.movementMethod = LinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.word_ok)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }

        })

        findViewById<ImageView>(R.id.word_close)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }

        })
    }
}
