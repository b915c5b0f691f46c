/*
 * Hosts one work-order list fragment at a time and replaces it whenever the radio choice changes.
 * The online switch is forwarded to whichever fragment is current.
 */
package com.data.firefly.ui.second.orders

import android.os.Bundle
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.data.firefly.R
import com.data.firefly.ui.second.orders.child.OrdersChildFragment

/** The engineer's work orders: 0 open, 1 in progress, 2 finished; offline hides the list. */
class OrdersActivity : AppCompatActivity() {
    private lateinit var fragment: OrdersChildFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders)
        // The checked button's index in the group becomes the list value, so the buttons' order
        // must match 0, 1 and 2.
        findViewById<RadioGroup>(R.id.orders_values).setOnCheckedChangeListener { group, id ->
            show(group.indexOfChild(group.findViewById(id)))
        }
        findViewById<SwitchCompat>(R.id.orders_online).setOnCheckedChangeListener { _, isChecked ->
            fragment.updateState(isChecked)
        }
        show(0)
    }

    private fun show(value: Int) {
        fragment = OrdersChildFragment.newInstance(value)
        supportFragmentManager.beginTransaction().replace(R.id.orders_content, fragment).commitNow()
        // commitNow attaches the new fragment before this call. A fresh fragment starts online, so
        // offline has to be reapplied here.
        if (!findViewById<SwitchCompat>(R.id.orders_online).isChecked) fragment.updateState(false)
    }
}
