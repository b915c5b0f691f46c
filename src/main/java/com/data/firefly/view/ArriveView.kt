/*
 * A photo slot: a grey camera placeholder fills the frame, and a red label on top stays hidden
 * until showMustText reveals it. Nothing hides the label again. loadImage records the address in
 * url before Glide replaces the placeholder, so url stays empty until a photo is set.
 */
package com.data.firefly.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.*
import com.bumptech.glide.Glide
class ArriveView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var url = ""
    private val image = ImageView(context).apply {
        setImageResource(android.R.drawable.ic_menu_camera)
        setBackgroundColor(Color.LTGRAY)
    }
    private val mustText = TextView(context).apply {
        text = "必传"
        setTextColor(Color.RED)
        visibility = GONE
    }

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(mustText)
    }

    fun loadImage(url: String) {
        this.url = url
        Glide.with(this).load(url).into(image)
    }

    fun showMustText() {
        mustText.visibility = VISIBLE
    }
}
