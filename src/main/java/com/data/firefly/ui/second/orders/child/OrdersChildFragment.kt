/*
 * Shows the order list for the int passed as "value" and lets the user act on each row: accept,
 * grab, refund, mark arrived with photos, or complete. Row clicks call view-model methods, and
 * their results come back through the LiveData observers registered in createObserver. Most of
 * those observers call autoRefresh on the refresh layout, whose listener reloads the list. Two
 * fields link the steps: selPos keeps the last clicked row for later observers, and arriveIndex
 * picks which of the three photo slots the next uploaded image fills.
 */
package com.data.firefly.ui.second.orders.child

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.data.firefly.R
import com.data.firefly.base.BaseFragment
import com.data.firefly.ext.loadListData
import com.data.firefly.ui.custom_service.CustomServiceActivity
import com.data.firefly.utils.BitmapUtils
import com.data.firefly.utils.glide.GlideEngine
import com.data.firefly.view.ArriveView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.wukangjie.baselib.base.viewmodel.BaseViewModel
import com.wukangjie.baselib.ext.shortToast
import com.wukangjie.baselib.util.DensityUtils
import kotlinx.android.synthetic.main.fragment_orders_child.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions
import java.util.Timer

@RuntimePermissions
class OrdersChildFragment : BaseFragment() {

    override fun getLayoutId(): Int  =  R.layout.fragment_orders_child

    /**
     * Read from the arguments on every access, so the fragment must be created through newInstance
     * or given a "value" argument, otherwise requireArguments throws.
     */
    private val value get() = requireArguments().getInt("value")
    private val mViewModel: OrdersChildViewModel by viewModel()
    private lateinit var mAdapter: OrdersChildAdapter

    /**
     * The arrive dialog and its three photo slots are rebuilt on every arrive click; the
     * arriveState and imageState observers work on whichever instances were built last.
     */
    private lateinit var arriveDialog: MaterialDialog
    private lateinit var arriveOneView:ArriveView
    private lateinit var arriveTwoView:ArriveView
    private lateinit var arriveThreeView:ArriveView
    /**
     * Slot index 0, 1 or 2, set before the picker opens so the imageState observer knows where the
     * uploaded image belongs.
     */
    private var arriveIndex = 0
    /**
     * Stays -1 until the first row child click; the extraState and extraServiceState observers
     * read mAdapter.getItem(selPos), so they rely on a row having been clicked first.
     */
    private var selPos = -1

    companion object{
        fun newInstance(value:Int) = OrdersChildFragment().apply {
            arguments = bundleOf("value" to value)
        }
    }

