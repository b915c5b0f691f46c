/*
 * Requests one fresh location on the main thread and lists the nearby places. Nothing shows until
 * that callback delivers a location with a place list.
 */
package com.data.firefly.ui.address_select

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.tencent.map.geolocation.*

/** Lists the places of one location fix; a tap returns result 10011 with address_select_data. */
class AddressSelectActivity : AppCompatActivity(), TencentLocationListener {
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView = ListView(this)
        setContentView(listView)
        TencentLocationManager.getInstance(this).requestSingleFreshLocation(null, this, Looper.getMainLooper())
    }

    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        // A null location or a null place list leaves the screen empty.
        val places = location?.poiList ?: return
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, places.map { "${it.name}\n${it.address}" })
        listView.setOnItemClickListener { _, _, position, _ ->
            val place = places[position]
            // Every place takes the fix's adCode as its countyCode. The place name fills address,
            // and the place's own address fills description.
            val data = LocationData(location.getadCode(), place.name, place.latitude.toString(), place.longitude.toString(), place.address)
            // setResult uses 10011 itself as the result code, not RESULT_OK.
            setResult(10011, Intent().putExtra("address_select_data", data))
            finish()
        }
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {}
}
