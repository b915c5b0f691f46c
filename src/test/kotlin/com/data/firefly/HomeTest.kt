/*
 * Exercises MainActivity's home tab against the server. It covers loading, the empty state,
 * shortcuts into the category tab, login-gated entries, banner targets, city switching by picker
 * or by location, and the tag scroll indicator. The activity starts lazily on first use, so a test
 * can change SpSetting before it starts.
 */
package com.data.firefly

import android.content.Intent
import android.graphics.*
import android.location.Address
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.data.firefly.data.SpSetting
import com.data.firefly.ui.city_picker.CityPickerActivity
import com.data.firefly.ui.main.MainActivity
import com.data.firefly.ui.main.home.*
import com.youth.banner.Banner
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale

class HomeTest : AppTest() {
    private val activity by lazy { launch(MainActivity::class.java) }
    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)
    /**
     * The category tab shows exactly one title, which names the open category.
     */
    private fun categoryShown() = texts(view(R.id.all_title)).single()
    /**
     * Both the section area and the tag row must have content before anything is clicked.
     */
    private fun loaded() = waitUntil { view<LinearLayout>(R.id.home_bottom).childCount > 0 && view<RecyclerView>(R.id.home_tag_rv).childCount > 0 }

    /** The start (README): writes target/home.png and prints the texts shown. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun start() {
        val root = activity.window.decorView
        waitUntil { "空调安装" in texts(root) && "晴 3℃" in texts(root) }
        assertTrue(texts(root).containsAll(listOf("北京", "代驾", "保洁", "维修", "更多 >", "首页", "我的")))
        // NATIVE graphics mode makes this draw produce real pixels. The file path is relative to
        // the working directory.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(texts(root).joinToString("\n"))
    }

    @Test
    fun cityWithoutServicesShowsEmpty() {
        // This is set before loaded() first touches the lazy activity, so the home screen starts
        // in that city.
        SpSetting.cityCode = "440100"
        loaded()
        assertEquals(R.id.home_empty, view<LinearLayout>(R.id.home_bottom).getChildAt(0).id)
    }

    @Test
    fun tagShortcutAndMoreOpenCategoryTab() {
        loaded()
        // Tag 2, header entry 4 and the more link each open the category tab at their own
        // category; showTab(0) returns home between them.
        clickItem(view(R.id.home_tag_rv), 2)
        waitUntil { "水管维修" in texts(view(R.id.all_right_rv)) }
        assertEquals("维修", categoryShown())
        activity.showTab(0)
        clickItem(view(R.id.home_header_content), 4)
        assertEquals("搬家", categoryShown())
        activity.showTab(0)
        view<View>(R.id.home_child_more).performClick()
        assertEquals("安装", categoryShown())
    }

    @Test
    fun driverNeedsLogin() {
        loaded()
        // With no userId, the entry leads to login. The id is read at click time, so setting it
        // makes the same entry open the driver screen.
        clickItem(view(R.id.home_header_content), 0)
        assertEquals("PhoneLoginActivity", started())
        SpSetting.userId = 9
        clickItem(view(R.id.home_header_content), 0)
        assertEquals("DriverActivity", started())
    }

    @Test
    fun bannerOpensEachAdvert() {
        loaded()
        val banner = view<Banner<*, *>>(R.id.banner)
        val adapter = banner.adapter as AdvertBannerAdapter
        fun click(position: Int): Intent {
            // Builds and binds a holder by hand, with the ViewPager2's inner RecyclerView as
            // parent, instead of swiping the banner.
            val holder = adapter.createViewHolder(banner.viewPager2.getChildAt(0) as RecyclerView, 0)
            // Adapter positions are one ahead of the advert index, so click(0) binds position 1.
            adapter.bindViewHolder(holder, position + 1)
            holder.itemView.performClick()
            return nextStarted()
        }
        // Adverts 3 and 4 need login, so while logged out both start the phone login screen.
        assertEquals(List(2) { ".ui.login.PhoneLoginActivity" }, listOf(click(3), click(4)).map { it.component!!.shortClassName })
        SpSetting.userId = 9
        // Once logged in, each advert starts its own target, read from the extra or the component
        // it sets.
        assertEquals(listOf(801, "https://example.com/", 3, ".ui.engineer_apply.EngineerApplyActivity", 3), listOf(
            click(0).getIntExtra("goods_id", 0), click(1).getStringExtra("url"), click(2).getIntExtra("store_id", 0),
            click(3).component!!.shortClassName, click(4).getIntExtra("mine_coupon_pos", 0)))
    }

    @Test
    fun sectionItemSearchAndPhoneStartTheirScreens() {
        loaded()
        // Item 1 of the first section starts its goods page; search and the phone button start
        // their own screens.
        clickItem(view<LinearLayout>(R.id.home_bottom).getChildAt(0).findViewById(R.id.home_child_rv), 1)
        assertEquals(802, nextStarted().getIntExtra("goods_id", 0))
        view<View>(R.id.home_search_search).performClick()
        assertEquals("search_shop", nextStarted().getStringExtra("search_type"))
        view<View>(R.id.home_header_phone).performClick()
        assertEquals(Intent.ACTION_DIAL, nextStarted().action)
    }

    private fun assertShanghai() {
        waitUntil { "日常保洁" in texts(view(R.id.home_bottom)) && "多云 9℃" in texts(view(R.id.home_weather)) }
        // The city label, SpSetting's name and its code must all have followed the switch.
        assertEquals(listOf("上海", "上海", "310100"), listOf(view<TextView>(R.id.home_search_city_name).text, SpSetting.cityName, SpSetting.cityCode))
    }

    @Test
    fun pickedCitySwitchesSections() {
        loaded()
        view<View>(R.id.home_search_city_name).performClick()
        // Refusing location falls back to the city picker, whose result the test hands back by
        // hand.
        answerPermissions(activity, false)
        val request = nextStarted()
        val picker = launch(CityPickerActivity::class.java, request)
        only<ListView>(picker).performItemClick(null, 1, 1)
        shadowOf(activity).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertShanghai()
    }

    @Test
    fun locatedCityOffersSwitch() {
        locate(Address(Locale.CHINA).apply { locality = "上海市"; postalCode = "310101"; latitude = 31.23; longitude = 121.47 })
        loaded()
        view<View>(R.id.home_search_city_name).performClick()
        // Granting location makes the screen offer the located city in a dialog; accepting it
        // switches the city.
        answerPermissions(activity, true)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.city_popup_change) != null }
        inDialog<View>(R.id.city_popup_change).performClick()
        assertShanghai()
        // Once the city has switched, a tap on the city name starts CityPickerActivity.
        view<View>(R.id.home_search_city_name).performClick()
        assertEquals("CityPickerActivity", started())
    }

    @Test
    fun indicatorFollowsTagScroll() {
        loaded()
        val tags = view<RecyclerView>(R.id.home_tag_rv)
        // Narrowing the tag row to 20 px makes it scrollable. Idling between the two scrolls
        // settles the first one.
        tags.layoutParams.width = 20
        tags.requestLayout()
        waitUntil { tags.width == 20 }
        tags.scrollBy(30, 0)
        shadowOf(Looper.getMainLooper()).idle()
        tags.scrollBy(10, 0)
        val line = view<View>(R.id.main_line)
        val width = view<View>(R.id.parent_layout).width
        val (range, extent) = tags.computeHorizontalScrollRange() to tags.computeHorizontalScrollExtent()
        // Width follows the visible share: parent 300, extent 20 and range 120 give 50. Offset 40
        // then gives a translation of (300 - 50) × 40 / 100 = 100.
        assertEquals(width * extent / range, line.layoutParams.width)
        assertEquals((width - line.width) * tags.computeHorizontalScrollOffset().toFloat() / (range - extent), line.translationX, 0.01f)
        (tags.adapter as HomeTagAdapter).setList(listOf())
        shadowOf(Looper.getMainLooper()).idle()
        // With no tags, the indicator width drops to 0.
        assertEquals(0, line.layoutParams.width)
    }
}
