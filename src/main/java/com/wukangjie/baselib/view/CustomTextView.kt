/*
 * An AppCompatTextView that adds nothing, with the constructor that layout inflation uses.
 */
package com.wukangjie.baselib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CustomTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
