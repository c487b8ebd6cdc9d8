/*
 * Shows a list of DataEntity items below one fixed header row in a RecyclerView. The header takes
 * position 0 and view type 1111, so a content row at adapter position p reads list index p - 1.
 * addData swaps in the whole list and redraws every row, and tapping a content row copies its
 * description through Utils.copyText.
 */
package com.belnofen.ai.ui.script

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.Utils
import com.zx.ai.document.app.R

class ScriptAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Held by reference as given; a null list yields only the header row.
     */
    private var mList: List<DataEntity>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only getItemViewType returns 1111, and only for position 0; every other type inflates a
        // content row.
        if (viewType == 1111) {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_script_head, parent, false)
            return ScriptHeadViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_script_content, parent, false)
            return ScriptContentViewHolder(itemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ScriptContentViewHolder) {
            // position 0 is the header, so data entries are shifted by one
            val entity = mList?.get(position - 1)
            entity?.let {
                holder.mDescView.text = it.description
                holder.mTitleView.text = it.title
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addData(data: List<DataEntity>?) {
        mList = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // one extra row for the header
        return (mList?.size ?: 0) + 1
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return 1111
        } else {
            // The default type is 0, so all content rows share one type that never collides with
            // 1111.
            return super.getItemViewType(position)
        }
    }

    /**
     * The header layout is inflated as is and never bound.
     */
    class ScriptHeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ScriptContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val mTitleView: TextView = itemView.findViewById(R.id.script_title)
        val mDescView: TextView = itemView.findViewById(R.id.script_desc)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The list is read at tap time, so a row tapped after addData copies the entry
                    // now at its position; a null list copies an empty string.
                    val entity = mList?.get(adapterPosition - 1)
                    val description = entity?.description ?: ""
                    Utils.copyText(description)
                }
            })
        }
    }
}
