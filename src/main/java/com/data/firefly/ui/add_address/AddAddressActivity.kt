/*
 * Address screens: AddressListActivity lists the saved addresses from AddAddressViewModel and
 * opens AddAddressActivity, which hosts the edit form with the tapped address or with none. When a
 * value is posted on add_address_state, the list reloads itself.
 */
package com.data.firefly.ui.add_address

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.data.firefly.data.response.GetAddressListResponseBean
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wukangjie.baselib.ext.shortToast
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddAddressActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            // Null when the screen is launched from the add menu, which gives an empty form.
            val bean = intent.getSerializableExtra("address_bean") as GetAddressListResponseBean.ListBean?
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, AddAddressFragment.newInstance(bean)).commit()
        }
    }
}

/** The saved addresses: a row opens it for editing, "新增" opens an empty form. */
class AddressListActivity : AppCompatActivity() {
    private val mViewModel: AddAddressViewModel by viewModel()
    /**
     * Replaced together with the adapter's rows, so a tapped position maps to the right address.
     */
    private var addresses = listOf<GetAddressListResponseBean.ListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = ListView(this)
        setContentView(listView)
        listView.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, AddAddressActivity::class.java).putExtra("address_bean", addresses[position]))
        }
        mViewModel.listState.observe(this) { bean ->
            addresses = bean.list
            listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, bean.list.map {
                "${it.userName} ${it.userPhone}\n${it.location} ${it.address}"
            })
        }
        mViewModel.errorMsg.observe(this) { shortToast(it, this) }
        // The posted value is ignored, and any post reloads the list.
        LiveEventBus.get<Boolean>("add_address_state").observe(this) { mViewModel.getAddressList() }
        mViewModel.getAddressList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add("新增").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item is handled the same way, since the menu holds only the add item.
        startActivity(Intent(this, AddAddressActivity::class.java))
        return true
    }
}
