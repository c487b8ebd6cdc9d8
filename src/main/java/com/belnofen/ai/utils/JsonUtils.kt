/*
 * Unwraps server replies by their status field, read as a string code. On 200 the methods return
 * the result payload. On 105 they post a long Toast of msg to the main thread through MainLooper.
 * jsonObj returns the result object as JSON text, or an empty string in every other case.
 * jsonListData turns result.data into DataEntity items, or returns null. Malformed JSON or a
 * missing status, result or data key is caught as JSONException and printed, giving the same empty
 * or null result.
 */
package com.belnofen.ai.utils

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {
    fun jsonObj(context : Context, json : String) : String {
        var result = ""
        try {
            val jsonObject = JSONObject(json)
            if (TextUtils.equals(jsonObject.getString("status"), "200")) {
                result = jsonObject.getJSONObject("result").toString()
            } else if (TextUtils.equals(jsonObject.getString("status"), "105")) {
                // Toast needs a looper thread, so posting to the main looper lets a background
                // caller show it.
                MainLooper.get()?.post(object : Runnable {
                    override fun run() {
                        Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show()
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return result
    }

    fun jsonListData(context : Context, json : String) : List<DataEntity>? {
        try {
            val jsonObject = JSONObject(json)
            if (TextUtils.equals(jsonObject.getString("status"), "200")) {
                val list: MutableList<DataEntity> = ArrayList()
                // Expects the shape {status, result:{data:[...]}}. An empty data array gives an
                // empty list, not null.
                val result = jsonObject.getJSONObject("result").getJSONArray("data")
                var size = result.length()
                for (i in 0 until size) {
                    // If an entry is not an object, getJSONObject throws, the whole list is
                    // dropped and null is returned. Missing string keys become empty through
                    // optString.
                    val data = result.getJSONObject(i)

                    list.add(
                        DataEntity(
                            data.optString("img", ""),
                            data.optString("description", ""),
                            data.optString("id", ""),
                            data.optString("title", ""),
                            data.optString("question", ""),
                            data.optString("content", ""),
                            data.optString("chat_id", ""),
                            data.optString("prefix", "")
                        )
                    )
                }
                return list
            } else if (TextUtils.equals(jsonObject.getString("status"), "105")) {
                MainLooper.get()?.post(object : Runnable {
                    override fun run() {
                        Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show()
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }
}
