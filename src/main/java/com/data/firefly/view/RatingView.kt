/*
 * Draws five stars evenly across its width, coloured up to mCurLevel, and sets the level from
 * where it is touched.
 */
package com.data.firefly.view

import android.content.Context
import android.graphics.*
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class RatingView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var mCurLevel = 5
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    override fun onDraw(canvas: Canvas) {
        val step = width / 5f
        paint.textSize = minOf(step, height.toFloat()) * 0.8f
        for (i in 0 until 5) {
            paint.color = if (i < mCurLevel) Color.rgb(255, 160, 0) else Color.LTGRAY
            canvas.drawText("★", step * (i + 0.5f), height * 0.8f, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Width 500 and x 230 give 2.3, so level 3. Touches past either edge clamp to 1 or 5, so a
        // touch never sets 0.
        mCurLevel = (event.x / width * 5).toInt().coerceIn(0, 4) + 1
        invalidate()
        return true
    }
}
