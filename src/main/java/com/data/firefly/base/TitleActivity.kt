/*
 * Shows the extras of the launching intent as text, one "key: value" line each. With no extras the
 * text is null and the screen is blank.
 */
package com.data.firefly.base

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
open class TitleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        setContentView(TextView(this).apply {
            text = extras?.keySet()?.joinToString("\n") { "$it: ${extras.get(it)}" }
        })
    }
}
