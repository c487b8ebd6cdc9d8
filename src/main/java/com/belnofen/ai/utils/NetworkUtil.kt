/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the reply as a string; the
 * object also holds the endpoint URLs. Both methods start from a fixed JSON fallback and keep it
 * unless the server answers 200. Any exception, including a malformed URL, is printed and also
 * leaves the fallback. Only the first line of the body is read, so a reply is expected on one
 * line. Android forbids network I/O on the main thread, so callers must run these on a background
 * thread.
 */
package com.belnofen.ai.utils

import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object NetworkUtil {
    const val URL_HISTORY_LIST = "https://api.backend.example/openai/v1/getHistoryList"
    const val URL_CHAT_HISTORY = "https://api.backend.example/openai/v1/getChatHistory"
    const val URL_SEND_MSG = "https://api.backend.example/openai/v1/qaAnswer"
    const val URL_TRANSLATE_TEXT = "https://api.backend.example/openai/v1/translateAnswer"
    const val URL_TRANSLATE_LIST = "https://api.backend.example/openai/v1/getTypeList"
    const val URL_USER_FREE = "https://api.backend.example/openai/v1/getUserFreeCount"
    const val URL_SEND_SMS = "https://api.backend.example/app/v1/auth/sendCode"
    const val URL_SEND_SMS_LOGIN = "https://api.backend.example/app/v2/auth/phoneCodeLogin?zygt=hzwz&tgtk=1"
    const val URL_LOGOUT = "https://api.backend.example/openai/v1/logOffUser"

    fun doGet(urlPath: String?): String {
        // The fallback has no status key. JsonUtils.jsonObj and jsonListData therefore hit a
        // JSONException on it and return an empty string or null.
        var response = "{ \"success\": false,\n" +
                "   \"errorMsg\": \"后台服务器开小差了!\",\n" +
                "     \"result\":{}}"
        try {
            val url = URL(urlPath)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            if (HttpURLConnection.HTTP_OK == conn.responseCode) {
                val reader = BufferedReader(
                    InputStreamReader(
                        conn.inputStream
                    )
                )
                response = reader.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }

    fun doPost(urlPath : String?, paramsMap: Map<String, String>, json : String): String {
        var response = "{ \"success\": false,\n" +
                "   \"errorMsg\": \"后台服务器开小差了!\",\n" +
                "     \"result\":{}}"
        try {
            val url = URL(urlPath)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            // The JSON body and the form parameters go to the same output stream. When both are
            // given, they are written back to back.
            if (!TextUtils.isEmpty(json)) {
                conn.setRequestProperty("Content-Type", "application/json")
                val bytes: ByteArray = json.toByteArray(charset("utf-8"))
                conn.setRequestProperty("Content-Length", bytes.size.toString())
                conn.outputStream.write(bytes)
            }
            Log.d("glc",urlPath ?: "")
            Log.d("glc",json)
            val params = StringBuilder()
            // Builds &key=value pairs, and substring(1) drops the leading &. For example, {a:1,
            // b:2} writes a=1&b=2. Keys and values are written as given.
            for ((key, value) in paramsMap) {
                params.append("&")
                params.append(key)
                params.append("=")
                params.append(value)
            }
            if (0 < params.length) {
                conn.outputStream.write(
                    params.substring(1).toByteArray(charset("utf-8"))
                )
            }
            // Reading responseCode sends the request and waits for the reply. Any status other
            // than 200 keeps the fallback.
            if (HttpURLConnection.HTTP_OK == conn.responseCode) {
                val reader = BufferedReader(
                    InputStreamReader(
                        conn.inputStream
                    )
                )
                response = reader.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }
}
