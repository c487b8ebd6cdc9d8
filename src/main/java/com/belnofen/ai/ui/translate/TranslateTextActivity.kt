/*
 * Screen that sends text, typed or pasted by the user, to a remote translation endpoint, with a
 * target language taken from the "title" intent extra. onCreate wires the views: paste fills the
 * input from clipboardMsg, clear empties it, a watcher keeps the character counter current, and
 * the button starts translate. translate builds a JSON body and posts it on a background thread.
 * It then switches to the UI thread to restore the button and loading image and to show the
 * reply's "data" field.
 */
package com.belnofen.ai.ui.translate

import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.DataUtils
import com.belnofen.ai.utils.JsonUtils
import com.belnofen.ai.utils.NetworkUtil
import com.zx.ai.document.app.R
import org.json.JSONObject

class TranslateTextActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translate_text)
        supportActionBar?.hide()

        val inputView = findViewById<EditText>(R.id.translate_text)
        val paste = findViewById<TextView>(R.id.translate_paste)
        paste.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // clipboardMsg yields an empty string when there is nothing to paste, so the check
                // below leaves any existing input untouched in that case.
                val msg = clipboardMsg

                if (!TextUtils.isEmpty(msg)) inputView.setText(msg)
            }
        })

        val backView = findViewById<ImageView>(R.id.translate_back)
        backView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        val limitView = findViewById<TextView>(R.id.activity_translate_limit)
        inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Called before the text is changed
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Called when the text is changed
            }

            override fun afterTextChanged(s: Editable?) {
                if (limitView != null) {
                    // Counter shows the current length over a fixed 4500; for example, 12
                    // characters display as "12/4500".
                    limitView.text= (inputView.text.length.toString() +"/4500")
                }

            }
        })

        val clear = findViewById<TextView>(R.id.translate_clear)
        clear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                inputView.setText("")
            }
        })

        // A missing extra becomes an empty string, so the title shows only its prefix and the
        // request sends an empty language.
        val title = intent.getStringExtra("title") ?: ""

        val titleView = findViewById<TextView>(R.id.translate_title)
        titleView.text="翻译成$title"

        val loading = findViewById<ImageView>(R.id.translate_text_loading)
        val textBtn = findViewById<TextView>(R.id.translate_text_btn)
        textBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val button = findViewById<TextView>(R.id.translate_text_btn)
                // Button label cleared and loading animation shown; both are restored when the
                // response is handled in translate, whatever it holds.
                button?.text = ""

                loading.visibility= View.VISIBLE
                Glide.with(loading.context).asGif().load(R.drawable.loading).into(loading)

                // Input is trimmed before sending, so "  hi " is sent as "hi".
                translate(inputView.text.trim().toString(), title)
            }
        })

    }

    private fun translate(text: String, title: String) {
        val jsonObject=JSONObject()
        jsonObject.put("question",text)

        jsonObject.put("language", title)
        jsonObject.put("uid", DataUtils.uid)
        // chatId is the current millisecond timestamp with the uid appended, so each tap produces
        // a new id for the same user.
        jsonObject.put("chatId", System.currentTimeMillis().toString() + DataUtils.uid)

        // Android rejects network calls on the main thread, so the POST runs on a plain worker
        // thread.
        Thread(object : Runnable {
            override fun run() {
                // No form parameters are sent; the request content is the JSON string passed as
                // the third argument.
                val formParams: MutableMap<String, String> =
                    HashMap<String, String>()
                val url = "https://api.translate.example/openai/v1/translateAnswer"
                val httpResponse = NetworkUtil.doPost(url, formParams, jsonObject.toString())


                // Views may only be changed on the UI thread, so all handling of the response is
                // posted back there.
                this@TranslateTextActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        // Only the emptiness of the jsonObj result and its "data" field are used
                        // below.
                        val json = JsonUtils.jsonObj(AppliContext.get(), httpResponse)

                        val button = findViewById<TextView>(R.id.translate_text_btn)
                        button?.text= "立即翻译"

                        val loadingView = findViewById<ImageView>(R.id.translate_text_loading)
                        loadingView.visibility=View.GONE

                        // On an empty result the result views stay as they were.
                        if (!TextUtils.isEmpty(json)) {
                            var resultView = findViewById<TextView>(R.id.translate_result_title)
                            resultView.visibility=View.VISIBLE
                            resultView = findViewById<TextView>(R.id.translate_result)
                            resultView.visibility=View.VISIBLE
                            // A reply without "data" still makes both result views visible, with
                            // empty text.
                            resultView.text= JSONObject(json).optString("data","")

                        }

                    }
                })
            }
        }).start()
    }

    /**
     * Reads only the first item of the primary clip and returns an empty string when there is no
     * clip, no item, or the item has no text.
     */
    val clipboardMsg: String
        /**
         * 获取系统剪贴板内容
         */
        get() {
            val manager = AppliContext.get().getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = manager.primaryClip
            if (clipData != null && clipData.itemCount > 0) {
                val item = clipData.getItemAt(0)
                if (item != null && item.text != null) {
                    return item.text.toString()
                }
            }
            return ""
        }
}
