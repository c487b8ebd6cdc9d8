/*
 * Opens VipActivity from the user popup and checks its list: seven items, with danmu, banner and
 * price holders in that order. It then checks that the danmu strip keeps launching views that move
 * left, and that a view still in flight stays attached when the strip is hidden and shown again.
 * Choreographer is paused before the screen starts, so frames run only as idleFor moves the clock
 * on, one second at a time. Back closes the screen.
 */
package com.belnofen.ai

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.belnofen.ai.activity.VipActivity
import com.belnofen.ai.utils.DanmuView
import com.zx.ai.document.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

class VipTest : AppTest() {

    @Test
    fun danmuBannerAndFivePricesThenBackCloses() {
        val main = login()
        main.findViewById<View>(R.id.home_logo).performClick()
        popup().findViewById<View>(R.id.dialog_user_vip).performClick()
        // The danmu strip animates without end: frames run only as the test moves the clock on, a step at a time.
        ShadowChoreographer.setPaused(true)
        val vip = next<VipActivity>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = vip.findViewById<RecyclerView>(R.id.vip_content)
        assertEquals(7, list.adapter!!.itemCount)
        // The distinct holder classes among the laid-out rows, in the order of their first rows.
        assertEquals(listOf("VipDanmuViewHolder", "VipBannerViewHolder", "VipPriceViewHolder"),
            (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it))::class.simpleName }.distinct())
        val danmu = list.getChildAt(0) as DanmuView
        val first = danmu.getChildAt(0)
        // The left margin of the first launched view; it falls as the view moves left.
        fun margin() = (first.layoutParams as FrameLayout.LayoutParams).leftMargin
        val start = margin()
        val launched = danmu.childCount
        // Eight one-second steps must launch more views and move the first one left.
        repeat(8) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertTrue(danmu.childCount > launched && margin() < start)
        // Shown again while its first views are still in flight.
        danmu.setShow(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        danmu.setShow(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The first view must still be a child after the strip is hidden and shown again.
        assertTrue(danmu.indexOfChild(first) >= 0)

        vip.findViewById<View>(R.id.vip_back).performClick()
        assertTrue(vip.isFinishing)
    }
}