    override fun initView() {
        // Each autoRefresh call in this class triggers this listener, so all list reloads go
        // through this one call.
        smart_refresh_layout.setOnRefreshListener {
            mViewModel.getOrderList(value, true)
        }

        recycler_view.layoutManager = LinearLayoutManager(_mActivity)
        mAdapter = OrdersChildAdapter()
        mAdapter.setEmptyView(R.layout.view_empty)
        // Only the ids registered here reach the child click listener; a click on an id without a
        // branch below only updates selPos.
        mAdapter.addChildClickViewIds(R.id.order_child_show_comment,
                R.id.order_child_grab,
                R.id.order_child_tel,
                R.id.order_child_msg,
                R.id.order_child_reason,
                R.id.order_child_refund,
                R.id.order_child_accept,
                R.id.order_child_arrive,
                R.id.order_child_completed,
        )
        mAdapter.setOnItemChildClickListener { _, view, position ->
            selPos = position
            val ordersChildBean = mAdapter.getItem(position)
            when(view.id){
                R.id.order_child_accept ->{
                    mViewModel.acceptOrderById(ordersChildBean.id)
                }
                R.id.order_child_arrive ->{
                    // A new dialog is built on each click and replaces the references kept in the
                    // fields.
                    arriveDialog = MaterialDialog(_mActivity).customView(R.layout.arrive_dialog,
                        noVerticalPadding = true,
                        dialogWrapContent = true
                    )

                    arriveOneView = arriveDialog.getCustomView().findViewById(R.id.arrive_dialog_one)
                    arriveTwoView = arriveDialog.getCustomView().findViewById(R.id.arrive_dialog_two)
                    arriveThreeView = arriveDialog.getCustomView().findViewById(R.id.arrive_dialog_three)

                    arriveOneView.setOnClickListener {
                        arriveIndex = 0
                        getPictureWithPermissionCheck()
                    }

                    arriveTwoView.setOnClickListener {
                        arriveIndex = 1
                        getPictureWithPermissionCheck()
                    }

                    arriveThreeView.setOnClickListener {
                        arriveIndex = 2
                        getPictureWithPermissionCheck()
                    }

                    // The third slot is the required one; the confirm check below tests only its
                    // url.
                    arriveThreeView.showMustText()
                    arriveDialog.getCustomView().findViewById<View>(R.id.arrive_dialog_sure).setOnClickListener {
                        // Slots one and two are optional, and only non-blank urls are sent; for
                        // example, with slots one and three filled, data is [url1, url3].
                        if(arriveThreeView.url.isNullOrBlank()){
                            shortToast("请至少上传一张照片",_mActivity)
                            return@setOnClickListener
                        }
                        val data = ArrayList<String>()
                        if(arriveOneView.url.isNotBlank()){data.add(arriveOneView.url)}
                        if(arriveTwoView.url.isNotBlank()){data.add(arriveTwoView.url)}
                        if(arriveThreeView.url.isNotBlank()){data.add(arriveThreeView.url)}
                        // The dialog stays open here; the arriveState observer dismisses it once
                        // the request answers.
                        mViewModel.arriveOrderById(ordersChildBean.id,data)
                    }
                    arriveDialog.show()
                }

                R.id.order_child_completed ->{
                    val dialog = MaterialDialog(_mActivity).customView(R.layout.complete_dialog,
                        noVerticalPadding = true
                    )
                    val serviceBtn = dialog.getCustomView().findViewById<TextView>(R.id.complete_service)
                    val sureBtn = dialog.getCustomView().findViewById<TextView>(R.id.complete_sure)
                    val tipView = dialog.getCustomView().findViewById<TextView>(R.id.complete_hint)

                    // A zero waitPayMoney completes the order directly; any other amount makes the
                    // confirm button request scan-pay parameters, which opens the QR dialog
                    // through payParamsState.
                    if (ordersChildBean.waitPayMoney == 0){
                        sureBtn.text = "确定完成"
                        tipView.text = "如额外增加服务费用请点击「附加服务」，用户付完附加服务费用后，即可点击「完成」服务。"
                    } else{
                        sureBtn.text = "线下收款"
                        tipView.text = "如额外增加服务费用请点击「附加服务」，用户付完附加服务费用后，即可点击「完成」服务线下收款为电话下单用户。"
                    }

                    serviceBtn.setOnClickListener {
                        // The extra-service details come back through extraServiceState, which
                        // opens the amount dialog for the row at selPos.
                        mViewModel.getExtraService(ordersChildBean.orderExtraServiceId)
                        dialog.dismiss()
                    }

                    sureBtn.setOnClickListener {
                        if (ordersChildBean.waitPayMoney == 0){
                            mViewModel.completeOrderById(ordersChildBean.id)
                            dialog.dismiss()
                        }else{
                            mViewModel.getScanPayParams(ordersChildBean.id)
                            dialog.dismiss()
                        }
                    }
                    dialog.show()
                }
                R.id.order_child_grab ->{
                    mViewModel.pickOrderById(ordersChildBean.id)
                }
                R.id.order_child_msg ->{
                    startActivity(Intent(_mActivity, CustomServiceActivity::class.java))
                }
                R.id.order_child_refund ->{
                    mViewModel.returnOrderById(ordersChildBean.id)
                }
            }

        }
        recycler_view.adapter = mAdapter
    }

    override fun initData() {
            // Starting with autoRefresh sends the first load through the same refresh listener as
            // pull-to-refresh.
            smart_refresh_layout.autoRefresh()
    }

    /**
     * Switches between the list and the offline view, depending on the flag the caller passes in.
     */
    fun updateState(isOnLine:Boolean){
        if(isOnLine){
            smart_refresh_layout.visibility = View.VISIBLE
            order_child_outline.visibility = View.GONE
        }
        else{
            smart_refresh_layout.visibility = View.GONE
            order_child_outline.visibility = View.VISIBLE
        }
    }

    override fun getViewModel(): BaseViewModel = mViewModel

