/*
 * Shows one page-loaded list of orders for a given status and handles each row's actions: WeChat
 * payment, cancelling, writing a rated comment with uploaded pictures, viewing a posted comment,
 * showing the express number, and opening shop or goods detail. Row clicks call
 * OrderChildViewModel methods, and the results come back through LiveData observed in
 * createObserver, which fill the list, the dialogs or the payment request. The list reloads
 * through the refresh layout's autoRefresh on first load, after a comment is added, and when a
 * "cancel_order_state" bus event arrives. The comment and show dialogs are built once and reused,
 * so the comment dialog must have been opened before its picture and submit results arrive.
 */
package com.data.firefly.ui.order.child

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.data.firefly.R
import com.data.firefly.base.BaseFragment
import com.data.firefly.data.request.AddCommentRequestBean
import com.data.firefly.ext.loadListData
import com.data.firefly.ui.cancel_order.CancelOrderActivity
import com.data.firefly.ui.goods_detail.GoodsDetailActivity
import com.data.firefly.ui.shop_detail.ShopDetailActivity
import com.data.firefly.utils.BitmapUtils
import com.data.firefly.utils.WeChatUtils
import com.data.firefly.utils.glide.GlideEngine
import com.data.firefly.view.RatingView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelpay.PayReq
import com.wukangjie.baselib.base.viewmodel.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * PermissionsDispatcher generates getPictureWithPermissionCheck and the two-argument
 * onRequestPermissionsResult helper from the annotated getPicture below.
 */
@RuntimePermissions
class OrderChildFragment : BaseFragment() {


    companion object {
        /**
         * The status is kept in the arguments and passed unchanged to every getData call. Null is
         * forwarded as null.
         */
        fun newInstance(status: Int?): OrderChildFragment {
            val f = OrderChildFragment()
            f.arguments = bundleOf("status" to status)
            return f
        }
    }

    /**
     * Read from the arguments on every access; a missing key or a non-Int value yields null, which
     * is then passed on to getData.
     */
    private val status get() = arguments?.get("status") as Int?
    private lateinit var mAdapter: OrderChildAdapter
    private val mViewModel: OrderChildViewModel by viewModel()

    private lateinit var commentAdapter: CommentIconAdapter

    private lateinit var commentDialog: MaterialDialog

    /**
     * The show dialog, like the comment dialog, is created lazily on first use and then kept for
     * the fragment's lifetime.
     */
    private lateinit var showDialog:MaterialDialog


