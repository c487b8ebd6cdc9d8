/*
 * Shows DataEntity items with a title, a description and an image loaded by Glide, below one fixed
 * header row. The header sits at position 0 with view type 11111, so content row p binds list
 * index p - 1 and getItemCount adds one. Tapping a content row opens TranslateTextActivity with
 * that entry's id and title when LoginCheckUtils reports a login; otherwise it opens LoginActivity
 * and shows a short toast. addData replaces the list and redraws every row.
 */
package com.belnofen.ai.ui.translate

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnofen.ai.activity.LoginActivity
import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.LoginCheckUtils
import com.zx.ai.document.app.R

class TranslateAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mList: List<DataEntity>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only getItemViewType returns 11111, and only for position 0; every other type gets a
        // content row.
        if (viewType == 11111) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_translate_head, parent, false)
            return TranslateHeadViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_translate_content, parent, false)
            return TranslateContentViewHolder(itemView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return 11111
        } else {
            // The default type is 0, distinct from the header type, so all content rows share one
            // pool of recycled views.
            return super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TranslateContentViewHolder) {
            // position 0 is the header, so data entries are shifted by one
            val entity = mList?.get(position - 1)
            entity?.let {
                holder.mDescView.setText(it.description)
                holder.mTitleView.setText(it.title)
                // Glide loads the image asynchronously into the recycled ImageView, tied to that
                // view's context.
                Glide.with(holder.mImgView.context).load(it.img).into(holder.mImgView)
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

    /**
     * The header is never bound, so its layout shows unchanged.
     */
    inner class TranslateHeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class TranslateContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val mTitleView: TextView
        val mDescView: TextView
        val mImgView: ImageView

        init {
            mTitleView = itemView.findViewById(R.id.translate_title)
            mDescView = itemView.findViewById(R.id.translate_desc)
            mImgView = itemView.findViewById(R.id.translate_img)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (LoginCheckUtils.isLogin()) {
                        // The entry is looked up at tap time from the current list; with a null
                        // list both extras are null.
                        val dataEntity = mList?.get(adapterPosition - 1)
                        val intent = Intent(itemView.context, TranslateTextActivity::class.java)
                        intent.putExtra("id", dataEntity?.id)
                        intent.putExtra("title", dataEntity?.title)
                        // The new-task flag lets the activity start even when the item view's
                        // context is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        itemView.context.startActivity(intent)
                    } else {
                        // The application context is not an activity, so the new-task flag is
                        // needed to start LoginActivity from it.
                        AppliContext.get().startActivity(
                            Intent(AppliContext.get(), LoginActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        );
                        Toast.makeText(AppliContext.get(), "请先进行登录", Toast.LENGTH_SHORT).show();
                    }
                }
            })
        }

    }
}
