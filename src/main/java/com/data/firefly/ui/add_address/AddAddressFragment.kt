/*
 * Shows a form for creating a new address or editing an existing one, and saves it through the
 * view model. When newInstance gets an existing entry, the fields and the area are filled from it.
 * Otherwise a single device location fix is requested after the location permission flow, to
 * prefill the area. The area can also be replaced from a picker screen whose result arrives in
 * onActivityResult. Each of these paths sets locationData, which the save button requires, and
 * when the view model reports a completed save an event is posted on the bus and the hosting
 * activity closes.
 */
package com.data.firefly.ui.add_address

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.RadioGroup
import com.data.firefly.R
import com.data.firefly.base.BaseFragment
import com.data.firefly.data.request.AddAddressRequestBean
import com.data.firefly.data.response.GetAddressListResponseBean
import com.data.firefly.ui.address_select.AddressSelectActivity
import com.data.firefly.ui.address_select.LocationData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.wukangjie.baselib.base.viewmodel.BaseViewModel
import com.wukangjie.baselib.ext.shortToast
import com.wukangjie.baselib.view.CustomTextView
import me.grantland.widget.AutofitTextView
import org.koin.androidx.viewmodel.ext.android.viewModel
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * The permissions annotation processor generates getLocationWithPermissionCheck and the
 * two-argument onRequestPermissionsResult used below from the annotated methods in this class.
 */
@RuntimePermissions
class AddAddressFragment : BaseFragment() {

    companion object {
        /**
         * Pass null to open the form for a new address. A non-null entry switches the screen into
         * edit mode, which both initView and the save button check.
         */
        fun newInstance(addressBean: GetAddressListResponseBean.ListBean?): AddAddressFragment {
            val addAddressFragment = AddAddressFragment()
            addAddressFragment.addressBean = addressBean
            return addAddressFragment
        }
    }

    /**
     * Set only by newInstance. Non-null means editing, and its id is sent with the update.
     */
    private var addressBean: GetAddressListResponseBean.ListBean? = null
    /**
     * The area for the address, taken from the stored entry, the one-shot location fix or the
     * picker. The save button refuses to submit while it is null.
     */
    private var locationData: LocationData? = null
    private val mViewModel: AddAddressViewModel by viewModel()

    override fun getViewModel(): BaseViewModel = mViewModel

    override fun getLayoutId(): Int = R.layout.fragment_add_address

    override fun initData() {
    }

