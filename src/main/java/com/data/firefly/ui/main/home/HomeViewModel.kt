/*
 * Loads home data in three independent requests, each filling its own LiveData: the top
 * categories, the categories with items for a city code, and the banner adverts. AllFragment uses
 * the first two.
 */
package com.data.firefly.ui.main.home

import androidx.lifecycle.MutableLiveData
import com.data.firefly.data.response.*
import com.data.firefly.http.ApiService
import com.wukangjie.baselib.base.viewmodel.BaseViewModel

class HomeViewModel(private val api: ApiService) : BaseViewModel() {
    val topCategoryState = MutableLiveData<ListResponse<CategoryBean>>()
    val categoryState = MutableLiveData<ListResponse<CategoryBean>>()
    val bannerState = MutableLiveData<List<AdvertBean>>()

    fun getData() = request({ api.topCategory() }, { topCategoryState.value = it })

    fun getAllData(cityCode: String) = request({ api.allCategory(cityCode) }, { categoryState.value = it })

    fun getBannerData() = request({ api.adverts() }, { bannerState.value = it })
}
