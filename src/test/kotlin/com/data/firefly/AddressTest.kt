/*
 * Checks the add-address screen against the test server: field checks in order, picking a nearby
 * place, saving, and editing an address without losing its fields. Places come from locate, which
 * sets both the last known position and the geocoder's answers.
 */
package com.data.firefly

import android.Manifest
import android.location.Address
import android.view.View
import android.widget.*
import com.data.firefly.ui.add_address.*
import com.data.firefly.ui.address_select.AddressSelectActivity
import com.google.gson.JsonParser
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

class AddressTest : AppTest() {
    /**
     * Both places share the postal code and coordinates; only the name and the address line
     * differ.
     */
    private fun place(name: String, line: String) = Address(Locale.CHINA).apply {
        featureName = name; setAddressLine(0, line); postalCode = "110105"; latitude = 39.99; longitude = 116.48
    }

    @Test
    fun newAddressIsCheckedThenSaved() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        locate(place("望京SOHO", "朝阳区望京街10号"), place("望京公园", "朝阳区广顺南大街"))
        val activity = launch(AddAddressActivity::class.java)
        fun input(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
        val area = activity.findViewById<TextView>(R.id.input_area_value)
        waitUntil { area.text.toString() == "望京SOHO" }
        // Each pass fills one more field and saves, expecting the toast for the next check. The
        // order is name, phone, phone format (ten digits fail, eleven pass), then detailed
        // address.
        for ((id, text, toast) in listOf(Triple(R.id.input_people_value, "", "请输入联系人姓名"), Triple(R.id.input_people_value, "王女士", "请输入手机号码"),
                Triple(R.id.input_phone_value, "1380000000", "手机号码格式错误"), Triple(R.id.input_phone_value, "13800000000", "请输入详细地址"))) {
            input(id, text)
            activity.findViewById<View>(R.id.address_save).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        area.performClick()
        // Tapping the area starts the picker. The test launches the picker with that intent, picks
        // row 1, the second place, and hands the result back by hand.
        val request = nextStarted()
        val picker = launch(AddressSelectActivity::class.java, request)
        waitUntil { only<ListView>(picker).count == 2 }
        only<ListView>(picker).performItemClick(null, 1, 1)
        shadowOf(activity).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("望京公园", area.text.toString())
        input(R.id.input_address_value, "3号楼2单元")
        activity.findViewById<View>(R.id.gender_woman).performClick()
        var posted = false
        // The screen announces a saved address on this key, so waiting on it waits for the save.
        // Choosing woman above makes userSex read 2.
        LiveEventBus.get<Boolean>("add_address_state").observeForever { posted = it }
        activity.findViewById<View>(R.id.address_save).performClick()
        waitUntil { posted }
        // The stored record must carry the picked place's name as location and its address line as
        // description.
        assertEquals(listOf("王女士", "13800000000", "2", "110105", "望京公园", "3号楼2单元", "朝阳区广顺南大街"),
            listOf("userName", "userPhone", "userSex", "countyCode", "location", "address", "description").map { server.addresses.single()[it].asString })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun editedAddressKeepsItsArea() {
        // Seeds one saved address before the list screen starts, so the list loads it.
        server.addresses += JsonParser().parse("""{"id":1,"userName":"李先生","userPhone":"13900000000","userSex":1,"countyCode":"110105",
            "location":"望京SOHO","address":"T1-1001","latitude":"39.99","longitude":"116.48","description":"朝阳区望京街10号"}""").asJsonObject
        val list = launch(AddressListActivity::class.java)
        waitUntil { only<ListView>(list).count == 1 }
        only<ListView>(list).performItemClick(null, 0, 0)
        val activity = launch(AddAddressActivity::class.java, nextStarted())
        activity.findViewById<EditText>(R.id.input_people_value).setText("李工")
        activity.findViewById<View>(R.id.address_save).performClick()
        waitUntil { server.addresses.single()["userName"].asString == "李工" }
        // Only the name changed, so id, sex, area and address must keep their seeded values.
        // single() shows that no second record was added.
        assertEquals(listOf("1", "1", "110105", "望京SOHO", "T1-1001"),
            listOf("id", "userSex", "countyCode", "location", "address").map { server.addresses.single()[it].asString })
    }
}
