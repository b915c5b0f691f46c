/*
 * Reads cities.json from assets on the main thread during onCreate and hands the tapped City back
 * as a Serializable extra.
 */
package com.data.firefly.ui.city_picker

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.data.firefly.ui.city_picker.model.City
import org.json.JSONArray

/** Lists the cities of assets/cities.json; a tap returns result 10004 with city_data. */
class CityPickerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val json = JSONArray(assets.open("cities.json").reader().readText())
        val cities = (0 until json.length()).map {
            // Each object needs name, pinyin and code. A missing one makes getString throw, and
            // the screen fails to open.
            json.getJSONObject(it).run { City(getString("name"), getString("pinyin"), getString("code")) }
        }
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, cities.map { it.name })
            setOnItemClickListener { _, _, position, _ ->
                setResult(10004, Intent().putExtra("city_data", cities[position]))
                finish()
            }
        })
    }
}
