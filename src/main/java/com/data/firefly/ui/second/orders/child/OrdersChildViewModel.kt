/*
 * Backs the engineer's work-order list: paging plus one call per row action, each answered through
 * its own LiveData. Row actions go through action, which posts true on success and false on
 * failure. Uploads and reads post only on success. payJob holds the scan-pay polling loop, which
 * getScanPayState starts and clearPayData stops.
 */
package com.data.firefly.ui.second.orders.child

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.data.firefly.data.response.*
import com.data.firefly.ext.ListViewModel
import com.data.firefly.http.ApiService
import com.data.firefly.http.uploadPart
import com.wukangjie.baselib.base.viewmodel.BaseResponse
import kotlinx.coroutines.*

class OrdersChildViewModel(private val api: ApiService) : ListViewModel<OrdersChildBean>() {
    val pickState = MutableLiveData<Boolean>()
    val acceptState = MutableLiveData<Boolean>()
    val returnState = MutableLiveData<Boolean>()
    val arriveState = MutableLiveData<Boolean>()
    val completeState = MutableLiveData<Boolean>()
    val extraState = MutableLiveData<Boolean>()
    val imageState = MutableLiveData<String>()
    val extraServiceState = MutableLiveData<ExtraServiceBean>()
    val payParamsState = MutableLiveData<ScanPayBean>()
    val payState = MutableLiveData<Int>()
    private var payJob: Job? = null

    fun getOrderList(value: Int, isRefresh: Boolean) = loadPage(isRefresh) { api.workOrderList(value, it) }

    // On failure, request shows the server's message in errorMsg before false is posted.
    private fun action(state: MutableLiveData<Boolean>, block: suspend () -> BaseResponse<Any?>) =
        request(block, { state.value = true }, { state.value = false })

    fun pickOrderById(id: Int) = action(pickState) { api.workOrder("pick", id) }
    fun acceptOrderById(id: Int) = action(acceptState) { api.workOrder("accept", id) }
    fun returnOrderById(id: Int) = action(returnState) { api.workOrder("return", id) }
    fun completeOrderById(id: Int) = action(completeState) { api.workOrder("complete", id) }
    fun arriveOrderById(id: Int, urls: List<String>) = action(arriveState) { api.arriveOrder(mapOf("id" to id, "urls" to urls)) }
    // Adding takes the order id and updating takes the extra service's own id. Both report to
    // extraState.
    fun addExtraService(orderId: Int, money: Int) = action(extraState) { api.saveExtraService("add", orderId, money) }
    fun updateExtraService(id: Int, money: Int) = action(extraState) { api.saveExtraService("update", id, money) }
    fun uploadImage(path: String) = request({ api.upload(uploadPart(path)) }, { imageState.value = it })
    fun getExtraService(id: Int) = request({ api.extraService(id) }, { extraServiceState.value = it })
    fun getScanPayParams(orderId: Int) = request({ api.scanPayParams(orderId) }, { payParamsState.value = it })

    /** Asks for the pay state every second until it reads 1 or clearPayData stops it. */
    fun getScanPayState(id: Int) {
        // Each poll is launched by request as its own coroutine, so the loop never waits for an
        // answer. It re-checks payState after every one-second delay and stops only once an answer
        // of 1 has landed there.
        payJob = viewModelScope.launch {
            while (payState.value != 1) {
                delay(1000)
                request({ api.scanPayState(id) }, { payState.value = it })
            }
        }
    }

    fun clearPayData() {
        payJob?.cancel()
        // Resetting to 0 lets a later getScanPayState loop run, since the loop exits only on 1.
        payState.value = 0
    }
}
