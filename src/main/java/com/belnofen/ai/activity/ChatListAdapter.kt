/*
 * Renders a chat as one row layout that shows either an AI reply or a human message, driven by the
 * shared list mList. sendMsg appends a human entry stamped with the current time, then an AI
 * placeholder that isPending treats as waiting. addAnswer later fills the first waiting
 * placeholder and sets its status to 0, and the stop button in a waiting row ends the wait by
 * setting the cancelled text. setData swaps the list without a refresh, while addChat, sendMsg and
 * addAnswer each refresh the whole list.
 */
package com.belnofen.ai.activity

import android.content.Context
import android.speech.tts.UtteranceProgressListener
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.ChatEntity
import com.belnofen.ai.utils.DataUtils
import com.belnofen.ai.utils.SensitiveWordDialog
import com.belnofen.ai.utils.TextToSpeechUtils
import com.belnofen.ai.utils.Utils
import com.zx.ai.document.app.R

class ChatListAdapter : RecyclerView.Adapter<ChatListAdapter.ChatListViewHolder>() {
    /**
     * setData replaces this reference and getList returns the same object, so edits made through
     * either show up only at the next notify call.
     */
    var mList: MutableList<ChatEntity> = mutableListOf()

    /**
     * Holders are reused across AI and human rows, so the click listeners are set once here, and
     * every bind sets each view's visibility again.
     */
    inner class ChatListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mAiText: TextView = itemView.findViewById(R.id.chat_ai_text)
        val mHumanText: TextView = itemView.findViewById(R.id.chat_human_text)
        val mHumanIcon: ImageView = itemView.findViewById(R.id.chat_list_human_icon)
        val mAiIcon: ImageView = itemView.findViewById(R.id.chat_list_ai_icon)
        val mHumanLayout: RelativeLayout = itemView.findViewById(R.id.chat_list_human_text_layout)
        val mAiLayout: RelativeLayout = itemView.findViewById(R.id.chat_list_ai_layout)
        val mDate: TextView = itemView.findViewById(R.id.chat_list_date)

        val mLoadingView: ImageView = itemView.findViewById(R.id.chat_loading)

