/*
 * Paged list loading: ListViewModel fetches a page and publishes a ListDataUiState, and
 * loadListData applies that state to an adapter and to its refresh and load-more controls.
 */
package com.data.firefly.ext

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.data.firefly.data.response.ListResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wukangjie.baselib.base.viewmodel.BaseResponse
import com.wukangjie.baselib.base.viewmodel.BaseViewModel

/** One page of a list; a page shorter than PAGE_SIZE is the last. */
class ListDataUiState<T>(val isSuccess: Boolean, val isRefresh: Boolean, val hasMore: Boolean, val listData: List<T>)

const val PAGE_SIZE = 10

open class ListViewModel<T> : BaseViewModel() {
    val uiState = MutableLiveData<ListDataUiState<T>>()
    /**
     * The next page to request. It starts at 1 and moves on only after a success, so a failed page
     * is requested again.
     */
    private var page = 1

    protected fun loadPage(isRefresh: Boolean, block: suspend (page: Int) -> BaseResponse<ListResponse<T>>) {
        if (isRefresh) page = 1
        request({ block(page) }, {
            // For example, 10 items on page 1 give hasMore true and move to page 2, while 7 items
            // give hasMore false.
            page++
            uiState.value = ListDataUiState(true, isRefresh, it.list.size >= PAGE_SIZE, it.list)
        }, { uiState.value = ListDataUiState(false, isRefresh, false, listOf()) })
    }
}

/** Sets a first page or appends a later one; load-more ends on the last. */
fun <T> loadListData(adapter: BaseQuickAdapter<T, *>, data: ListDataUiState<T>, refreshLayout: SmartRefreshLayout?) {
    refreshLayout?.finishRefresh()
    val loadMore = (adapter as? LoadMoreModule)?.let { adapter.loadMoreModule }
    // A failed load leaves the list as it is and marks load-more failed, if the adapter has
    // load-more.
    if (!data.isSuccess) return loadMore?.loadMoreFail() ?: Unit
    if (data.isRefresh) adapter.setList(data.listData) else adapter.addData(data.listData)
    if (data.hasMore) loadMore?.loadMoreComplete() else loadMore?.loadMoreEnd()
}
