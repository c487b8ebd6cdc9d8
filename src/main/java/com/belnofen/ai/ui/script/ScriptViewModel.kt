package com.belnofen.ai.ui.script

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.JsonUtils
import com.belnofen.ai.utils.NetworkUtil

class ScriptViewModel : ViewModel() {

    private val _text = MutableLiveData<List<DataEntity>>()

    val text: LiveData<List<DataEntity>> = _text

    /**
     * The fetch starts as soon as the view model is created.
     */
    init {
        getTransList()
    }

    private fun getTransList() {
        // The network call runs off the main thread; postValue delivers the result to observers on
        // the main thread.
        Thread {
            val getUrl =
                NetworkUtil.doGet("https://feedapi.example/openai/v1/getTypeList?type=Instruct&zygt=hzwz&tgtk=1")
            val jsonUtils = JsonUtils.jsonListData(AppliContext.get(), getUrl)
            _text.postValue(jsonUtils)
        }.start()

    }
}
