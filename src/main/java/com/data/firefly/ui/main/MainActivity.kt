/*
 * Main screen that switches four fragments inside main_content, plus MineFragment's links to other
 * screens. The fragments are built with the activity, and showTab adds, shows or hides them in one
 * transaction.
 */
package com.data.firefly.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.data.firefly.R
import com.data.firefly.ui.add_address.AddressListActivity
import com.data.firefly.ui.add_feed.AddFeedActivity
import com.data.firefly.ui.main.all.AllFragment
import com.data.firefly.ui.main.home.HomeFragment
import com.data.firefly.ui.order.child.OrderChildFragment
import com.data.firefly.ui.second.orders.OrdersActivity

/** Tabs: 0 home, 1 categories, 2 orders, 3 mine. A tab's fragment is added when first shown. */
class MainActivity : AppCompatActivity() {
    private val fragments = listOf(HomeFragment.newInstance(), AllFragment(), OrderChildFragment.newInstance(null), MineFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val tabs = findViewById<ViewGroup>(R.id.main_tabs)
        // Tab view i selects fragment i, so main_tabs needs at least four children.
        for (i in fragments.indices) tabs.getChildAt(i).setOnClickListener { showTab(i) }
        showTab(0)
    }

    /**
     * index is used only for tab 1, to pick a top category there. The default -1 leaves the
     * selection alone.
     */
    fun showTab(tab: Int, index: Int = -1) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (i != tab) {
                if (fragment.isAdded) transaction.hide(fragment)
            } else if (fragment.isAdded) transaction.show(fragment)
            else transaction.add(R.id.main_content, fragment)
        }
        // commitNow makes sure the fragment is added before select runs. For example, showTab(1,
        // 3) on a first visit adds AllFragment, and then select(3) stores 3 and applies it once
        // the categories load.
        transaction.commitNow()
        if (tab == 1 && index >= 0) (fragments[1] as AllFragment).select(index)
    }
}

class MineFragment : Fragment(R.layout.fragment_mine) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val screens = mapOf(
            R.id.mine_address to Intent(context, AddressListActivity::class.java),
            R.id.mine_feed to Intent(context, AddFeedActivity::class.java).putExtra("type_key", "feedback"),
            R.id.mine_engineer to Intent(context, OrdersActivity::class.java)
        )
        // Each tap starts the same prebuilt Intent.
        screens.forEach { (id, intent) -> view.findViewById<TextView>(id).setOnClickListener { startActivity(intent) } }
    }
}
