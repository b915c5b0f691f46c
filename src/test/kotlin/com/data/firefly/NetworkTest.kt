/*
 * Checks the app's HTTP layer against the local test server: a form POST through the shared OkHttp
 * client must arrive as JSON with fixed headers, and a refused answer must surface its message as
 * a toast.
 */
package com.data.firefly

import android.content.Intent
import com.data.firefly.http.RetrofitClient
import com.data.firefly.ui.add_feed.AddFeedActivity
import okhttp3.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class NetworkTest : AppTest() {
    @Test
    fun formPostGoesAsJsonWithCommonHeaders() {
        val form = FormBody.Builder().add("flag", "true").add("count", "42").add("phone", "13800000000").add("code", "0123").build()
        RetrofitClient.okHttpClient.newCall(Request.Builder().url(server.url + "feedback/add").post(form).build()).execute().close()
        val request = server.requests["feedback/add"]!!
        // true and 42 must arrive typed, while the phone and "0123" stay strings.
        assertEquals("""{"flag":true,"count":42,"phone":"13800000000","code":"0123"}""", request.body.readUtf8())
        assertEquals(listOf("Android", "1.2.3", "token-7"), listOf("X-Platform", "X-Version", "X-Token").map { request.getHeader(it) })
    }

    @Test
    fun refusedAnswerShowsItsMessage() {
        launch(AddFeedActivity::class.java, Intent(app, AddFeedActivity::class.java).putExtra("type_key", "unknown"))
        waitUntil { ShadowToast.getTextOfLatestToast() == "没有此类反馈" }
    }
}
