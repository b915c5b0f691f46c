/*
 * Category screen with the top categories on the left and the chosen one's items on the right,
 * both from its own HomeViewModel. The two requests can return in any order, so select runs after
 * each one and uses whatever data has arrived.
 */
package com.data.firefly.ui.main.all

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.data.firefly.R
import com.data.firefly.base.BaseFragment
import com.data.firefly.data.SpSetting
import com.data.firefly.ui.goods_detail.GoodsDetailActivity
import com.data.firefly.ui.main.home.HomeTagAdapter
import com.data.firefly.ui.main.home.HomeViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AllFragment : BaseFragment() {
    private val mViewModel: HomeViewModel by viewModel()
    private val tagAdapter = HomeTagAdapter()
    private val rightAdapter = AllRightAdapter(isHome = false)
    /**
     * Kept while data loads, so a choice made before loading still applies.
     */
    private var selected = 0

    override fun getLayoutId() = R.layout.fragment_all
    override fun getViewModel() = mViewModel

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.all_left_rv).also {
            it.layoutManager = LinearLayoutManager(_mActivity)
            it.adapter = tagAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.all_right_rv).also {
            it.layoutManager = LinearLayoutManager(_mActivity)
            it.adapter = rightAdapter
        }
        tagAdapter.setOnItemClickListener { _, _, position -> select(position) }
        rightAdapter.setOnItemClickListener { _, _, position ->
            GoodsDetailActivity.toActivity(_mActivity, rightAdapter.getItem(position).id)
        }
    }

    override fun initData() {
        mViewModel.getData()
        // Items are fetched for the city code that is saved when initData runs.
        mViewModel.getAllData(SpSetting.cityCode)
    }

    override fun createObserver() {
        mViewModel.topCategoryState.observe(this) {
            tagAdapter.setList(it.list)
            select(selected)
        }
        // Reapplies the choice once the items arrive, in case the tags came first.
        mViewModel.categoryState.observe(this) { select(selected) }
    }

    /** Selects the top category at [index]; kept until the categories have loaded. */
    fun select(index: Int) {
        selected = index
        // Before the tags load, only the index is stored.
        val tag = tagAdapter.data.getOrNull(index) ?: return
        view?.findViewById<TextView>(R.id.all_title)?.text = tag.name
        // Items come from the city category whose id matches the tag's id. No match or no data
        // gives null, which leaves the right list empty.
        rightAdapter.setList(mViewModel.categoryState.value?.list?.find { it.id == tag.id }?.items)
    }
}
