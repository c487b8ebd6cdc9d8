/*
 * Runs a chat screen: a panel of recommended prompts or past conversations sits above a
 * RecyclerView of messages, and the panel is hidden once a conversation starts. Each server call
 * runs on a new plain Thread and hands its parsed result back through runOnUiThread, where views
 * and the adapter are updated. chatId and style are shared state: they come from the launching
 * intent, are replaced when a panel row is tapped, and are sent with every question. The
 * text-to-speech helper is set up in onCreate and closed in onDestroy.
 */
package com.belnofen.ai.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.ChatEntity
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.DataUtils
import com.belnofen.ai.utils.DisclaimerDialog
import com.belnofen.ai.utils.JsonUtils
import com.belnofen.ai.utils.NetworkUtil
import com.belnofen.ai.utils.TextToSpeechUtils
import com.belnofen.ai.utils.Utils
import com.zx.ai.document.app.R
import org.json.JSONArray
import org.json.JSONObject

class ChatActivity : AppCompatActivity() {
    /**
     * Container that updateListView fills with recommendation or history rows; getHistory clears
     * it when no list comes back.
     */
    var mListView: LinearLayout? = null
    /**
     * Conversation key sent with every question. If the intent gives none, onCreate builds one
     * from the current time in milliseconds followed by DataUtils.uid. Tapping a panel row
     * replaces it with that row's chat_id.
     */
    private var chatId = ""
    /**
     * Sent as the style field of each question; starts from the intent and is replaced by a tapped
     * row's description.
     */
    private var style = ""
    private var mChatListView: RecyclerView? = null
    var mChatListAdapter: ChatListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        supportActionBar?.hide()
        // Initialised here and closed in onDestroy, so these two calls stay paired across the
        // activity's lifecycle.
        val mTextToSpeechUtils = TextToSpeechUtils.getInstance()
        mTextToSpeechUtils.initTextToSpeech(this)

        mListView = findViewById(R.id.chat_list_recommends)
        findViewById<ImageView>(R.id.chat_back).setOnClickListener {
            finish()
        }

        mChatListView = findViewById(R.id.chat_content_list)
        mChatListAdapter = ChatListAdapter()
        mChatListView?.layoutManager = LinearLayoutManager(this)

