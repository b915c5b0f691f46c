/*
 * Submits feedback with one picture and checks what the server stores. The first of three loaded
 * options is preselected and becomes the title, and a deleted picture is not sent.
 */
package com.data.firefly

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.data.firefly.ui.add_feed.AddFeedActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.*
import org.junit.Test

class FeedTest : AppTest() {
    @Test
    fun feedbackWithPictureIsStored() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = launch(AddFeedActivity::class.java, Intent(app, AddFeedActivity::class.java).putExtra("type_key", "feedback"))
        val options = activity.findViewById<RadioGroup>(R.id.radio_group)
        waitUntil { options.childCount == 3 }
        assertTrue((options.getChildAt(0) as RadioButton).isChecked)
        val pictures = activity.findViewById<RecyclerView>(R.id.add_feed_rv)
        // The last grid cell opens the picker; one picture plus that cell makes two items.
        fun addPicture() {
            pickPicture { clickItem(pictures, pictures.adapter!!.itemCount - 1) }
            waitUntil { pictures.adapter!!.itemCount == 2 }
        }
        addPicture()
        // Deleting the only picture leaves just the add cell.
        clickItem(pictures, 0, R.id.feed_item_del)
        assertEquals(1, pictures.adapter!!.itemCount)
        addPicture()
        var posted = false
        // The screen announces sent feedback on this key, so waiting on it waits for the submit.
        LiveEventBus.get("add_feed_state", Boolean::class.java).observeForever { posted = it }
        activity.findViewById<EditText>(R.id.add_feed_et).setText("希望增加夜间服务")
        activity.findViewById<View>(R.id.submit).performClick()
        waitUntil { posted }
        val feedback = server.feedbacks.single()
        assertEquals(listOf("feedback", "功能建议", "希望增加夜间服务"), listOf("typeKey", "title", "content").map { feedback[it].asString })
        assertEquals("${server.url}files/1", feedback["coverUrls"].asJsonArray.single().asString)
        assertTrue(activity.isFinishing)
    }
}
