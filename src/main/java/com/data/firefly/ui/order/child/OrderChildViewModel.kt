/*
 * Drives a customer's order list and the calls made from its rows: paging, pay parameters,
 * comments, picture upload and cancelling. Each call goes through request and posts its answer to
 * one LiveData. A failure leaves that LiveData untouched and shows only in errorMsg.
 */
package com.data.firefly.ui.order.child

import androidx.lifecycle.MutableLiveData
import com.data.firefly.data.request.AddCommentRequestBean
import com.data.firefly.data.response.*
import com.data.firefly.ext.ListViewModel
import com.data.firefly.http.ApiService
import com.data.firefly.http.uploadPart

class OrderChildViewModel(private val api: ApiService) : ListViewModel<OrderChildBean>() {
    val prePayState = MutableLiveData<PrePayBean>()
    val addCommentState = MutableLiveData<Boolean>()
    val commentState = MutableLiveData<CommentBean>()
    val picPath = MutableLiveData<String>()
    val cancelState = MutableLiveData<Boolean>()

    /**
     * status is passed through as is, so a null reaches orderList unchanged.
     */
    fun getData(isRefresh: Boolean, status: Int?) = loadPage(isRefresh) { api.orderList(it, status) }

    fun getAppPayParams(orderId: Int) = request({ api.appPayParams(orderId) }, { prePayState.value = it })

    fun addComment(bean: AddCommentRequestBean) = request({ api.addComment(bean) }, { addCommentState.value = true })

    fun getComment(id: Int) = request({ api.comment(id) }, { commentState.value = it })

    fun uploadImage(path: String) = request({ api.upload(uploadPart(path)) }, { picPath.value = it })

    fun cancelOrder(id: Int, reason: String) = request({ api.cancelOrder(id, reason) }, { cancelState.value = true })
}
