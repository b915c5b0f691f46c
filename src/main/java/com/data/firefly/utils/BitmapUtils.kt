/*
 * Shrinks an image file to a JPEG near a size limit and writes it to a temporary file.
 */
package com.data.firefly.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

object BitmapUtils {
    /** Writes a JPEG of [path], at most [size] KB where quality allows; returns its path. */
    fun compressImage(path: String, size: Float): String {
        val bitmap = BitmapFactory.decodeFile(path)
        val out = ByteArrayOutputStream()
        var quality = 100
        // Quality drops by 10 per pass, so 10 is the lowest tried. With a 200 KB limit and 310,
        // 260 and 180 KB at qualities 100, 90 and 80, the quality-80 result is kept.
        do {
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            quality -= 10
        } while (out.size() / 1024f > size && quality > 0)
        val file = File.createTempFile("compressed", ".jpg")
        file.writeBytes(out.toByteArray())
        return file.path
    }
}
