/*
 * Shows a form for posting a feed entry made of typed text, one category picked from server
 * options and any number of uploaded pictures. initView stores the type key in the request, asks
 * the view model for options and sets up a five-column picture grid. Each picked image goes
 * through permission check, gallery, compression and upload, and the returned path is inserted
 * into the grid. Submitting copies the text and uploaded paths into the shared request bean; a
 * success notice broadcasts an event and closes the host activity.
 */
package com.data.firefly.ui.add_feed

import android.Manifest
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.GridLayoutManager
import com.data.firefly.R
import com.data.firefly.base.BaseFragment
import com.data.firefly.data.request.AddFeedRequestBean
import com.data.firefly.utils.BitmapUtils
import com.data.firefly.utils.glide.GlideEngine
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.wukangjie.baselib.base.viewmodel.BaseViewModel
import kotlinx.android.synthetic.main.fragment_add_feed.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class AddFeedFragment : BaseFragment() {

    companion object {
        fun newInstance(typeKey: String): AddFeedFragment {
            val fragment = AddFeedFragment()
            fragment.typeKey = typeKey
            return fragment
        }
    }

    /**
     * Stays empty unless set through newInstance before the view is built.
     */
    private var typeKey: String = ""
    private val mViewModel: AddFeedViewModel by viewModel()
    private lateinit var mAdapter: AddFeedAdapter
    /**
     * One bean is reused for every submit, so its cover list is cleared each time.
     */
    val requestBean = AddFeedRequestBean()

    override fun initView() {
        requestBean.typeKey = typeKey
        mViewModel.getOptions(typeKey)
        mAdapter = AddFeedAdapter()
        mAdapter.addChildClickViewIds(R.id.feed_item_del)
        // The empty string added in initView is always the last item, so tapping it opens the
        // picker rather than an uploaded picture.
        mAdapter.setOnItemClickListener { _, _, position ->
            // the last item is the "add picture" slot
            if (position == mAdapter.itemCount - 1) {
                getPictureWithPermissionCheck()
            }
        }
        mAdapter.setOnItemChildClickListener { _, _, position ->
            mAdapter.removeAt(position)
        }
        // Placeholder for the add-picture slot; it is never uploaded because submit skips blank
        // entries.
        mAdapter.addData("")
        add_feed_rv.layoutManager = GridLayoutManager(_mActivity, 5)
        add_feed_rv.adapter = mAdapter
    }


    override fun initData() {
        submit.setOnClickListener {
            requestBean.content = add_feed_et.text.toString()
            // Blank entries, such as the trailing placeholder, are skipped, so only uploaded paths
            // reach the request.
            requestBean.coverUrls.clear()
            for (s in mAdapter.data) {
                if (s.isNotBlank()) {
                    requestBean.coverUrls.add(s)
                }
            }
            mViewModel.addFeedback(requestBean)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the PermissionsDispatcher helper, which runs getPicture only if
        // storage access was granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun getPicture() {
        // Allows one image per pick with camera capture and preview, and returns nothing if the
        // user selects none.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setMaxSelectNum(1)
            .setImageSpanCount(4)
            .isEmptyResultReturn(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isPreviewImage(true)
            .isDisplayCamera(true)
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>) {
                    // The compressed file's path is uploaded; the view model later reports the
                    // server path through picPath.
                    if (result.isNotEmpty()) {
                        mViewModel.uploadImage(
                            BitmapUtils.compressImage(
                                result[0]!!.realPath,
                                40f
                            )
                        )
                    }
                }

                override fun onCancel() {}
            })
    }

    override fun getViewModel(): BaseViewModel = mViewModel

    override fun createObserver() {
        mViewModel.optionsState.observe(this) {
            radio_group.removeAllViews()
            // The listener is attached before buttons are added, so check(0) below fires it and
            // the first option becomes the default title.
            radio_group.setOnCheckedChangeListener { _, i ->
                requestBean.title =
                    (radio_group.findViewById<View>(i) as RadioButton).text.toString()
            }
            it.list.forEach { item ->
                val radioButton = LayoutInflater.from(_mActivity)
                    .inflate(R.layout.add_feed_radio, null) as RadioButton
                // The button id equals the list position, which lets the listener find the checked
                // button by its id.
                radioButton.id = it.list.indexOf(item)
                radioButton.text = item.title
                radio_group.addView(radioButton)
                if (it.list.indexOf(item) == 0) {
                    radio_group.check(0)
                }
            }
        }
        mViewModel.picPath.observe(this) {
            // Inserts before the placeholder, e.g. data ["a",""] has size 2, so "b" goes in at
            // index 1, giving ["a","b",""].
            mAdapter.addData(mAdapter.data.size - 1, it)
        }
        mViewModel.addState.observe(this) {
            // Notifies other screens listening on "add_feed_state" before the activity closes.
            LiveEventBus.get("add_feed_state", Boolean::class.java).post(true)
            _mActivity.finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_add_feed
}
