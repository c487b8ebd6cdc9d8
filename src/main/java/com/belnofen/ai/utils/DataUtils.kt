/*
 * Reads and writes app-wide values in the private SharedPreferences file named data, which it gets
 * through AppliContext.get() on every call. Each setter opens an editor, writes one key and
 * commits synchronously, so the value can be read as soon as the call returns. Each getter
 * supplies a default for a missing key. The values are the token, uid and phone, flags for two
 * dialogs, a remaining word count, and a blacklist string built from the stored phone.
 */
package com.belnofen.ai.utils

import android.content.Context

object DataUtils {
    fun saveToken(token : String): Unit{
        val sharedPreferences = AppliContext.get().getSharedPreferences("data",
            Context.MODE_PRIVATE)
        var editor = sharedPreferences.edit()
        editor.putString("token",token)
        editor.commit()
    }

    /**
     * Empty until saveToken runs; LoginCheckUtils treats any non-empty value as logged in.
     */
    val token: String
        get() {
            val sf = AppliContext.get().getSharedPreferences("data", Context.MODE_PRIVATE)
            return sf.getString("token", "") ?: ""
        }

    fun saveUid(uid : String): Unit{
        val sharedPreferences = AppliContext.get().getSharedPreferences("data",
            Context.MODE_PRIVATE)
        var editor = sharedPreferences.edit()
        editor.putString("uid",uid)
        editor.commit()
    }

    val uid: String
        get() {
            val sf = AppliContext.get().getSharedPreferences("data", Context.MODE_PRIVATE)
            return sf.getString("uid", "") ?: ""
        }

    fun savePhone(phone : String): Unit{
        val sharedPreferences = AppliContext.get().getSharedPreferences("data",
            Context.MODE_PRIVATE)
        var editor = sharedPreferences.edit()
        editor.putString("phone",phone)
        editor.commit()
    }

    val phone: String
        get() {
            val sf = AppliContext.get().getSharedPreferences("data", Context.MODE_PRIVATE)
            return sf.getString("phone", "") ?: ""
        }

    /**
     * Writing false to is_first makes isFirst return false from then on. Before the first call,
     * isFirst defaults to true.
     */
    fun clickUaDialog(){
        val sharedPreferences = AppliContext.get().getSharedPreferences("data",
            Context.MODE_PRIVATE)
        var editor = sharedPreferences.edit()
        editor.putBoolean("is_first",false)
        editor.commit()
    }

    fun isFirst() : Boolean{
        var sDefaultSP = AppliContext.get().getSharedPreferences("data",
            Context.MODE_PRIVATE)
        return sDefaultSP.getBoolean("is_first",true)
    }

    /**
     * Sets the flag read by isClickDisclaimer, which returns false until this runs.
     * DisclaimerDialog calls it from both its close icon and its button.
     */
    fun clickDisclaimerDialog(){
        val sharedPreferences = AppliContext.get().getSharedPreferences("data",
            Context.MODE_PRIVATE)
        var editor = sharedPreferences.edit()
        editor.putBoolean("disclaimer",true)
        editor.commit()
    }

    fun isClickDisclaimer() : Boolean{
        var sDefaultSP = AppliContext.get().getSharedPreferences("data",
            Context.MODE_PRIVATE)
        return sDefaultSP.getBoolean("disclaimer",false)
    }

    // Decrements the remaining free word count
    fun addWordNum(): Unit{
        val sharedPreferences = AppliContext.get().getSharedPreferences("data",
            Context.MODE_PRIVATE)
        var editor = sharedPreferences.edit()
        // With nothing stored the count is 50, so the first call stores 49.
        editor.putInt("num",wordNum-1)
        editor.commit()
    }

    val wordNum: Int
        get() {
            val sf = AppliContext.get().getSharedPreferences("data", Context.MODE_PRIVATE)
            return sf.getInt("num", 50)
        }

    /**
     * Overwrites any earlier value instead of appending, so the string holds only the current
     * stored phone plus a comma. For example, phone 123 stores "123,".
     */
    fun addBlack(): Unit{
        val sharedPreferences = AppliContext.get().getSharedPreferences("data",
            Context.MODE_PRIVATE)
        var editor = sharedPreferences.edit()
        editor.putString("black",phone+",")
        editor.commit()
    }

    /**
     * Checks the argument against the stored black string, not against the stored phone.
     */
    fun isBlack(phone: String) : Boolean{
        val sDefaultSP = AppliContext.get().getSharedPreferences("data", Context.MODE_PRIVATE)
        // This is a substring match. An empty phone is never on it.
        return phone.isNotEmpty() && sDefaultSP.getString("black", "")?.contains(phone) == true
    }
}
