/*
 * Builds the home chat list from four fixed rows: a banner, a button that opens the chatbot, a
 * list of suggested questions and the user's usage counts. The fragment pushes data in through
 * setQuestion and setUserFree. Each stores its value in a field and refreshes only its own row, 2
 * or 3. onBindViewHolder then reads those fields. The chatbot button opens the chat screen when
 * the user is logged in, and otherwise opens the login screen. Tapping a question row hands that
 * question to Utils.jumpChatPage.
 */
package com.belnofen.ai.ui.home

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.belnofen.ai.activity.ChatActivity
import com.belnofen.ai.activity.LoginActivity
import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.LoginCheckUtils
import com.belnofen.ai.utils.UserFree
import com.belnofen.ai.utils.Utils
import com.zx.ai.document.app.R

class ChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ChatBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The click listener is attached once, in init, so recycled holders keep it. Activities start
     * from AppliContext.get() with FLAG_ACTIVITY_NEW_TASK, which Android requires when the
     * starting context is not an Activity.
     */
    class ChatRobotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mRobotBtn = itemView.findViewById<TextView>(R.id.chat_robot_btn)

        init {
            mRobotBtn.setOnClickListener {

                if (LoginCheckUtils.isLogin()) {
                    val intent = Intent(AppliContext.get(), ChatActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppliContext.get().startActivity(intent)
                } else {
                    val intent = Intent(AppliContext.get(), LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppliContext.get().startActivity(intent)
                    // The toast asks the user to log in first, and it appears alongside the login
                    // screen.
                    Toast.makeText(AppliContext.get(), "请先进行登录", Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

    class ChatQuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mLayout = itemView.findViewById<LinearLayout>(R.id.chat_question_list)
    }

    class ChatDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mCount = itemView.findViewById<TextView>(R.id.chat_data_count)
        val mNum = itemView.findViewById<TextView>(R.id.chat_data_num)
    }

    /**
     * TYPE_ROBOT is 1001 while the others are in the 100s. The values only need to be distinct and
     * different from 0, the default type.
     */
    private val TYPE_BANNER = 100
    private val TYPE_ROBOT = 1001
    private val TYPE_QUESTION = 102
    private val TYPE_DATA = 103

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_BANNER
        } else if (position == 1) {
            TYPE_ROBOT
        } else if (position == 2) {
            TYPE_QUESTION
        } else if (position == 3) {
            TYPE_DATA
        } else {
            // Positions past 3 get the default type 0, which onCreateViewHolder sends to the data
            // layout; with getItemCount fixed at 4 this branch is not reached.
            super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_BANNER) {
            val itemView =
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_chat_banner, parent, false)
            return ChatBannerViewHolder(itemView)
        } else if (viewType == TYPE_ROBOT) {
            val itemView =
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_chat_robot, parent, false)
            return ChatRobotViewHolder(itemView)
        } else if (viewType == TYPE_QUESTION) {
            val itemView =
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_chat_question, parent, false)
            return ChatQuestionViewHolder(itemView)
        } else {
            val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_chat_data, parent, false)
            return ChatDataViewHolder(itemView)
        }
    }

    /**
     * This stays null until setQuestion runs, and the bind code treats null as zero questions.
     */
    private var mQuestionData: List<DataEntity>? = null

    public fun setQuestion(data: List<DataEntity>) {
        this.mQuestionData = data
        // Only row 2 is rebound, so this index must match the position of TYPE_QUESTION in
        // getItemViewType.
        notifyItemChanged(2)
    }

    private var mData: UserFree? = null

    public fun setUserFree(data: UserFree) {
        this.mData = data
        // Row 3 is the data row, so only the usage counts are rebound.
        notifyItemChanged(3)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChatQuestionViewHolder) {
            // Existing rows are cleared only when there are more rows than questions. For example,
            // 5 rows and 3 questions removes all 5 and then inflates 3. With 3 rows and 5
            // questions, the 3 rows are kept and 2 more are inflated.
            if (holder.mLayout.childCount > (mQuestionData?.size ?: 0)) {
                holder.mLayout.removeAllViews()
            }
            // Reuse existing rows and inflate only the missing ones
            for (i in 0 until (mQuestionData?.size ?: 0)) {
                var layout: RelativeLayout
                if (i < holder.mLayout.childCount) {
                    // A reused child is cast to RelativeLayout, and its first child to TextView,
                    // so the question layout must keep that structure.
                    layout = holder.mLayout.getChildAt(i) as RelativeLayout
                } else {
                    layout =
                            LayoutInflater.from(holder.itemView.context)
                                    .inflate(R.layout.question, holder.mLayout, false) as RelativeLayout

                    holder.mLayout.addView(layout)
                }
                (layout.getChildAt(0) as TextView).text = mQuestionData?.get(i)?.title
                // The lambda reads mQuestionData when the row is tapped, not when it is bound, and
                // passes entry i of the list at that moment.
                layout.setOnClickListener { mQuestionData?.let { Utils.jumpChatPage(it[i]) } }
            }
        } else if (holder is ChatDataViewHolder) {
            // Before setUserFree is called, both TextViews keep their layout text. After that, the
            // rows read "chatted N times in total" and "N trial uses left", and a null count shows
            // as 0.
            if (mData != null) {
                holder.mCount.text = "你共计对话${mData?.usenum ?: 0}次"
                holder.mNum.text = "剩余试用${mData?.freenum ?: 0}次"
            }
        }
    }

    override fun getItemCount(): Int {
        // The count is always four, one for each fixed row type.
        return 4
    }
}