    override fun initView() {
        view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
            ?.setOnRefreshListener {
                // Pull-to-refresh passes true to getData, while load-more below passes false; both
                // use the same status.
                mViewModel.getData(true, status)
            }
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager =
            LinearLayoutManager(_mActivity)
        mAdapter = OrderChildAdapter()
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            mViewModel.getData(false, status)
        }
        mAdapter.addChildClickViewIds(
            R.id.order_child_pay,
            R.id.order_child_cancel,
            R.id.order_child_msg,
            R.id.order_child_tel,
            R.id.order_child_comment,
            R.id.order_child_show_comment,
            R.id.order_child_logistics,
            R.id.order_child_item
        )
        // Only the ids registered above reach this listener, and an id without a branch does
        // nothing.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.order_child_pay -> {
                    val item = mAdapter.getItem(position)
                    // Payment uses the orderId of the first order item; the prepay parameters
                    // arrive later through prePayState.
                    mViewModel.getAppPayParams(item.orderItemList[0].orderId)
                }
                R.id.order_child_cancel -> {
                    val intent = Intent(_mActivity, CancelOrderActivity::class.java)
                    intent.putExtra("cancel_order_id", mAdapter.getItem(position).id)
                    startActivity(intent)
                }
                R.id.order_child_comment -> {
                    val item = mAdapter.getItem(position)
                    createCommentDialog()
                    val commentRv = commentDialog.getCustomView().findViewById<RatingView>(R.id.comment_star)
                    val commentEd = commentDialog.getCustomView().findViewById<EditText>(R.id.comment_edit)
                    val commentPic = commentDialog.getCustomView().findViewById<RecyclerView>(R.id.recycler_view)
                    val commentSubmit = commentDialog.getCustomView().findViewById<TextView>(R.id.comment_bottom)

                    // A fresh adapter is made each time the dialog opens, so pictures from an
                    // earlier opening are not carried over.
                    commentAdapter = CommentIconAdapter()
                    commentPic.layoutManager = GridLayoutManager(_mActivity,4)
                    commentPic.adapter = commentAdapter
                    // The empty string is a placeholder that stays last and acts as the "add
                    // picture" tile, because uploaded paths are inserted at index 0.
                    commentAdapter.addData("")

                    commentAdapter.setOnItemClickListener { adapter, view, position ->
                            if (position == commentAdapter.data.size - 1){
                                getPictureWithPermissionCheck()
                            }
                    }
                    // The listener is replaced on each opening, so it always captures the row item
                    // that opened the dialog.
                    commentSubmit.setOnClickListener {
                        // Blank text sends nothing. Otherwise the placeholder is dropped: for [p2,
                        // p1, ""], subList(0, 2) sends [p2, p1] along with the current star level.
                        if (!commentEd.text.toString().isNullOrBlank()){
                            mViewModel.addComment(
                                AddCommentRequestBean(
                                    item.id,
                                    commentEd.text.toString(),
                                    commentAdapter.data.subList(0,commentAdapter.data.size - 1)
                                        .toList(),
                                    commentRv.mCurLevel
                                )
                            )
                        }
                    }
                    commentDialog.show()
                }
                R.id.order_child_show_comment -> {
                    val item = mAdapter.getItem(position)
                    // The comment is fetched by the row's orderCommentId, and commentState then
                    // fills and shows the read-only dialog.
                    mViewModel.getComment(item.orderCommentId)
                }
                R.id.order_child_logistics -> {
                    val item = mAdapter.getItem(position)
                    // Shows only the first order item's express number, with a confirm button
                    // whose handler is empty.
                    MaterialDialog(_mActivity).message(text = item.orderItemList[0].expressNo).positiveButton(text = "确定").positiveButton {

                    }.show()

                }
                R.id.order_child_item -> {
                    // objectKey chooses the target: "store_item" opens the shop of the first order
                    // item and is skipped when that list is empty, "item" opens the row's goods,
                    // and any other key is ignored.
                    when (mAdapter.getItem(position).objectKey) {
                        "store_item" -> {
                            mAdapter.getItem(position).orderItemList.getOrNull(0)?.let {
                                val intent = Intent(context, ShopDetailActivity::class.java)
                                intent.putExtra("store_id", it.objectX.id)
                                startActivity(intent)
                            }
                        }
                        "item" -> {
                            GoodsDetailActivity.toActivity(
                                _mActivity,
                                mAdapter.getItem(position).objectX.id
                            )
                        }
                    }
                }
            }
        }
        // The adapter is attached only after all of its listeners are set.
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = mAdapter

    }

    private fun createShowDialog(){
        // The isInitialized check makes repeated calls reuse the first dialog instead of inflating
        // a new layout.
        if (!this::showDialog.isInitialized) {
            showDialog = MaterialDialog(_mActivity).customView(
                viewRes = R.layout.show_comment_dialog,
                noVerticalPadding = true,
                dialogWrapContent = true
            )
        }
    }

    private fun createCommentDialog(){
        if (!this::commentDialog.isInitialized) {
            commentDialog = MaterialDialog(_mActivity).customView(
                viewRes = R.layout.order_comment_dialog,
                noVerticalPadding = true,
                dialogWrapContent = true
            )
        }
    }
    override fun initData() {
        // autoRefresh fires the refresh listener set in initView, so the first load goes through
        // getData(true, status).
        view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
            ?.autoRefresh()
    }

    /**
     * Hands the grant results to the generated helper, which runs getPicture only when the
     * permissions were granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        onRequestPermissionsResult(requestCode, grantResults)

    @NeedsPermission(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * The picker allows one image with a camera tile, and an empty selection does not call
     * onResult.
     */
    fun getPicture() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setMaxSelectNum(1)
            .setImageSpanCount(4)
            .isEmptyResultReturn(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isPreviewImage(true)
            .isDisplayCamera(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    if (result.isNotEmpty()){
                        // The first picked image's real path is compressed with 40f passed to
                        // BitmapUtils and then uploaded; the uploaded path comes back through
                        // picPath.
                        mViewModel.uploadImage(
                            BitmapUtils.compressImage(
                            result[0].realPath,40f)
                        )
                    }

                }
                override fun onCancel() {
                    // 取消
                }
            })
    }
    override fun getViewModel(): BaseViewModel {
        return mViewModel
    }

    override fun createObserver() {
        mViewModel.uiState.observe(this) { data ->
            loadListData(mAdapter, data, view?.findViewById(R.id.smart_refresh_layout))
        }

        mViewModel.picPath.observe(this){
            // Inserting at index 0 keeps the placeholder last. This relies on commentAdapter
            // having been set by opening the comment dialog.
            commentAdapter.addData(0,it)
        }

        mViewModel.addCommentState.observe(this){
            // After a comment is added, the list reloads so the row can reflect the new state, and
            // the dialog closes.
            view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                ?.autoRefresh()
            commentDialog.dismiss()
        }

        mViewModel.commentState.observe(this){
            createShowDialog()
            val commentRv = showDialog.getCustomView().findViewById<RatingView>(R.id.comment_star)
            val commentTime = showDialog.getCustomView().findViewById<TextView>(R.id.comment_time)
            val commentContent = showDialog.getCustomView().findViewById<TextView>(R.id.comment_content)
            val commentPic = showDialog.getCustomView().findViewById<RecyclerView>(R.id.comment_rv)
            // A new picture adapter with three columns is attached each time, replacing the
            // previous comment's pictures.
            val showCommentAdapter = ShowCommentAdapter()
            commentPic.layoutManager = GridLayoutManager(_mActivity,3)
            commentPic.adapter = showCommentAdapter

            commentRv.mCurLevel = it.score
            // Redraws the rating view after its level is set directly.
            commentRv.postInvalidate()
            commentTime.text = it.createTimeLabel
            commentContent.text = it.content
            showCommentAdapter.setList(it.coverUrls)
            showDialog.show()
        }


        mViewModel.prePayState.observe(this) {
             // Copies the server prepay fields one by one into the WeChat SDK PayReq. mView!!
             // throws if the fragment's view is gone when the result arrives.
             val req = PayReq()
            req.appId = it.appId
            req.timeStamp = it.timeStamp
            req.nonceStr = it.nonceStr
            req.prepayId = it.prepayId
            req.sign = it.sign
            req.packageValue = it.packageValue
            req.partnerId = it.partnerId
            WeChatUtils.getWechatUtils().payToWeChat(mView!!.context, req)
        }

        // The cancel screen posts this event, and any value received reloads the list.
        LiveEventBus.get("cancel_order_state",Boolean::class.java)
            .observe(this){
                view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                    ?.autoRefresh()
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_child
    }


}
