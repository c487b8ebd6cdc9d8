/*
 * Reports the user as logged in whenever a non-empty token is stored.
 */
package com.belnofen.ai.utils

import android.text.TextUtils

object LoginCheckUtils {
    fun isLogin() : Boolean{
        val token = DataUtils.token
        return !TextUtils.isEmpty(token)
    }
}
