/*
 * Draws a vertical wheel of category names. The selected row sits in the middle at full size, and
 * the others shrink and fade with their distance from it. Dragging shifts every row by mMoveLen
 * and hands the selection to a neighbour once the drift passes half a row. A tap picks the row
 * under the finger. On release, settle animates mMoveLen back to zero and only then reports the
 * selected item. setData and setSelected change what is drawn without reporting anything.
 */
package com.belnofen.ai.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 滚轮选择器:选中项居中放大加深,上下项逐渐变淡
 */
class PickerScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var mData: List<GetConfigReq.DatasBean> = emptyList()
    /**
     * Index in mData of the row drawn at the centre; onDraw places every row relative to it.
     */
    private var mSelected = 0

    /**
     * How far the rows are drawn from their resting place, in px; positive is downwards.
     */
    private var mMoveLen = 0f
    /**
     * Where the touch began, used on ACTION_UP to tell a tap from a drag.
     */
    private var mDownY = 0f
    /**
     * Each ACTION_MOVE adds only the change since the previous event.
     */
    private var mLastY = 0f
    /**
     * Kept so a new ACTION_DOWN can stop a settle that is still running.
     */
    private var mAnimator: ValueAnimator? = null
    private var mListener: onSelectListener? = null

    /**
     * Row height, which is also the unit in which onDraw measures distance from the centre.
     */
    private val mItemHeight = Utils.dip2px(40f).toFloat()
    private val mMaxTextSize = Utils.dip2px(20f).toFloat()
    private val mMinTextSize = Utils.dip2px(14f).toFloat()
    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textAlign = Paint.Align.CENTER
    }

    fun setData(list: List<GetConfigReq.DatasBean>) {
        mData = list
        invalidate()
    }

    //只设置位置,不回调onSelect
    fun setSelected(index: Int) {
        mSelected = index
        mMoveLen = 0f
        invalidate()
    }

    fun setOnSelectListener(listener: onSelectListener) {
        mListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Five rows tall unless the layout says otherwise.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((mItemHeight * 5).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in mData.indices) {
            // For example, with mSelected 2, row 4, a row height of 120 px and mMoveLen -30, the
            // offset is 2 * 120 - 30 = 210 px below the centre.
            val offset = (i - mSelected) * mItemHeight + mMoveLen
            // Size and opacity shrink with the distance from the middle, counted in rows.
            val distance = abs(offset) / mItemHeight
            // At 1.75 rows away, max(0, 1 - 1.75) is 0, so the text is at its minimum size. Alpha
            // is 255 * (1 - 0.583), which gives 106. Rows 3 or more rows away get alpha 0.
            mPaint.textSize = mMinTextSize + (mMaxTextSize - mMinTextSize) * max(0f, 1 - distance)
            mPaint.alpha = (255 * max(0f, 1 - distance / 3)).toInt()
            val fm = mPaint.fontMetrics
            // Subtracting half of ascent plus descent centres the glyphs on the row's centre line
            // instead of sitting them on it.
            val baseline = height / 2f + offset - (fm.ascent + fm.descent) / 2
            canvas.drawText(mData[i].categoryName, width / 2f, baseline, mPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the gesture to others. It also keeps settle from reading
        // mData[mSelected] on an empty list.
        if (mData.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch takes over from an unfinished settle, which then reports nothing.
                mAnimator?.removeAllListeners()
                mAnimator?.cancel()
                mDownY = event.y
                mLastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                mMoveLen += event.y - mLastY
                mLastY = event.y
                // Past half a row the neighbour becomes the middle item, drawn where it already is.
                while (mMoveLen > mItemHeight / 2 && mSelected > 0) moveSelection(mSelected - 1)
                while (mMoveLen < -mItemHeight / 2 && mSelected < mData.size - 1) {
                    moveSelection(mSelected + 1)
                }
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                // A tap picks the row under the finger.
                if (abs(event.y - mDownY) < mTouchSlop) {
                    // For example, with a height of 600 and a row height of 120, a tap at y 450
                    // gives (450 - 300) / 120 = 1.25, which rounds to one row below the selection.
                    // coerceIn keeps the result inside the list.
                    val rows = ((event.y - height / 2f) / mItemHeight).roundToInt()
                    moveSelection((mSelected + rows).coerceIn(0, mData.size - 1))
                }
                settle()
            }
        }
        return true
    }

    private fun moveSelection(index: Int) {
        // mMoveLen is adjusted by the rows moved, so every row's offset is unchanged. For example,
        // a drift of 70 with one row up becomes 70 - 120 = -50. At either end the guards stop the
        // swap, and the drift just grows until settle pulls it back.
        mMoveLen += (index - mSelected) * mItemHeight
        mSelected = index
    }

    //滑回中间,结束后回调选中项
    private fun settle() {
        // Animates from the current drift to 0 in 200 ms, redrawing on each frame.
        mAnimator = ValueAnimator.ofFloat(mMoveLen, 0f).apply {
            setDuration(200)
            addUpdateListener {
                mMoveLen = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The selection is reported only once the rows are at rest.
                    mListener?.onSelect(mData[mSelected])
                }
            })
            start()
        }
    }

    interface onSelectListener {
        fun onSelect(bean: GetConfigReq.DatasBean)
    }
}
