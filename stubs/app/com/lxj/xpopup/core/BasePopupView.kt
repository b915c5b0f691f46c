// Stand-in for XPopup's popup view (served by no reachable registry): a custom popup inflates
// getImplLayoutId() and shows in a dialog of the builder's width and offset.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.FrameLayout

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    var popupWidth = 0
    var popupOffsetY = 0
    private var dialog: Dialog? = null

    protected abstract fun getImplLayoutId(): Int

    protected open fun onCreate() {}

    /**
     * Unlike XPopup's show, no animation or lifecycle callbacks run; the view just goes into a
     * plain Dialog.
     */
    fun show() = apply {
        if (childCount == 0) {
            LayoutInflater.from(context).inflate(getImplLayoutId(), this)
            onCreate()
        }
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(this@BasePopupView)
            window!!.setLayout(if (popupWidth > 0) popupWidth else WRAP_CONTENT, WRAP_CONTENT)
            window!!.attributes = window!!.attributes.apply { y = popupOffsetY }
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
