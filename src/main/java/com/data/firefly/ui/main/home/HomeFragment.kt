/*
 * Drives the home tab: a city selector, a five-icon shortcut grid, a horizontally scrolling
 * category tag list with its own scroll indicator, a promotional banner and per-category product
 * sections. initView wires the views and click handlers, initData (also run on pull-to-refresh)
 * asks HomeViewModel for data, and createObserver renders the observed results into the tag
 * adapter, the banner and the bottom container. The shared city value feeds both the category
 * request and the weather lookup, and it changes when CityPickerActivity returns under request
 * code 10005. Location permission goes through the generated PermissionsDispatcher helpers and
 * leads to a single Tencent location fix that may suggest switching city.
 */
package com.data.firefly.ui.main.home

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.data.firefly.R
import com.data.firefly.base.BaseFragment
import com.data.firefly.data.SpSetting
import com.data.firefly.data.response.AdvertBean
import com.data.firefly.data.response.IconNameBean
import com.data.firefly.ui.city_picker.CityPickerActivity
import com.data.firefly.ui.city_picker.model.City
import com.data.firefly.ui.driver.DriverActivity
import com.data.firefly.ui.engineer_apply.EngineerApplyActivity
import com.data.firefly.ui.goods_detail.GoodsDetailActivity
import com.data.firefly.ui.login.PhoneLoginActivity
import com.data.firefly.ui.main.MainActivity
import com.data.firefly.ui.main.all.AllRightAdapter
import com.data.firefly.ui.mine_coupon.MineCouponActivity
import com.data.firefly.ui.search.SearchActivity
import com.data.firefly.ui.shop_detail.ShopDetailActivity
import com.data.firefly.ui.web.WebViewActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.qweather.sdk.view.QWeather
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.wukangjie.baselib.base.viewmodel.BaseViewModel
import com.wukangjie.baselib.ext.shortToast
import com.wukangjie.baselib.util.DensityUtils
import com.wukangjie.baselib.view.CustomTextView
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator

import java.util.ArrayList
import java.util.concurrent.Executors

import me.jessyan.autosize.utils.ScreenUtils

import org.koin.androidx.viewmodel.ext.android.viewModel

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import permissions.dispatcher.RuntimePermissions

/**
 * This annotation makes PermissionsDispatcher generate getLocationWithPermissionCheck and
 * onRequestPermissionsResult(requestCode, grantResults), used by the city click and by
 * onRequestPermissionsResult.
 */
@RuntimePermissions
class HomeFragment : BaseFragment() {
    /**
     * Assigned only in initLocation; as a lateinit property it throws if read before a location
     * request has been started.
     */
    private lateinit var mLocationManager: TencentLocationManager
    private val mViewModel: HomeViewModel by viewModel()

