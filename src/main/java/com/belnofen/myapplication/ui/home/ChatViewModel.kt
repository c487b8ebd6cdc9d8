/*
 * Loads the home recommendation list and the user's free-use counts when it is created, each on
 * its own background thread, and exposes them as LiveData. The list is posted straight from the
 * worker thread. The counts reply is parsed on the main looper and posted as a UserFree.
 * getUserFree can be called again to refresh, but calls within one second of the last accepted one
 * are dropped.
 */
package com.belnofen.myapplication.ui.home

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.DataUtils
import com.belnofen.ai.utils.JsonUtils
import com.belnofen.ai.utils.MainLooper
import com.belnofen.ai.utils.NetworkUtil
import com.belnofen.ai.utils.UserFree

import org.json.JSONException
import org.json.JSONObject

class ChatViewModel : ViewModel() {

  /**
   * Holds the time in ms of the last accepted getUserFree call. It starts at 0, so the first call
   * always passes.
   */
  private var lastTime: Long = 0L

  private val _list = MutableLiveData<List<DataEntity>>()
  val list: LiveData<List<DataEntity>> = _list

  private val _data = MutableLiveData<UserFree>()
  val data: LiveData<UserFree> = _data

  init {
    getRecommendList()
    getUserFree()
  }

  private fun getRecommendList() {
    Thread(object : Runnable {
      override fun run() {
        val res =
            NetworkUtil.doGet("https://feedapi.example/openai/v1/getTypeList?type=Homepage&zygt=hzwz&tgtk=1")
        val list = JsonUtils.jsonListData(AppliContext.get(), res)
        _list.postValue(list)
      }
    }).start()
  }

  fun getUserFree() {
    val currentTime = System.currentTimeMillis()
    // ignore requests made within a second of the previous one
    if (currentTime - lastTime < 1000) {
      return
    }
    // This is set before the request runs, so a failed request still blocks retries for one
    // second.
    lastTime = currentTime
    Thread(object : Runnable {
      override fun run() {
        val json =
            NetworkUtil.doGet("https://feedapi.example/openai/v1/getUserFreeCount?uid=" + DataUtils.uid)
        val curLooper = MainLooper.get()
        // If no main looper is available, the reply is dropped and data is not updated.
        if (curLooper != null) {
          curLooper.post(object : Runnable {
            override fun run() {
              val content = JsonUtils.jsonObj(AppliContext.get(), json)
              if (!TextUtils.isEmpty(content)) {
                // A reply without "data", "usenum" or "freenum" leaves data as it was.
                try {
                  val jsonObj = JSONObject(content).getJSONObject("data")
                  val userFree = UserFree()
                  userFree.usenum = jsonObj.getString("usenum")
                  userFree.freenum = jsonObj.getString("freenum")
                  _data.postValue(userFree)
                  Log.d("glc", json)
                } catch (e: JSONException) {
                  e.printStackTrace()
                }
              }
            }
          })
        }
      }
    }).start()
  }
}
