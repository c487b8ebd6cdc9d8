/*
 * Provides one lazily created, process-wide Handler bound to the main looper. Any thread can use
 * it to post work to the UI thread, either at once or after a delay in milliseconds.
 */
package com.belnofen.ai.utils

import android.os.Handler
import android.os.Looper

class MainLooper private constructor() {
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    fun post(runnable: Runnable) {
        mHandler.post(runnable)
    }

    fun postDelayed(runnable: Runnable, delay: Long) {
        mHandler.postDelayed(runnable, delay)
    }

    companion object {
        @Volatile
        private var instance: MainLooper? = null

        /**
         * Double-checked locking on the volatile field creates the instance only once, even when
         * first calls arrive at the same time.
         */
        fun get(): MainLooper? {
            if (instance == null) {
                synchronized(MainLooper::class.java) {
                    if (instance == null) {
                        instance = MainLooper()
                    }
                }
            }
            return instance
        }
    }

}