    override fun initView() {
        // Request code 10010 opens the address picker; its result is handled in onActivityResult
        requireView().findViewById<AutofitTextView>(R.id.input_area_value).setOnClickListener {
            startActivityForResult(
                Intent(_mActivity, AddressSelectActivity::class.java),
                10010
            )
        }
        // Edit mode fills the form from the stored entry and skips the location lookup, so the
        // current position never replaces the stored area.
        if (addressBean != null) {
            requireView().findViewById<EditText>(R.id.input_people_value).setText(addressBean?.userName)
            requireView().findViewById<EditText>(R.id.input_phone_value).setText(addressBean?.userPhone)
            // A userSex of 1 selects man and 2 selects woman. Any other value leaves the group as
            // the layout set it.
            when (addressBean?.userSex) {
                1 -> {
                    requireView().findViewById<RadioGroup>(R.id.gender).check(R.id.gender_man)
                }
                2 -> {
                    requireView().findViewById<RadioGroup>(R.id.gender).check(R.id.gender_woman)
                }
            }

            // Rebuilding locationData from the entry lets an unchanged edit be saved without
            // opening the picker again.
            locationData = LocationData(
                addressBean!!.countyCode, addressBean!!.location, addressBean!!.latitude
                , addressBean!!.longitude, addressBean!!.description
            )
            requireView().findViewById<AutofitTextView>(R.id.input_area_value).text =
                addressBean!!.location
            requireView().findViewById<EditText>(R.id.input_address_value).setText(addressBean!!.address)
        } else {
            getLocationWithPermissionCheck()
        }

        // The checks run in order and stop at the first failure with a toast: name, phone, phone
        // length, area, then detail address.
        requireView().findViewById<CustomTextView>(R.id.address_save).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.input_people_value).text.isNullOrBlank()) {
                shortToast(
                    "请输入联系人姓名",
                    _mActivity
                )
                return@setOnClickListener
            }
            if (requireView().findViewById<EditText>(R.id.input_phone_value).text.isNullOrBlank()) {
                shortToast(
                    "请输入手机号码",
                    _mActivity
                )
                return@setOnClickListener
            }
            // Only the character count is tested, so a ten-digit "1380000000" is rejected and any
            // eleven-character entry passes this step.
            if (requireView().findViewById<EditText>(R.id.input_phone_value).text.length != 11) {
                shortToast(
                    "手机号码格式错误",
                    _mActivity
                )
                return@setOnClickListener
            }
            if (locationData == null) {
                shortToast(
                    "请选择服务地址",
                    _mActivity
                )
                return@setOnClickListener
            }
            if (requireView().findViewById<EditText>(R.id.input_address_value).text.isNullOrBlank()) {
                shortToast(
                    "请输入详细地址",
                    _mActivity
                )
                return@setOnClickListener
            }
            // The area fields come from locationData. The detail address, name and phone are read
            // from the edit texts at the moment of the click.
            val addAddressRequestBean = AddAddressRequestBean()
            addAddressRequestBean.location = locationData!!.address
            addAddressRequestBean.address =
                requireView().findViewById<EditText>(R.id.input_address_value).text.toString()
            addAddressRequestBean.countyCode = locationData!!.countyCode
            addAddressRequestBean.latitude = locationData!!.latitude
            addAddressRequestBean.longitude = locationData!!.longitude
            addAddressRequestBean.description = locationData!!.description
            addAddressRequestBean.userName =
                requireView().findViewById<EditText>(R.id.input_people_value).text.toString()
            addAddressRequestBean.userPhone =
                requireView().findViewById<EditText>(R.id.input_phone_value).text.toString()
            // Any selection other than the man button, including no selection, is sent as 2.
            addAddressRequestBean.userSex =
                if (requireView().findViewById<RadioGroup>(R.id.gender).checkedRadioButtonId == R.id.gender_man) 1 else 2
            // When an entry is being edited, its id is attached and updateAddress is called.
            // Otherwise a new address is added.
            if (addressBean != null) {
                addAddressRequestBean.id = addressBean!!.id
                mViewModel.updateAddress(addAddressRequestBean)

            } else {
                mViewModel.addAddress(addAddressRequestBean)

            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to the generated handler, which then runs getLocation or one of the
        // denial callbacks below.
        onRequestPermissionsResult(requestCode, grantResults)
    }


    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun getLocation() {
        val mTencentLocationManager =
            TencentLocationManager.getInstance(_mActivity)
        // Asks for one fresh fix and delivers it on the main looper, so the callback can update
        // views directly.
        mTencentLocationManager.requestSingleFreshLocation(
            null,
            object : TencentLocationListener {
                override fun onLocationChanged(
                    location: TencentLocation?,
                    errorCode: Int,
                    reason: String?
                ) {
                    // A null location leaves both locationData and the area field unchanged.
                    // errorCode and reason are not read.
                    if (location != null) {
                        locationData = LocationData(
                            location.getadCode(), location.name,
                            location.latitude.toString(),
                            location.longitude.toString(),
                            location.address
                        )
                        // The view may already be destroyed when the fix arrives, which is why
                        // safe calls are used here instead of requireView.
                        view?.findViewById<AutofitTextView>(R.id.input_area_value)?.text =
                            location.name
                    }
                }

                override fun onStatusUpdate(name: String?, status: Int, desc: String?) {}
            },
            Looper.getMainLooper()
        )
    }

    /**
     * Called before the system prompt when a rationale should be shown. It only shows a toast.
     */
    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showRationaleForLocation(request: PermissionRequest) {
        shortToast(
            "开启可以精准获取位置哦",
            _mActivity
        )
    }

    /**
     * Denial and never-ask-again show the same toast. In both cases the area stays empty until the
     * user picks one in the picker.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onLocationDenied() {
        shortToast(
            "无法精确获取地址",
            _mActivity
        )
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onLocationNeverAskAgain() {
        shortToast(
            "无法精确获取地址",
            _mActivity
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10011 is the result code the address picker returns with a selection
        if (requestCode == 10010 && resultCode == 10011) {
            // The picker's choice replaces any area that came from the stored entry or from the
            // location fix.
            locationData = data!!.getParcelableExtra<LocationData>("address_select_data")!!
            requireView().findViewById<AutofitTextView>(R.id.input_area_value).text =
                locationData!!.address
        }
    }

    override fun createObserver() {
        // The emitted value is not inspected. Each emission notifies listeners of the
        // add_address_state event and then closes the activity.
        mViewModel.addState.observe(this) {
            LiveEventBus.get<Boolean>("add_address_state").post(true)
            _mActivity.finish()
        }
    }
}
