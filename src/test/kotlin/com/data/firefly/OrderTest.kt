/*
 * Drives the orders tab of the main screen against the local test server, covering paging, paying,
 * cancelling, commenting and the row buttons that open logistics, a store or goods. Each test
 * first calls loaded(), which launches the screen through the lazy list and waits for the first
 * page. Each test then checks both what the screen shows and what the server recorded or changed.
 */
package com.data.firefly

import android.app.Activity
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.data.firefly.ui.cancel_order.CancelOrderActivity
import com.data.firefly.ui.main.MainActivity
import com.data.firefly.ui.order.child.OrderChildAdapter
import com.data.firefly.view.RatingView
import org.junit.Assert.*
import org.junit.Test

class OrderTest : AppTest() {
    /**
     * Being lazy, the screen is launched and switched to tab index 2 only when a test first
     * touches the list, once per test instance.
     */
    private val list by lazy { launch(MainActivity::class.java).also { it.showTab(2) }.findViewById<RecyclerView>(R.id.recycler_view) }
    private val adapter get() = list.adapter as OrderChildAdapter
    /**
     * Ten rows is one full page, since the server serves orders ten at a time; a row must also be
     * laid out before clicks can reach it.
     */
    private fun loaded() = waitUntil { adapter.data.size == 10 && list.childCount > 0 }

    @Test
    fun refreshShowsFirstPageAndLoadMoreTheRest() {
        loaded()
        adapter.loadMoreModule.loadMoreToLoading()
        // With eleven orders, page 1 holds 10 and page 2 the remaining 1, and that short page must
        // leave load-more at End.
        waitUntil { adapter.data.size == 11 }
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)
    }

    @Test
    fun payAsksForAppPayParams() {
        loaded()
        clickItem(list, 0, R.id.order_child_pay)
        waitUntil { server.requests["order/pay"] != null }
        assertEquals("""{"orderId":5001}""", server.requests["order/pay"]!!.body.readUtf8())
        // The server's order/pay only hands back pay parameters, so the order stays in state 0.
        assertEquals(0, server.orders[0]["state"].asInt)
    }

    @Test
    fun cancelReloadsTheList() {
        loaded()
        clickItem(list, 0, R.id.order_child_cancel)
        val cancel = launch(CancelOrderActivity::class.java, nextStarted())
        only<EditText>(cancel).setText("不需要了")
        only<Button>(cancel).performClick()
        // Cancelling sets state 4 and stores the reason; state 4 picks the fifth order/list label,
        // the text awaited here.
        waitUntil { "已取消" in texts(list.getChildAt(0)) }
        assertEquals("不需要了", server.orders[0]["reason"].asString)
        assertTrue(cancel.isFinishing)
    }

    @Test
    fun commentIsStoredThenShown() {
        loaded()
        clickItem(list, 3, R.id.order_child_comment)
        val stars = inDialog<RatingView>(R.id.comment_star)
        // The stars need a measured width before a touch position can map to a level.
        waitUntil { stars.width > 0 }
        inDialog<View>(R.id.comment_bottom).performClick()
        assertNull(server.requests["comment/add"])
        // A touch at 30% of the width must give level 2, checked later on the shown comment.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.width * 0.3f, 5f, 0))
        inDialog<EditText>(R.id.comment_edit).setText("准时上门")
        val pictures = inDialog<RecyclerView>(R.id.recycler_view)
        pickPicture { clickItem(pictures, 0); answerPermissions(list.context as Activity, true) }
        waitUntil { pictures.adapter!!.itemCount == 2 }
        inDialog<View>(R.id.comment_bottom).performClick()
        // The server sets orderCommentId only for a state-3 order without a comment, so row 3 must
        // be one.
        waitUntil { adapter.data[3].orderCommentId != 0 }
        clickItem(list, 3, R.id.order_child_show_comment)
        waitUntil { "准时上门" in dialogTexts() }
        assertEquals(2, inDialog<RatingView>(R.id.comment_star).mCurLevel)
        assertEquals(1, inDialog<RecyclerView>(R.id.comment_rv).adapter!!.itemCount)
    }

    @Test
    fun rowsOpenLogisticsAndDetails() {
        loaded()
        clickItem(list, 2, R.id.order_child_logistics)
        assertTrue("SF1234567890" in dialogTexts())
        clickItem(list, 1, R.id.order_child_item)
        // Row 1 opens a store and row 0 goods, each read from the next started intent.
        assertEquals(3, nextStarted().getIntExtra("store_id", 0))
        clickItem(list, 0, R.id.order_child_item)
        assertEquals(801, nextStarted().getIntExtra("goods_id", 0))
    }
}
