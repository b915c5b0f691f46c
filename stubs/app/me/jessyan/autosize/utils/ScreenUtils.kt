// Stand-in for AndroidAutoSize's ScreenUtils (served by no reachable registry).
package me.jessyan.autosize.utils

import android.content.Context

object ScreenUtils {
    fun getScreenSize(context: Context): IntArray =
        context.resources.displayMetrics.run { intArrayOf(widthPixels, heightPixels) }
}
