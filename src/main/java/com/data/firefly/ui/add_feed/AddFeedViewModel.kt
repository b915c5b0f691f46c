/*
 * Backs the feedback form with three independent results: the options for a type key, the server's
 * string for each uploaded picture, and a flag set after a successful submit.
 */
package com.data.firefly.ui.add_feed

import androidx.lifecycle.MutableLiveData
import com.data.firefly.data.request.AddFeedRequestBean
import com.data.firefly.data.response.ListResponse
import com.data.firefly.data.response.OptionBean
import com.data.firefly.http.ApiService
import com.data.firefly.http.uploadPart
import com.wukangjie.baselib.base.viewmodel.BaseViewModel

class AddFeedViewModel(private val api: ApiService) : BaseViewModel() {
    val optionsState = MutableLiveData<ListResponse<OptionBean>>()
    val picPath = MutableLiveData<String>()
    val addState = MutableLiveData<Boolean>()

    fun getOptions(typeKey: String) = request({ api.feedbackOptions(typeKey) }, { optionsState.value = it })

    /**
     * Each upload sets picPath once, so several uploads in a row arrive one value at a time.
     */
    fun uploadImage(path: String) = request({ api.upload(uploadPart(path)) }, { picPath.value = it })

    fun addFeedback(bean: AddFeedRequestBean) = request({ api.addFeedback(bean) }, { addState.value = true })
}
