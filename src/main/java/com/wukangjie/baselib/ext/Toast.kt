/*
 * Shows text as a short toast in the given context.
 */
package com.wukangjie.baselib.ext

import android.content.Context
import android.widget.Toast

fun shortToast(text: String, context: Context) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
