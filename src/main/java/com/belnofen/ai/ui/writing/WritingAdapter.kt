/*
 * Renders a list whose row 0 is a header filled with one inflated hot view per hot entry, followed
 * by one content row per explore entry. Callers push data through addHotData and addExploreData,
 * which store the lists and trigger a rebind. onBindViewHolder then reads the stored lists by
 * position. Tapping a hot view or a content row opens WritingActivity with that entry's fields as
 * extras when LoginCheckUtils reports a login. Otherwise it opens LoginActivity and shows a toast.
 */
package com.belnofen.ai.ui.writing

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnofen.ai.activity.LoginActivity
import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.LoginCheckUtils
import com.zx.ai.document.app.R

class WritingAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until addHotData runs; the header then shows no hot views.
     */
    private var mHotList: List<DataEntity>? = null
    /**
     * Null until addExploreData runs; getItemCount then reports only the header row.
     */
    private var mExploreList: List<DataEntity>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 10086 is the type getItemViewType gives position 0, so only that row gets the header
        // layout; every other type gets a content row.
        if (viewType == 10086) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_writing_head, parent, false)
            return WritingHeadViewHolder(view)
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_writing_content, parent, false)
        return WritingContentViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // The first row is the header holding the hot list
        if (position == 0) {
            return 10086
        }
        // Every row other than 0 gets the default type from super, which is 0 and so differs from
        // 10086.
        return super.getItemViewType(position)
    }

    fun addHotData(hot: List<DataEntity>?) {
        mHotList = hot
        // Only the header row depends on the hot list, so only position 0 is rebound.
        notifyItemChanged(0)
    }

    fun addExploreData(explore: List<DataEntity>?) {
        mExploreList = explore
        // The row count depends on this list, so the whole set is refreshed rather than one item.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is WritingContentViewHolder) {
            // Position 1 is the first content row, so only it shows the search view; rows are
            // recycled, so both branches set visibility explicitly.
            if (position == 1) {
                holder.mSearchView.visibility = View.VISIBLE
            }else {
                holder.mSearchView.visibility = View.GONE
            }

            // The last row hides its divider line; with 3 explore entries itemCount is 4 and
            // position 3 hides it.
            if (position == itemCount - 1) {
                holder.mLineView.visibility = View.GONE
            }else {
                holder.mLineView.visibility = View.VISIBLE
            }

            // Positions are shifted by the header: position 1 reads index 0, position 3 reads
            // index 2.
            val dataEntity = mExploreList?.get(position - 1)
            if (dataEntity != null) {
                holder.mDescView.text = dataEntity.description
                holder.mTitleView.text = dataEntity.title
                // Glide loads the image asynchronously into the ImageView of whichever row this
                // holder now shows.
                Glide.with(AppliContext.get()).load(dataEntity.img).into(holder.mImageView)
            }

        }else if (holder is WritingHeadViewHolder) {
            val childCount = holder.mHotLayout.childCount
            holder.mHotLayout.removeAllViews()
            // A null hot list counts as zero entries, so the loop below adds nothing.
            val hotDataSize = mHotList?.size ?: 0
            if (childCount > hotDataSize) {
                holder.mHotLayout.removeAllViews()
            }
            for (i in 0 until hotDataSize) {
                val view =  if (i < holder.mHotLayout.childCount) {
                    holder.mHotLayout.getChildAt(i) as LinearLayout
                } else {
                    val hot =
                        LayoutInflater.from(holder.itemView.context)
                            .inflate(R.layout.hot, holder.mHotLayout, false) as LinearLayout
                    holder.mHotLayout.addView(hot)
                    hot
                }

                // The listener reads mHotList at tap time with the captured index i, so it uses
                // whatever list is stored at that moment.
                view.setOnClickListener {
                    if (LoginCheckUtils.isLogin()) {
                        val dataEntity = mHotList?.get(i)
                        val intent = Intent(AppliContext.get(), WritingActivity::class.java)
                        // The extras carry content under desc and description under style.
                        intent.putExtra("title", dataEntity?.title)
                        intent.putExtra("desc", dataEntity?.content)
                        intent.putExtra("id", dataEntity?.id)
                        intent.putExtra("style", dataEntity?.description)
                        intent.putExtra("prefix", dataEntity?.prefix)
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from the context
                        // AppliContext.get() returns, which need not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        AppliContext.get().startActivity(intent)
                    }else{
                        val loginIntent = Intent(AppliContext.get(), LoginActivity::class.java)
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        AppliContext.get().startActivity(loginIntent)
                        // The toast is shown after the login screen has been started.
                        Toast.makeText(AppliContext.get(), "请先进行登录", Toast.LENGTH_SHORT).show()
                    }
                }

                (view.getChildAt(1) as TextView).text = mHotList?.get(i)?.title

                // Child 0 of each hot view must be an ImageView and child 1, set just above, a
                // TextView, or these casts throw.
                Glide.with(AppliContext.get()).load(mHotList?.get(i)?.img).into(view.getChildAt(0) as ImageView)
            }

        }
    }


    override fun getItemCount(): Int {
        // One extra row for the header, so an empty or null explore list still shows it.
        return (mExploreList?.size ?: 0) + 1
    }

    /**
     * Inner so the click listener can read the adapter's mExploreList.
     */
    inner class WritingContentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val mSearchView: TextView = itemView.findViewById(R.id.writing_content_search)
        val mLineView: View = itemView.findViewById(R.id.writing_content_line)
        val mTitleView: TextView = itemView.findViewById(R.id.writing_content_title)
        val mDescView: TextView = itemView.findViewById(R.id.writing_content_desc)
        val mImageView: ImageView = itemView.findViewById(R.id.writing_content_img)

        init {
            // Set once per holder, the listener looks up adapterPosition on each tap, so it
            // follows the row the holder is currently bound to.
            itemView.setOnClickListener {
                // Right after a refresh, until the next layout, the row has no position.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (LoginCheckUtils.isLogin()) {
                    // Subtracting 1 skips the header, matching the mapping in onBindViewHolder.
                    val dataEntity = mExploreList?.get(adapterPosition - 1)
                    val intent = Intent(AppliContext.get(), WritingActivity::class.java)
                    intent.putExtra("title", dataEntity?.title)
                    intent.putExtra("desc", dataEntity?.content)
                    intent.putExtra("id", dataEntity?.id)
                    intent.putExtra("style", dataEntity?.description)
                    intent.putExtra("prefix", dataEntity?.prefix)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppliContext.get().startActivity(intent)
                }else{
                    val loginIntent = Intent(AppliContext.get(), LoginActivity::class.java)
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppliContext.get().startActivity(loginIntent)
                    Toast.makeText(AppliContext.get(), "请先进行登录", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    /**
     * Nested rather than inner, since it only holds the container the adapter fills.
     */
    class WritingHeadViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val mHotLayout: LinearLayout = itemView.findViewById(R.id.writing_hot_layout)
    }
}
