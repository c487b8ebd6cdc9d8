/*
 * Builds and shows a popup from a layout resource. Builder collects the layout, size, animation,
 * background and dimming settings. build inflates the layout, sets up a PopupWindow, and hands the
 * window and its root view to the listener so the views can be wired. showAsBottom later dims the
 * activity window if dimming was enabled, shows the popup at the bottom and restores full opacity
 * on dismiss.
 */
package com.belnofen.ai.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * 通用弹窗,由Builder配置后生成
 */
class CommonPopWindow private constructor(
    private val mContext: Context,
    private val mPopupWindow: PopupWindow,
    private val mDarkEnable: Boolean,
    private val mAlpha: Float
) {

    /**
     * Shows the popup at the bottom of the activity window. The context given to build must be
     * an Activity.
     */
    fun showAsBottom(view: View?) {
        val activity = mContext as Activity
        if (mDarkEnable) {
            // The window behind is dimmed while the popup is open and restored when it closes.
            setWindowAlpha(activity, mAlpha)
            mPopupWindow.setOnDismissListener { setWindowAlpha(activity, 1f) }
        }
        mPopupWindow.showAtLocation(view?.rootView ?: activity.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * The attributes must be assigned back to the window for the new alpha to take effect. The
     * alpha applies to the whole activity window, and 1f is fully opaque.
     */
    private fun setWindowAlpha(activity: Activity, alpha: Float) {
        val params = activity.window.attributes
        params.alpha = alpha
        activity.window.attributes = params
    }

    interface ViewClickListener {
        fun getChildView(window: PopupWindow, view: View?, layoutResId: Int)
    }

    class Builder {
        /**
         * build inflates this id, so setView has to be called before build.
         */
        private var mLayoutResId = 0
        /**
         * PopupWindow treats -1 as its default animation.
         */
        private var mAnimationStyle = -1
        private var mBackground: Drawable? = null
        private var mWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        private var mHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        private var mListener: ViewClickListener? = null
        private var mDarkEnable = false
        /**
         * With dimming enabled but no alpha set, the window stays at 1f and looks unchanged.
         */
        private var mAlpha = 1f

        fun setView(layoutResId: Int) = apply { mLayoutResId = layoutResId }

        fun setAnimationStyle(animationStyle: Int) = apply { mAnimationStyle = animationStyle }

        fun setBackgroundDrawable(background: Drawable) = apply { mBackground = background }

        fun setSize(width: Int, height: Int) = apply {
            mWidth = width
            mHeight = height
        }

        fun setViewOnClickListener(listener: ViewClickListener) = apply { mListener = listener }

        fun setBackgroundDarkEnable(darkEnable: Boolean) = apply { mDarkEnable = darkEnable }

        fun setBackgroundAlpha(alpha: Float) = apply { mAlpha = alpha }

        fun build(context: Context): CommonPopWindow {
            val view = LayoutInflater.from(context).inflate(mLayoutResId, null)
            val window = PopupWindow(view, mWidth, mHeight)
            window.animationStyle = mAnimationStyle
            window.setBackgroundDrawable(mBackground)
            // With focus and outside touches enabled, a tap outside the popup can close it, which
            // runs the dismiss listener set in showAsBottom.
            window.isFocusable = true
            window.isOutsideTouchable = true
            // The listener wires up the inflated views before the popup is shown.
            mListener?.getChildView(window, view, mLayoutResId)
            // Dimming and alpha are only stored here and take effect in showAsBottom.
            return CommonPopWindow(context, window, mDarkEnable, mAlpha)
        }
    }

    companion object {
        /**
         * Lets Java callers write CommonPopWindow.newBuilder().
         */
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
