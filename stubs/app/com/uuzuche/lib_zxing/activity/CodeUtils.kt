// Stand-in for lib_zxing's CodeUtils (served by no reachable registry); the QR code comes from
// com.google.zxing:core.
package com.uuzuche.lib_zxing.activity

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

object CodeUtils {
    fun createImage(text: String, width: Int, height: Int, logo: Bitmap?): Bitmap {
        // The logo is ignored here; lib_zxing draws a non-null logo in the middle.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
