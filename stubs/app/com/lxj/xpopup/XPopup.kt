// Stand-in for XPopup's builder (served by no reachable registry): it hands the popup its width
// and offset; the other options keep the popup's plain dialog behaviour.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation

class XPopup {
    class Builder(context: Context?) {
        private var width = 0
        private var offsetY = 0

        /**
         * Except offsetY and popupWidth, options ignore their argument here; XPopup's builder
         * stores each for the popup.
         */
        fun hasShadowBg(value: Boolean) = this
        fun hasBlurBg(value: Boolean) = this
        fun isDestroyOnDismiss(value: Boolean) = this
        fun isCenterHorizontal(value: Boolean) = this
        fun dismissOnBackPressed(value: Boolean) = this
        fun dismissOnTouchOutside(value: Boolean) = this
        fun autoDismiss(value: Boolean) = this
        fun offsetY(value: Int) = apply { offsetY = value }
        fun animationDuration(value: Int) = this
        fun popupAnimation(value: PopupAnimation) = this
        fun popupWidth(value: Int) = apply { width = value }
        fun asCustom(popup: BasePopupView) = popup.also { it.popupWidth = width; it.popupOffsetY = offsetY }
    }
}
