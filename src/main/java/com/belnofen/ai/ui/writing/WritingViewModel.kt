/*
 * Fetches the hot and explore lists once each, when the view model is constructed. Each
 * MutableLiveData's apply block starts a background thread. That thread does a blocking GET,
 * parses the body with JsonUtils.jsonListData and posts the resulting list. The fragment only sees
 * the read-only LiveData properties.
 */
package com.belnofen.ai.ui.writing

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.JsonUtils
import com.belnofen.ai.utils.NetworkUtil

class WritingViewModel : ViewModel() {

    private val _hotData = MutableLiveData<List<DataEntity>>().apply {
        getHotData()
    }
    val mHotData: LiveData<List<DataEntity>> = _hotData

    private val _exploreData = MutableLiveData<List<DataEntity>>().apply {
        getExploreData()
    }
    val mExploreData: LiveData<List<DataEntity>> = _exploreData

    private fun getHotData() {
        // postValue is used because this runs off the main thread; observers receive the value on
        // the main thread.
        Thread(Runnable {
            val url = "https://feedapi.writing-service.example/openai/v1/getTypeList?type=Hot&zygt=hzwz&tgtk=1"
            val response = NetworkUtil.doGet(url)
            val dataList = JsonUtils.jsonListData(AppliContext.get(), response)
            Log.d("glc", response)
            _hotData.postValue(dataList)
        }).start()
    }

    private fun getExploreData() {
        // Runs independently of the hot fetch, so the two lists can arrive in either order; the
        // adapter updates the header and the content rows separately.
        Thread(Runnable {
            val url = "https://feedapi.writing-service.example/openai/v1/getTypeList?type=Explore&zygt=hzwz&tgtk=1"
            val response = NetworkUtil.doGet(url)
            Log.d("glc", response)
            val dataList = JsonUtils.jsonListData(AppliContext.get(), response)
            _exploreData.postValue(dataList)
        }).start()

    }
}