    /**
     * Passes the result to the PermissionsDispatcher handler, so a grant lets
     * getPictureWithPermissionCheck go on to getPicture.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        onRequestPermissionsResult(requestCode, grantResults)

    /**
     * Meant to be reached through getPictureWithPermissionCheck, which runs it once the storage
     * permission is held.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun getPicture() {
        // Opens the gallery for one still image, with preview and a camera entry.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setMaxSelectNum(1)
            .setImageSpanCount(4)
            .isGif(false)
            .isEmptyResultReturn(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isPreviewImage(true)
            .isDisplayCamera(true)
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>) {
                    // Only the first picked item is used; its compressed file is uploaded, and the
                    // result returns through imageState into the slot given by arriveIndex.
                    if(result.isNotEmpty()){
                        mViewModel.uploadImage(BitmapUtils.compressImage(result[0]!!.realPath,40f))
                    }
                }

                override fun onCancel() {}
            })
    }

    override fun createObserver() {
        mViewModel.uiState.observe(this, {
            loadListData(mAdapter, it, smart_refresh_layout)
        })

        // Picking, accepting and returning an order each reload the list only when the result is
        // true.
        mViewModel.pickState.observe(this,{
            if(it){
                smart_refresh_layout.autoRefresh()
            }
        })

        mViewModel.acceptState.observe(this,{
            if(it){
                smart_refresh_layout.autoRefresh()
            }
        })

        mViewModel.returnState.observe(this,{
            if(it){
                smart_refresh_layout.autoRefresh()
            }
        })

        mViewModel.arriveState.observe(this,{
            // Dismissed on success and failure alike; the list reloads only on success.
            arriveDialog.dismiss()
            if(it){
                smart_refresh_layout.autoRefresh()
            }
        })

        mViewModel.imageState.observe(this,{
            // An arriveIndex outside 0..2 leaves every slot unchanged.
            when(arriveIndex){
                0 -> arriveOneView.loadImage(it)
                1 -> arriveTwoView.loadImage(it)
                2 -> arriveThreeView.loadImage(it)
            }
        })

        mViewModel.extraState.observe(this, {
            if(it){
                smart_refresh_layout.autoRefresh()
                // After the extra service is saved, pay parameters are requested at once for the
                // same row, so the QR dialog follows.
                mViewModel.getScanPayParams(mAdapter.getItem(selPos).id)
            }
        })

        mViewModel.extraServiceState.observe(this,{ bean ->
            val ordersChildBean = mAdapter.getItem(selPos)
            MaterialDialog(_mActivity).customView(R.layout.service_dialog,
                noVerticalPadding = true
            ).apply {
                val input = getCustomView().findViewById<EditText>(R.id.service_input)
                input.setText(bean.moneyLabel)
                getCustomView().findViewById<TextView>(R.id.service_sure).setOnClickListener {
                    // Empty or non-integer input, for example "12.5", gives null, so the dialog
                    // stays open and no request is sent.
                    val money = input.text.toString().toIntOrNull() ?: return@setOnClickListener
                    // A non-zero orderExtraServiceId updates the existing extra service; zero adds
                    // a new one to the order.
                    if(ordersChildBean.orderExtraServiceId != 0){
                        mViewModel.updateExtraService(ordersChildBean.orderExtraServiceId,money)
                    } else{
                        mViewModel.addExtraService(ordersChildBean.id,money)
                    }
                    dismiss()
                }
            }.show()
        })

        mViewModel.completeState.observe(this,{
            // Reloads whatever value arrives, unlike the other state observers, which check for
            // true first.
            smart_refresh_layout.autoRefresh()
        })

        mViewModel.payParamsState.observe(this,{ bean ->
            val materialDialog = MaterialDialog(_mActivity).customView(R.layout.code_dialog,
                scrollable = false,
                horizontalPadding = false,
                noVerticalPadding = false,
                dialogWrapContent = false
            )
            val imageView = materialDialog.getCustomView().findViewById<ImageView>(R.id.code_icon)
            // Builds a 150dp square QR image from codeUrl.
            val content = CodeUtils.createImage(bean.codeUrl, DensityUtils.dp2px(150),
                DensityUtils.dp2px(150), null)
            imageView.setImageBitmap(content)
            // The payment status is requested when the dialog appears, and its answer comes back
            // through payState.
            materialDialog.onShow {
                mViewModel.getScanPayState(bean.id)
            }
            materialDialog.onDismiss {
                // Closing the dialog, whether the user closes it or payment succeeds, clears the
                // stored pay data and cancels the shared timer.
                mViewModel.clearPayData()
                timer.cancel()
            }
            materialDialog.show()

            // The payState observer is replaced each time a QR dialog opens. The value 1 closes the
            // dialog and reloads the list.
            mViewModel.payState.removeObservers(this)
            mViewModel.payState.observe(this,{
                if (it == 1) {
                    materialDialog.dismiss()
                    smart_refresh_layout.autoRefresh()
                }
            })
        })
    }
    /**
     * Created on first access; the only use here is the cancel in the QR dialog's dismiss handler.
     */
    val timer by lazy { Timer() }
}
