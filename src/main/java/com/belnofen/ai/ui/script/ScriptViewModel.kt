/*
 * Loads the script list once, when the ViewModel is created, on a background thread, and exposes
 * the result read-only as LiveData.
 */
package com.belnofen.ai.ui.script

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.JsonUtils
import com.belnofen.ai.utils.NetworkUtil

class ScriptViewModel : ViewModel() {

    private val _list = MutableLiveData<List<DataEntity>>()

    val list: LiveData<List<DataEntity>> = _list

    init {
        getScriptList()
    }

    private fun getScriptList() {
        Thread {
            val response =
                NetworkUtil.doGet("https://feedapi.example/openai/v1/getTypeList?type=Instruct&zygt=hzwz&tgtk=1")
            val dataList = JsonUtils.jsonListData(AppliContext.get(), response)
            // postValue is used because this runs off the main thread; observers receive the list
            // on the main thread.
            _list.postValue(dataList)
        }.start()

    }
}
