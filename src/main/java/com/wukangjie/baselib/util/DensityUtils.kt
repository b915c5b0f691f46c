/*
 * Converts dp to whole pixels, rounding to nearest: 10 dp at density 2.75 gives 28.
 */
package com.wukangjie.baselib.util

import android.content.res.Resources

object DensityUtils {
    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