        val mStopBtn: TextView = itemView.findViewById(R.id.chat_stop_btn)
        val mCopyView: ImageView = itemView.findViewById(R.id.chat_copy)
        val mPlayView: ImageView = itemView.findViewById(R.id.chat_play)
        init {
            mCopyView.setOnClickListener {
                // adapterPosition is read at click time, so the copy acts on the item the holder
                // shows now; right after a refresh, until the next layout, it has none.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val entity = mList[adapterPosition]
                Utils.copyText(entity.text)
                Toast.makeText(AppliContext.get(), "复制成功", Toast.LENGTH_LONG).show()
            }
            mPlayView.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val entity = mList[adapterPosition]
                // The button shows the playing image while speech runs and reverts when it
                // finishes or fails.
                TextToSpeechUtils.getInstance().speak(entity.text, object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String?) {
                        mPlayView.setBackgroundResource(R.drawable.playing)
                    }
                    override fun onDone(utteranceId: String?) {
                        mPlayView.setBackgroundResource(R.drawable.chat_play)
                    }
                    override fun onError(utteranceId: String?) {
                        mPlayView.setBackgroundResource(R.drawable.chat_play)
                    }
                })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ChatListViewHolder(inflater.inflate(R.layout.item_chat_list, parent, false))
    }

    override fun onBindViewHolder(holder: ChatListViewHolder, position: Int) {
        val entity = mList[position]
        // Only the type "ai" gives an AI row; any other type, null included, is drawn as a human
        // row.
        if (TextUtils.equals("ai", entity.type)) {
            // The date is hidden and cleared because a recycled holder may still carry a human
            // row's timestamp.
            holder.mDate.visibility = View.GONE
            holder.mHumanLayout.visibility = View.GONE
            holder.mHumanIcon.visibility = View.GONE

            holder.mAiLayout.visibility = View.VISIBLE
            holder.mAiIcon.visibility = View.VISIBLE
            holder.mAiText.text = entity.text
            holder.mDate.text = ""
            // This is rebound on every bind. The cancelled text makes isPending false, so a later
            // addAnswer skips this row and fills the next waiting one.
            holder.mStopBtn.setOnClickListener {
                entity.text = "已取消"
                holder.mAiText.text = entity.text
                holder.mStopBtn.visibility = View.GONE
                holder.mLoadingView.visibility = View.GONE
                mList[position] = entity
            }
            // A waiting row has only placeholder text, so the play and copy buttons are hidden and
            // the animated loader plus the stop button are shown.
            if (isPending(entity)) {
                holder.mStopBtn.visibility = View.VISIBLE
                holder.mLoadingView.visibility = View.VISIBLE
                Glide.with(holder.mLoadingView.context).asGif().load(R.drawable.loading).into(holder.mLoadingView)
                holder.mPlayView.visibility = View.GONE
                holder.mCopyView.visibility = View.GONE
            } else {
                holder.mStopBtn.visibility = View.GONE
                holder.mLoadingView.visibility = View.GONE
                holder.mPlayView.visibility = View.VISIBLE
                holder.mCopyView.visibility = View.VISIBLE
            }
        } else {
            // A human row hides every AI control left visible by an earlier AI binding of this
            // holder.
            holder.mDate.visibility = View.VISIBLE
            holder.mStopBtn.visibility = View.GONE
            holder.mLoadingView.visibility = View.GONE
            holder.mPlayView.visibility = View.GONE
            holder.mCopyView.visibility = View.GONE

            holder.mHumanLayout.visibility = View.VISIBLE
            holder.mHumanIcon.visibility = View.VISIBLE

            holder.mAiLayout.visibility = View.GONE
            holder.mAiIcon.visibility = View.GONE

            holder.mHumanText.text = entity.text
            // Example: a message sent 30 s ago gives 30000 ms, which is not over 60000, so "刚刚"
            // (just now) is shown; at 90 s the formatted time is shown. The label changes only
            // when the row is bound again.
            if (System.currentTimeMillis() - entity.time > 60 *1000) {
                holder.mDate.text = Utils.stampToDate(entity.time.toString())
            } else {
                holder.mDate.text = "刚刚"
            }
        }
    }

    /**
     * No notify call is made here, so the caller must refresh the list after swapping it.
     */
    fun setData(data: MutableList<ChatEntity>) {
        mList = data
    }

    fun getList(): MutableList<ChatEntity> {
        return mList
    }

    fun addChat(data: ChatEntity) {
        mList.add(data)
        notifyDataSetChanged()
    }

    /** Waiting for its answer: status 1 and not cancelled. */
    private fun isPending(entity: ChatEntity) = entity.status == 1 && !TextUtils.equals(entity.text, "已取消")

    /**
     * Both lookups return the first pending entry. With no such entry nothing is filled, but the
     * check below still runs.
     */
    fun addAnswer(msg: String, context: Context) {
        // Fill the pending answer placeholder, then mark it finished
        val placeholder = mList.find {
            isPending(it)
        }
        placeholder?.text = msg

        val chatAi = mList.find {
            isPending(it)
        }
        // Status 0 is what makes isPending false, which removes the loader and stop button on the
        // next bind.
        chatAi?.status = 0

        // A reply mentioning "敏感词" (sensitive word) raises the stored count and shows the warning
        // dialog, after the placeholder has already been filled.
        if (msg.contains("敏感词")) {
            DataUtils.addWordNum()
            SensitiveWordDialog(context).show()
        }
        notifyDataSetChanged()
    }

    /**
     * The placeholder is built with the status 1 that isPending looks for and a time of 0. Because
     * addAnswer fills the first waiting entry, answers to several open questions fill the
     * placeholders oldest first.
     */
    fun sendMsg(msg: String) {
        val chatHuman = ChatEntity(msg, "human", System.currentTimeMillis())
        mList.add(chatHuman)
        val chatAi = ChatEntity("思考中...", "ai", 0L, 1)
        mList.add(chatAi)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mList.size
    }
}