    /**
     * Holds the explanation popup built in the city click handler. It is dismissed once the
     * permission is granted or denied, and the grant path checks isInitialized before dismissing
     * it.
     */
    private lateinit var permissionPop: BasePopupView
    private val homeHeaderAdapter = HomeHeaderAdapter()
    /**
     * Its data is also read by the header shortcuts and the category more buttons to turn a tag id
     * into a tab index, so those lookups find nothing until the tag list has loaded.
     */
    private val homeTagAdapter = HomeTagAdapter()

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }


    /**
     * Starts from the city name and code stored in SpSetting. onActivityResult replaces it and
     * writes the new values back, so the choice survives a restart; initData and getWeather both
     * read it.
     */
    var city = City(SpSetting.cityName, "", SpSetting.cityCode)
    override fun initView() {
        initHeaderView()
        initTagView()
        requireView().findViewById<CustomTextView>(R.id.home_search_city_name).setText(city.name)
        requireView().findViewById<CustomTextView>(R.id.home_search_city_name).setOnClickListener {
            // The popup path runs only when coarse location is not granted and no rationale is due.
            // In every other case the city picker opens directly.
            isShowPop =
                !PermissionUtils.hasSelfPermissions(
                    _mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) &&
                        !PermissionUtils.shouldShowRequestPermissionRationale(
                            _mActivity,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
            if (isShowPop) {
                permissionPop =
                    XPopup.Builder(context)
                        .hasShadowBg(true)
                        .hasBlurBg(true)
                        .isDestroyOnDismiss(true)
                        .isCenterHorizontal(true)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true)
                        .autoDismiss(true)
                        .offsetY(150)
                        .animationDuration(20)
                        .popupAnimation(PopupAnimation.NoAnimation)
                        .popupWidth(ScreenUtils.getScreenSize(_mActivity)[0] - DensityUtils.dp2px(28))
                        .asCustom(PermissionPop(_mActivity))
                        .show()
                // Shows the explanation popup first, then requests the permission through the
                // generated dispatcher. On grant, getLocation runs and the popup is dismissed; on
                // denial, the city picker opens.
                getLocationWithPermissionCheck()
            } else {
                // Request code 10005 is matched in onActivityResult together with result code
                // 10004.
                startActivityForResult(
                    Intent(_mActivity, CityPickerActivity::class.java),
                    10005
                )
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.home_header_phone).setOnClickListener {
            startActivity(
                Intent(Intent.ACTION_DIAL, Uri.parse("tel: 10000000000"))
            )
        }
        // SearchActivity is told to search shops through the search_type extra.
        requireView().findViewById<LinearLayout>(R.id.home_search_search).setOnClickListener {
            val intent = Intent(_mActivity, SearchActivity::class.java)
            intent.putExtra("search_type", "search_shop")
            startActivity(intent)
        }
        // Pull-to-refresh reloads all three data sets. The spinner is stopped only in the category
        // observer, when the category list arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setOnRefreshListener {
            initData()
        }
    }

    private fun initTagView() {
        // Two rows scrolled horizontally, so the tags fill columns of two.
        requireView().findViewById<RecyclerView>(R.id.home_tag_rv).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
        // The list position goes straight to showTab as the second argument, the same kind of
        // index that the header and more-button lookups compute from tag ids.
        homeTagAdapter.setOnItemClickListener { adapter, view, position ->
            (_mActivity as MainActivity).showTab(1, position)
        }
        requireView().findViewById<RecyclerView>(R.id.home_tag_rv).adapter = homeTagAdapter
        requireView().findViewById<RecyclerView>(R.id.home_tag_rv).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Sizes and moves main_line as a scrollbar inside parent_layout: width is parent width
            // times visible extent over total range, and translation is free space times offset
            // over scrollable distance. Example: parent 300, extent 600 and range 1200 give a
            // width of 150; with offset 300 the line moves 150 × 300/600 = 75 px. coerceAtLeast(1)
            // keeps both divisions from dividing by zero when the range is 0 or equals the extent.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val horizontalScrollExtent = recyclerView.computeHorizontalScrollExtent()
                val horizontalScrollRange = recyclerView.computeHorizontalScrollRange()
                val horizontalScrollOffset = recyclerView.computeHorizontalScrollOffset()
                requireView().findViewById<View>(R.id.main_line).run {
                    layoutParams.width =
                        requireView().findViewById<RelativeLayout>(R.id.parent_layout).width * horizontalScrollExtent / horizontalScrollRange.coerceAtLeast(1)
                    postInvalidate()
                }
                val maxTranslation =
                    requireView().findViewById<RelativeLayout>(R.id.parent_layout).width - requireView().findViewById<View>(
                        R.id.main_line
                    ).width
                requireView().findViewById<View>(R.id.main_line).translationX =
                    maxTranslation * (horizontalScrollOffset.toFloat() / (horizontalScrollRange - horizontalScrollExtent).coerceAtLeast(1))

            }
        })
    }

    private fun initHeaderView() {
        // Five fixed shortcut entries. Their order sets the position numbers handled in the click
        // listener below, and the five-column grid at the end puts them in one row.
        val data = ArrayList<IconNameBean>()
        data.add(IconNameBean("代驾", R.drawable.ic_driver))
        data.add(IconNameBean("安装", R.mipmap.ic_install))
        data.add(IconNameBean("维修", R.mipmap.ic_repair))
        data.add(IconNameBean("年检", R.drawable.ic_year_check))
        data.add(IconNameBean("搬家", R.drawable.ic_move_house))

        homeHeaderAdapter.setList(data)

        homeHeaderAdapter.setOnItemClickListener { adapter, view, position ->
            if (_mActivity is MainActivity) {
                // Position 0 needs a logged-in user (SpSetting.userId non-zero) and otherwise
                // opens the phone login screen. Positions 1 to 4 each look for tag entries with a
                // fixed id and show tab 1 at that entry's index. These loops do not break, so
                // every matching entry calls showTab, and nothing happens if the tags are not
                // loaded yet.
                when (position) {
                    0 -> {
                        if (SpSetting.userId != 0) {
                            startActivity(Intent(_mActivity, DriverActivity::class.java))
                        } else {
                            startActivity(Intent(_mActivity, PhoneLoginActivity::class.java))

                        }
                    }
                    1 -> {
                        for ((index, item) in homeTagAdapter.data.withIndex()) {
                            if (item.id == 8) {
                                (_mActivity as MainActivity).showTab(1, index)
                            }
                        }
                    }
                    2 -> {
                        for ((index, item) in homeTagAdapter.data.withIndex()) {
                            if (item.id == 10) {
                                (_mActivity as MainActivity).showTab(1, index)
                            }
                        }
                    }
                    3 -> {
                        for ((index, item) in homeTagAdapter.data.withIndex()) {
                            if (item.id == 12) {
                                (_mActivity as MainActivity).showTab(1, index)
                            }
                        }
                    }
                    4 -> {
                        for ((index, item) in homeTagAdapter.data.withIndex()) {
                            if (item.id == 17) {
                                (_mActivity as MainActivity).showTab(1, index)
                            }
                        }
                    }
                }

            }
        }
        requireView().findViewById<RecyclerView>(R.id.home_header_content).layoutManager =
            GridLayoutManager(_mActivity, 5)
        requireView().findViewById<RecyclerView>(R.id.home_header_content).adapter = homeHeaderAdapter
    }

    /**
     * Fires three independent requests whose results reach the screen through the LiveData
     * observed in createObserver; only the category request uses the current city code.
     */
    override fun initData() {
        mViewModel.getData()
        mViewModel.getAllData(city.code)
        mViewModel.getBannerData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a picker result with code 10004 is accepted. The city is assigned first because
        // getAllData, the SpSetting writes and getWeather all read it. The extra is read with !!,
        // so this result code must always come with a city_data extra.
        if (requestCode == 10005 && resultCode == 10004) {
            city = data!!.getSerializableExtra("city_data") as City
            requireView().findViewById<CustomTextView>(R.id.home_search_city_name).setText(city.name)
            mViewModel.getAllData(city.code)
            SpSetting.cityCode = city.code
            SpSetting.cityName = city.name
            getWeather()
        }
    }

    override fun onResume() {
        super.onResume()
        // Weather is looked up on every resume, not only on a city change, using whatever city is
        // current.
        getWeather()
    }

    //需要权限
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun getLocation() {
        // Runs when the generated dispatcher finds the permission granted, either at once or after
        // the user accepts.
        checkAccessCoarseLocation()
    }

    //拒绝权限
    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun onLocationDenied() {
        shortToast("无法精确获取地址", _mActivity)
        // Dismisses the explanation popup that the click handler set just before requesting, then
        // falls back to a manual choice in the city picker under the same request code.
        permissionPop.dismiss()
        startActivityForResult(Intent(_mActivity, CityPickerActivity::class.java), 10005)
    }

    //提示权限说明
    @OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showRationaleForLocation(request: PermissionRequest) {
        shortToast("开启定位可以精准获取位置哦", _mActivity)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated function
        onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    /**
     * 关闭权限说明弹窗并开始定位
     */
    private fun checkAccessCoarseLocation() {
        // The lateinit popup is only set on the click path, so this check avoids an exception if
        // this method runs without it.
        if (::permissionPop.isInitialized) {
            permissionPop.dismiss()
        }
        initLocation()
    }

    /**
     * Recomputed on every city click; the starting value is never read before that assignment.
     */
    private var isShowPop = true

    /**
     * 初始化定位设置
     */
    fun initLocation() {


        // Requests a single fresh fix with no custom request object. Callbacks arrive on the main
        // looper passed as the last argument, so the popup code below can touch views directly.
        mLocationManager = TencentLocationManager
            .getInstance(_mActivity)

        //创建一次性定位请求
        mLocationManager.requestSingleFreshLocation(
            null,
            object : TencentLocationListener {
                override fun onLocationChanged(
                    location: TencentLocation?,
                    error: Int,
                    reason: String?
                ) {

                    // Nothing happens when the fix or its city is null, or when the located city
                    // already contains the current city name. Otherwise the suggested City takes
                    // the located name cut before the first occurrence of the given character (the
                    // whole name if it is absent) plus the located city code.
                    if (location != null) {
                        location.city?.let {
                            if (!location.city.contains(city.name)) {
                                val popup = CityPopup(
                                    _mActivity,
                                    City(
                                        location.city?.substringBefore("市"),
                                        "",
                                        location.cityCode
                                    )
                                )
                                popup.setOnChangeClick(ChangeCityClickListener(this@HomeFragment))
                                val v = XPopup.Builder(this@HomeFragment.context)
                                    .hasShadowBg(false)
                                    .hasBlurBg(false)
                                    .isDestroyOnDismiss(true)
                                    .isCenterHorizontal(true)
                                    .offsetY(240)
                                    .autoDismiss(true)
                                    .popupWidth(ScreenUtils.getScreenSize(_mActivity)[0] - DensityUtils.dp2px(28))
                                    .asCustom(popup)
                                    .show()
                                // The suggestion closes itself after 5 × 1000 ms = 5 seconds even
                                // if the user does nothing.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    v.dismiss()
                                }, 5 * 1000)

                            }
                        }
                    }


                }

                override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
                    //位置状态发生变化
                    Log.e("aaaaaaaa", name.toString() + "2222")
                }
            },
            Looper.getMainLooper()
        )


    }

    override fun getViewModel(): BaseViewModel {
        return mViewModel
    }

    override fun createObserver() {
        // Replaces the whole tag list, which also updates the id-to-index lookups used by the
        // header shortcuts and the more buttons.
        mViewModel.topCategoryState.observe(this) {
            homeTagAdapter.setList(it.list)
        }
        mViewModel.bannerState.observe(this) { advert ->
            requireView().findViewById<Banner<AdvertBean, AdvertBannerAdapter>>(R.id.banner).isVisible = !advert.isNullOrEmpty()
            requireView().findViewById<Banner<AdvertBean, AdvertBannerAdapter>>(R.id.banner).setAdapter(AdvertBannerAdapter(advert))
            // Clicks dispatch on the advert type. item and store_item need an integer in value,
            // parsed with toInt; url passes value unchanged to the web view; page picks a screen
            // by name, and apply_for_entry and pick_coupon send logged-out users (userId 0) to
            // login first. Any other type or page name does nothing.
            requireView().findViewById<Banner<AdvertBean, AdvertBannerAdapter>>(R.id.banner).addBannerLifecycleObserver(this)
                .setIndicator(RoundLinesIndicator(_mActivity))
                .setOnBannerListener { data, position ->
                    when (advert[position].type) {
                        "item" -> GoodsDetailActivity.toActivity(_mActivity, advert[position].value.toInt())
                        "url" -> WebViewActivity.toActivity(_mActivity, advert[position].value)
                        "store_item" -> startActivity(Intent(_mActivity, ShopDetailActivity::class.java).also {
                            it.putExtra("store_id", advert[position].value.toInt())
                        })
                        "page" -> {
                            when (advert[position].value) {
                                "apply_for_entry" -> {
                                    if (SpSetting.userId == 0) {
                                        PhoneLoginActivity.toActivity(_mActivity)
                                    } else {
                                        startActivity(
                                            Intent(
                                                _mActivity,
                                                EngineerApplyActivity::class.java
                                            )
                                        )
                                    }
                                }
                                "pick_coupon" -> {
                                    if (SpSetting.userId == 0) {
                                        PhoneLoginActivity.toActivity(_mActivity)
                                    } else {
                                        startActivity(
                                            Intent(
                                                _mActivity,
                                                MineCouponActivity::class.java
                                            ).also { it.putExtra("mine_coupon_pos", 3) }
                                        )
                                    }
                                }
                            }

                        }
                    }

                }
        }
        mViewModel.categoryState.observe(this) {
            // The container is cleared first, so each emission rebuilds the sections instead of
            // appending to them; an empty list shows the home_empty layout instead.
            requireView().findViewById<LinearLayout>(R.id.home_bottom).removeAllViews()
            if (it.list.isEmpty()) {
                val inflate =
                    LayoutInflater.from(_mActivity).inflate(R.layout.home_empty, null)
                requireView().findViewById<LinearLayout>(R.id.home_bottom).addView(inflate)
            } else {
                it.list.forEach { allCategoryItem ->
                    val inflate =
                        LayoutInflater.from(_mActivity).inflate(R.layout.home_child_view, null)

                    val title = inflate.findViewById<TextView>(R.id.home_child_title)
                    val rv = inflate.findViewById<RecyclerView>(R.id.home_child_rv)
                    val more = inflate.findViewById<TextView>(R.id.home_child_more)
                    val allRightAdapter = AllRightAdapter(isHome = true)
                    allRightAdapter.setOnItemClickListener { adapter, view, position ->
                        GoodsDetailActivity.toActivity(_mActivity, allRightAdapter.getItem(position).id)
                    }
                    // A section shows at most eight products. Example: 12 items show the first 8
                    // plus the more button, while exactly 8 show all of them with the button
                    // hidden. More jumps to the first tag whose id equals the category id and does
                    // nothing if none matches.
                    if (allCategoryItem.items.size > 8) {
                        allRightAdapter.setList(allCategoryItem.items.subList(0, 8))
                        more.isVisible = true
                        more.setOnClickListener {
                            for ((index, item) in homeTagAdapter.data.withIndex()) {
                                if (item.id == allCategoryItem.id) {
                                    (_mActivity as MainActivity).showTab(1, index)
                                    break
                                }
                            }

                        }
                    } else {
                        more.isVisible = false
                        allRightAdapter.setList(allCategoryItem.items)
                    }
                    title.text = allCategoryItem.name
                    // Four columns, so a full section of eight items fills two rows.
                    rv.layoutManager = GridLayoutManager(_mActivity, 4)
                    rv.adapter = allRightAdapter

                    requireView().findViewById<LinearLayout>(R.id.home_bottom).addView(inflate)
                }
            }
            // Ends the pull-to-refresh spinner in both branches, once the category sections have
            // been rebuilt.
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishRefresh()
        }
    }

    private fun getWeather() {
        // Each call creates a new single-thread executor that runs the city lookup off the calling
        // thread. Calling shutdown right after execute still lets the submitted task finish, then
        // the thread ends, so each call leaves no idle thread behind. The result goes to a
        // GeoCityLookupListener built with this fragment.
        val singleThreadExecutor = Executors.newSingleThreadExecutor()
        singleThreadExecutor.execute {
            QWeather.getGeoCityLookup(
                _mActivity,
                city.name,
                GeoCityLookupListener(this)
            )
        }
        singleThreadExecutor.shutdown()
    }


    override fun getLayoutId(): Int = R.layout.fragment_home

}
