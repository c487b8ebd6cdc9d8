/*
 * Holds the list of translation types for the screen. It starts loading once on creation: init
 * fetches the type list with a GET on a worker thread, parses it through JsonUtils and publishes
 * it through the read-only list LiveData.
 */
package com.belnofen.ai.ui.translate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.JsonUtils
import com.belnofen.ai.utils.NetworkUtil

class TranslateViewModel : ViewModel() {

    private val _list = MutableLiveData<List<DataEntity>>()
    val list: LiveData<List<DataEntity>> = _list

    init {
        getTransList()
    }

    private fun getTransList() {
        Thread(object : Runnable {
            override fun run() {
                val url =
                    "https://api.translate.example/openai/v1/getTypeList?type=Translate&zygt=hzwz&tgtk=1"
                val httpResponse = NetworkUtil.doGet(url)

                val dataList = JsonUtils.jsonListData(AppliContext.get(), httpResponse)
                // postValue is used because this runs off the main thread, where setValue is not
                // allowed.
                _list.postValue(dataList)
            }
        }).start()
    }


}
