/*
 * Wraps server calls made from view models. Each answer carries a code, a message and data, and
 * request turns it into a success callback or an error message in errorMsg.
 */
package com.wukangjie.baselib.base.viewmodel

import androidx.lifecycle.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class BaseResponse<T>(val code: Int, val msg: String?, val data: T)

open class BaseViewModel : ViewModel() {
    val errorMsg = MutableLiveData<String>()

    /** Runs [block]; [success] gets the data of a code-0 answer, else [error] runs after errorMsg. */
    fun <T> request(
        block: suspend () -> BaseResponse<T>,
        success: (T) -> Unit,
        error: () -> Unit = {}
    ) {
        viewModelScope.launch {
            val message = try {
                val response = block()
                if (response.code == 0) return@launch success(response.data)
                response.msg
            } catch (e: Exception) {
                // Rethrowing cancellation ends the coroutine quietly when the scope is cancelled,
                // instead of reporting it as an error.
                if (e is CancellationException) throw e
                e.message
            }
            errorMsg.value = message ?: "网络错误"
            error()
        }
    }
}
