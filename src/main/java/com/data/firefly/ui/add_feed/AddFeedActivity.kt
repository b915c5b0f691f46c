/*
 * Hosts the feedback form for the type_key extra. Launching without that extra makes the !! throw,
 * and after recreation the restored fragment is kept.
 */
package com.data.firefly.ui.add_feed

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
class AddFeedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, AddFeedFragment.newInstance(intent.getStringExtra("type_key")!!)).commit()
        }
    }
}
