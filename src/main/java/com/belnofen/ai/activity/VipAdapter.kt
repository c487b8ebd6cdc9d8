/*
 * Shows a fixed list of seven rows: an animated danmu strip at position 0, a banner at position 1
 * and price rows after that. getItemViewType maps each position to a type constant.
 * onCreateViewHolder inflates the layout for that type. onBindViewHolder fills in only the danmu
 * row: it passes 99 default Danmu items, the screen width and a Glide request manager to
 * DanmuView, then starts playback. Banner and price rows bind nothing, so they show whatever their
 * layouts contain.
 */
package com.belnofen.ai.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.Danmu
import com.belnofen.ai.utils.DanmuView
import com.zx.ai.document.app.R

class VipAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class VipDanmuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mDanmuView = itemView.findViewById<DanmuView>(R.id.layout_danmu)
    }

    class VipBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    class VipPriceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * These view type constants only need to differ from each other, because onCreateViewHolder
     * compares against DANMU and BANNER and treats any other value as PRICE.
     */
    private val DANMU = 1001
    private val BANNER = 1002
    private val PRICE = 1003

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == DANMU) {
            val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_danmu, parent, false)
            return VipDanmuViewHolder(itemView)
        } else if (viewType == BANNER) {
            val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false)
            return VipBannerViewHolder(itemView)
        }
        // This is the fallback branch, so PRICE and any unexpected viewType both get the price
        // layout.
        val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_price, parent, false)
        return VipPriceViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VipDanmuViewHolder) {
            val danmuList = arrayListOf<Danmu>()
            // A new list of 99 default-constructed Danmu is built every time the danmu row is
            // bound, so a rebind hands DanmuView a second batch through add.
            for (i in 0 until 99) {
                val danmu = Danmu()
                danmuList.add(danmu)
            }
            val itemView = holder.itemView
            val wm =
                    itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            // The width comes from the default display, meaning the whole screen rather than the
            // RecyclerView's own measured width.
            val width = display.width

            // Glide is obtained from AppliContext.get() rather than from the item view's context.
            holder.mDanmuView.add(danmuList, Glide.with(AppliContext.get()))
            holder.mDanmuView.setWidth(width)
            // Show and width are set before startPlay is called.
            holder.mDanmuView.setShow(true)
            holder.mDanmuView.startPlay(false)
            holder.mDanmuView.setOnClickListener(object : DanmuView.OnClickListener {
                override fun onItemClick(id: Long, position: Int) {

                }
            })
            holder.mDanmuView.visibility = View.VISIBLE
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the danmu row and position 1 the banner; with seven items, positions 2 to
        // 6 are five price rows.
        return if (position == 0) {
            DANMU
        } else if (position == 1) {
            BANNER
        } else PRICE
    }

    override fun getItemCount(): Int {
        return 7
    }
}
