/*
 * Fragment base that ties each subclass to its host activity and to one view model whose errorMsg
 * drives toasts. Subclasses supply the layout, the view model and the three hooks, and this class
 * calls them.
 */
package com.data.firefly.base

import android.content.Context
import android.os.Bundle
import android.view.*
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.wukangjie.baselib.base.viewmodel.BaseViewModel
import com.wukangjie.baselib.ext.shortToast

/** Inflates getLayoutId(), then runs initView, createObserver and initData; shows errors as toasts. */
abstract class BaseFragment : Fragment() {
    lateinit var _mActivity: AppCompatActivity
    var mView: View? = null

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun createObserver()
    abstract fun getViewModel(): BaseViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts must be an AppCompatActivity, because any other host makes this cast throw.
        _mActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false).also { mView = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up and observers registered before initData starts any requests, so the
        // adapters exist when results arrive.
        initView()
        createObserver()
        getViewModel().errorMsg.observe(viewLifecycleOwner) { shortToast(it, _mActivity) }
        initData()
    }
}