        (mChatListView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mChatListView?.adapter = mChatListAdapter

        (findViewById<RadioGroup>(R.id.chat_radio)[0] as RadioButton).isChecked =
            true
        // The first button is checked before this listener is attached, so no callback fires for
        // it; the first recommend load comes from the intent handling below instead. Each later
        // switch recolours both buttons and reloads the panel from the server.
        findViewById<RadioGroup>(R.id.chat_radio).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio1 -> {
                    findViewById<RadioButton>(R.id.radio1).setTextColor(
                        Color.parseColor("#053333")
                    )
                    findViewById<RadioButton>(R.id.radio2).setTextColor(
                        Color.parseColor("#ffffff")
                    )
                    getRecommend()
                }

                R.id.radio2 -> {
                    findViewById<RadioButton>(R.id.radio2).setTextColor(
                        Color.parseColor("#053333")
                    )
                    findViewById<RadioButton>(R.id.radio1).setTextColor(
                        Color.parseColor("#ffffff")
                    )
                    getHistory()
                }
            }
        }
        val mEditView = findViewById<EditText>(R.id.chat_question_text)
        mEditView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The send icon shows its active image whenever the field holds any character, spaces
            // included, though a spaces-only message is still refused on send.
            override fun afterTextChanged(s: Editable?) {
                if ((mEditView.text?.length ?: 0) > 0) {
                    findViewById<ImageView>(R.id.chat_send_btn).setImageResource(R.drawable.send_btn_ed)
                } else {
                    findViewById<ImageView>(R.id.chat_send_btn).setImageResource(R.drawable.send_btn)
                }
            }
        })

        // Whitespace-only input is ignored; otherwise the untrimmed text is sent, and the field is
        // cleared before the request starts.
        findViewById<ImageView>(R.id.chat_send_btn).setOnClickListener {
            val s = mEditView.text.toString()
            if (TextUtils.isEmpty(s.trim()))
                return@setOnClickListener
            findViewById<LinearLayout>(R.id.chat_recommend_and_history).visibility = View.GONE
            mChatListView?.visibility = View.VISIBLE
            mEditView.setText("")
            sendMsg(s, style, chatId)
        }
        // Intent cases: no question keeps or creates chatId and loads recommendations; a question
        // with no chatId gets a new chatId and is sent at once; a question with a chatId loads
        // that conversation's history, and the question itself is not sent.
        chatId = intent.getStringExtra("chatId") ?: ""
        style = intent.getStringExtra("style") ?: ""
        val question = intent.getStringExtra("question") ?: ""
        if (TextUtils.isEmpty(question)) {
            if (TextUtils.isEmpty(chatId))
                chatId = System.currentTimeMillis().toString() + DataUtils.uid
            getRecommend()
        } else {
            if (TextUtils.isEmpty(chatId)) {
                chatId = System.currentTimeMillis().toString() + DataUtils.uid
                findViewById<LinearLayout>(R.id.chat_recommend_and_history).visibility =
                    View.GONE
                mChatListView?.visibility = View.VISIBLE
                sendMsg(question, style, chatId)
            } else {
                findViewById<LinearLayout>(R.id.chat_recommend_and_history).visibility =
                    View.GONE
                mChatListView?.visibility = View.VISIBLE
                getChatHistory(chatId)
            }
        }

        // The disclaimer dialog appears on each launch until DataUtils reports it as clicked.
        if (!DataUtils.isClickDisclaimer()) {
            val mDisclaimerDialog = DisclaimerDialog(this)
            mDisclaimerDialog.show()
        }
    }

    /**
     * Fetches the recommendation list off the main thread; a null parse result leaves the panel as
     * it was.
     */
    private fun getRecommend() {
        val mThread = Thread {
            val url =
                "https://api.chat.example/openai/v1/getTypeList?type=Homepage&zygt=hzwz&tgtk=1"
            val result = NetworkUtil.doGet(url)
            runOnUiThread {
                val list = JsonUtils.jsonListData(AppliContext.get(), result)
                if (list != null) updateListView(list, R.layout.recommend)
            }
        }
        mThread.start()
    }

    /**
     * Rows are rebuilt from list. History rows show question, other rows show title. An empty list
     * clears the list and hides the no-data view with nothing added.
     */
    fun updateListView(list: List<DataEntity>, resource: Int) {
        findViewById<LinearLayout>(R.id.chat_list_nodata).visibility = View.GONE
        mListView?.removeAllViews()
        var row: RelativeLayout?
        val count = list.size
        for (i in 0 until count) {
            if (i < (mListView?.childCount ?: 0))
                row = mListView?.getChildAt(i) as RelativeLayout
            else {
                row = LayoutInflater.from(this@ChatActivity)
                    .inflate(resource, mListView, false) as RelativeLayout
                mListView?.addView(row)
            }
            // History rows give the panel its background and, after the last row, add a centred
            // end-of-list text 50 dp tall; other layouts remove the background.
            if (resource == R.layout.chat_history) {
                val title = row?.getChildAt(0) as TextView
                title.text = list[i].question
                mListView?.setBackgroundResource(R.drawable.translate_edit_bg)

                if (i == list.size - 1) {
                    val textView = TextView(this@ChatActivity)
                    val textViewLayoutParams: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            Utils.dip2px(50f)
                        )
                    textViewLayoutParams.gravity =
                        Gravity.CENTER
                    textView.layoutParams = textViewLayoutParams
                    textView.gravity = Gravity.CENTER
                    textView.text = "—没有更多了—"
                    textView.setTextColor(Color.parseColor("#999999"))
                    textView.textSize = 12f
                    mListView?.addView(textView)
                }
            } else {
                val title = row?.getChildAt(0) as TextView
                title.text = list[i].title
                mListView?.background = null
            }

            // Each click handler captures its own index i. It switches to the message list, adopts
            // the row's chat_id and description as chatId and style, then either reloads that
            // conversation or sends the row title as a new question.
            row?.setOnClickListener {
                findViewById<LinearLayout>(R.id.chat_recommend_and_history).visibility =
                    View.GONE
                mChatListView?.visibility = View.VISIBLE
                chatId = list[i].chat_id
                style = list[i].description
                if (resource == R.layout.chat_history) {
                    getChatHistory(chatId)
                } else {
                    sendMsg(list[i].title, style, chatId)
                }
            }
        }
    }

    /**
     * Loads this user's past conversations by uid. A null parse result empties the panel and shows
     * the no-data view, while any list, even an empty one, goes to updateListView.
     */
    private fun getHistory() {
        val mThread = Thread {
            val url =
                "https://api.chat.example/openai/v1/getHistoryList?uid=${DataUtils.uid}"
            val result = NetworkUtil.doGet(url)
            runOnUiThread {
                val dataList = JsonUtils.jsonListData(AppliContext.get(), result)
                if (dataList != null) {
                    updateListView(dataList, R.layout.chat_history)
                } else {
                    mListView?.removeAllViews()
                    findViewById<LinearLayout>(R.id.chat_list_nodata).visibility = View.VISIBLE
                }
            }
        }
        mThread.start()

    }

    /**
     * The question is added to the adapter and scrolled to before the request, so it shows at
     * once; the reply is appended when it arrives. With no adapter the scroll target is -1.
     */
    private fun sendMsg(msg: String, style: String, id: String) {
        mChatListAdapter?.sendMsg(msg)
        mChatListView?.smoothScrollToPosition((mChatListAdapter?.itemCount ?: 0) - 1)
        val mThread = Thread {
            val request = JSONObject()
            request.put("question", msg)
            request.put("style", style)
            request.put("chatId", id)
            request.put("uid", DataUtils.uid)
            // Read on the worker thread. Every entity whose status is not 1 becomes one type:text
            // line, e.g. a human entity hi followed by an ai entity hello gives
            // "human:hi\nai:hello\n", sent as above. With no entities the field is left out.
            val mChatEntities = mChatListAdapter?.getList()
            if (mChatEntities != null && mChatEntities.size > 0) {
                val stringBuffer = StringBuffer()
                for (entity in mChatEntities) {
                    if (entity.status != 1)
                        stringBuffer.append("${entity.type}:${entity.text}\n")
                }
                request.put("above", stringBuffer.toString())
            }

            val url = "https://api.chat.example/openai/v1/qaAnswer"
            // No form fields are sent; the whole request travels as the JSON body string.
            val formParams = HashMap<String, String>()
            val result = NetworkUtil.doPost(url, formParams, request.toString())
            runOnUiThread {
                // An empty parse result adds no answer. Otherwise the reply must hold a string
                // data field, and getString throws on the UI thread if it is missing.
                val content = JsonUtils.jsonObj(AppliContext.get(), result)
                Log.d("glc", content)
                if (!TextUtils.isEmpty(content)) {
                    val mJSONObject = JSONObject(content)
                    val mAnswer = mJSONObject.getString("data")
                    mChatListAdapter?.addAnswer(
                        mAnswer,
                        this@ChatActivity
                    )
                    mChatListView?.smoothScrollToPosition(
                        (mChatListAdapter?.itemCount ?: 0) - 1
                    )
                }
            }
        }
        mThread.start()
    }

    /**
     * Rebuilds a stored conversation into the message list by appending its question and answer
     * pairs in server order.
     */
    private fun getChatHistory(chatId: String) {
        val mThread = Thread {
            val url = "https://api.chat.example/openai/v1/getChatHistory?chatId=${chatId}"
            val result = NetworkUtil.doGet(url)
            runOnUiThread {
                val content = JsonUtils.jsonObj(AppliContext.get(), result)
                // An error reply or no network parses to empty and loads nothing. A 200 response
                // must hold a data array whose items have question, answer and a numeric createdAt
                // string; otherwise getJSONArray, getString or toLong throws here on the UI thread.
                if (TextUtils.isEmpty(content)) return@runOnUiThread
                val mJSONObject = JSONObject(content)
                val jsonArray: JSONArray = mJSONObject.getJSONArray("data")
                // count is the last index, so an empty array gives the range 0..-1 and adds
                // nothing. Each item adds two entries, the question as human with its createdAt
                // time and then the answer as ai with 0, and the list scrolls after each pair.
                val count: Int = jsonArray.length() - 1
                for (i in 0..count) {
                    val item = jsonArray.getJSONObject(i)
                    val question = item.getString("question")
                    val answer = item.getString("answer")
                    val createdAt = item.getString("createdAt").toLong()
                    val questionEntity = ChatEntity(question, "human", createdAt)
                    val answerEntity = ChatEntity(answer, "ai", 0L)
                    mChatListAdapter?.addChat(questionEntity)
                    mChatListAdapter?.addChat(answerEntity)
                    mChatListView?.smoothScrollToPosition(
                        (mChatListAdapter?.itemCount ?: 0) - 1
                    )
                }
            }
            // Runs on the worker thread right after the UI block is posted, so it may log before
            // that block has run.
            Log.d("glc", result)
        }
        mThread.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the text-to-speech helper that onCreate initialised.
        TextToSpeechUtils.getInstance().close()
    }
}
