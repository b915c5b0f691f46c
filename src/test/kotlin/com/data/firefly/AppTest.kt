/*
 * Base for the app's Robolectric tests. Each test gets a fresh server, whose address and a token
 * go into SpSetting before any screen starts. The helpers drive the main looper while waiting,
 * fake permissions, location and picture picking, and find views by walking the view tree.
 */
package com.data.firefly

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.*
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.data.firefly.data.SpSetting
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.tencent.map.geolocation.TencentLocationManager
import org.junit.*
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ServerStandIn
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = ServerStandIn()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        SpSetting.serverUrl = server.start()
        SpSetting.token = "token-7"
    }

    @After
    fun stopServer() {
        // Clears the global Koin context so that the next test's application can start it again.
        stopKoin()
        server.stop()
    }

    /** Runs the main looper (and its clock) until [done] holds. */
    fun waitUntil(done: () -> Boolean) {
        // The wait lasts at most ten real seconds. When they run out, check throws
        // IllegalStateException.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // The real sleep lets background threads progress. Each pass moves the looper clock
            // 100 ms, so a one-second delay passes after about ten passes.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()
    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)
    /** The user answers the last permission request. */
    fun answerPermissions(activity: Activity, granted: Boolean) = shadowOf(activity).lastRequestedPermission.run {
        // Granting first makes the check below report granted. When the answer is denied, each
        // permission keeps its real result.
        if (granted) grant(*requestedPermissions)
        activity.onRequestPermissionsResult(requestCode, requestedPermissions, requestedPermissions.map(activity::checkSelfPermission).toIntArray())
    }
    /**
     * Each call removes the intent it returns, so two calls see two different starts.
     */
    fun nextStarted(): Intent = shadowOf(app).nextStartedActivity
    fun started() = nextStarted().component!!.className.substringAfterLast('.')

    /** The device's last known location is at the first of [places]. */
    fun locate(vararg places: Address) {
        shadowOf(app.getSystemService(LocationManager::class.java))
            .setLastKnownLocation("gps", Location("gps").apply { latitude = places[0].latitude; longitude = places[0].longitude })
        // The geocoder answers with all places, in the order given.
        shadowOf(TencentLocationManager.getInstance(app).geocoder).setFromLocation(places.toList())
    }

    /** Opens the picture picker (past its 600 ms double-click guard) and answers it with a picture. */
    fun pickPicture(open: () -> Unit) {
        // Clearing the guard's last click time by reflection and moving the clock a second on
        // keeps the opening tap from being ignored.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        open()
        val file = File(app.cacheDir, "photo.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The selector's result callback receives the file directly, as if it had been chosen in
        // the picker.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia().apply { realPath = file.path }))
    }

    fun clickItem(list: RecyclerView, position: Int, id: Int? = null) {
        list.scrollToPosition(position)
        // The holder exists only once the row is laid out, so the click waits for it.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.let { if (id == null) it else it.findViewById(id) }.performClick()
    }

    fun dialogTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)
    fun <T : View> inDialog(id: Int): T = ShadowDialog.getLatestDialog().findViewById(id)

    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: listOf())

    inline fun <reified T : View> only(activity: Activity) = views(activity.window.decorView).filterIsInstance<T>().single()

    /**
     * Subclasses such as buttons and inputs count too; hidden and empty views are left out.
     */
    fun texts(view: View) = views(view).filter { it is TextView && it.isShown && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }
}
