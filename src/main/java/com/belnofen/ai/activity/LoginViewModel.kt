/*
 * Abstract ViewModel that requests an SMS code for a phone number and publishes the raw response
 * string through lazily created LiveData.
 */
package com.belnofen.ai.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belnofen.ai.utils.NetworkUtil
import java.net.URLEncoder

abstract class LoginViewModel: ViewModel() {

    val mSmsValue by lazy {
        MutableLiveData<String?>()
    }

    /**
     * postValue may be called from a background thread, so this can run off the main thread.
     */
    fun sendSms(phoneNo: String) {
        val response = NetworkUtil.doPost("https://feedapi.example/app/v1/auth/sendCode?phoneNo="
                + URLEncoder.encode(phoneNo, "UTF-8") + "&zygt=hzxwz&tgtk=1", HashMap(),"")
        mSmsValue.postValue(response)
    }

}
