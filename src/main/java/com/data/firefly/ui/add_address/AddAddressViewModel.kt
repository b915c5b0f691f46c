/*
 * Wraps the address calls. Add and update both end by setting addState to true, so observers
 * cannot tell them apart, while a fetched list replaces listState whole.
 */
package com.data.firefly.ui.add_address

import androidx.lifecycle.MutableLiveData
import com.data.firefly.data.request.AddAddressRequestBean
import com.data.firefly.data.response.GetAddressListResponseBean
import com.data.firefly.http.ApiService
import com.wukangjie.baselib.base.viewmodel.BaseViewModel

class AddAddressViewModel(private val api: ApiService) : BaseViewModel() {
    val addState = MutableLiveData<Boolean>()
    val listState = MutableLiveData<GetAddressListResponseBean>()

    /**
     * The action string picks the server path, address/add or address/update.
     */
    fun addAddress(bean: AddAddressRequestBean) = request({ api.saveAddress("add", bean) }, { addState.value = true })

    fun updateAddress(bean: AddAddressRequestBean) = request({ api.saveAddress("update", bean) }, { addState.value = true })

    fun getAddressList() = request({ api.addressList() }, { listState.value = it })
}
