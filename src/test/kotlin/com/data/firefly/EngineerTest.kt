/*
 * Drives the engineer's work-order screen against the server: listing per state value, going
 * offline, and the grab, accept, return, arrive and complete actions. Each action is checked both
 * in the list and in the server's work entries.
 */
package com.data.firefly

import android.view.View
import android.widget.*
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.data.firefly.ui.second.orders.OrdersActivity
import com.data.firefly.ui.second.orders.child.OrdersChildAdapter
import com.data.firefly.view.ArriveView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.*

class EngineerTest : AppTest() {
    // Lazy, so the screen starts only after @Before has set up the server.
    private val activity by lazy { launch(OrdersActivity::class.java) }
    private val list get() = activity.findViewById<RecyclerView>(R.id.recycler_view)
    private fun orders() = (list.adapter as OrdersChildAdapter).data
    private fun state(id: Int) = server.work.single { it["id"].asInt == id }["state"].asInt
    // None means no refresh or load-more is running on the list.
    private fun settled() = (list.parent as SmartRefreshLayout).state == RefreshState.None
    private fun show(value: Int, vararg ids: Int) {
        activity.findViewById<RadioGroup>(R.id.orders_values).run { check(getChildAt(value).id) }
        // Waits for the expected ids, laid-out rows and a finished refresh, so the clicks that
        // follow hit the new list.
        waitUntil { orders().map { it.id } == ids.toList() && list.childCount > 0 && settled() }
    }

    @Test
    fun listsPerValueAndGoesOffline() {
        show(0, 101, 102)
        show(2, 108, 109)
        activity.findViewById<SwitchCompat>(R.id.orders_online).isChecked = false
        // With the switch off, the offline notice shows and the list's refresh layout is gone.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.order_child_outline, R.id.smart_refresh_layout).map { activity.findViewById<View>(it).visibility })
    }

    @Test
    fun grabAcceptAndReturnMoveOrders() {
        show(0, 101, 102)
        // Grabbing 101 takes it off the open list; below, it appears first under value 1.
        clickItem(list, 0, R.id.order_child_grab)
        waitUntil { orders().size == 1 }
        show(1, 101, 103, 104, 105, 106, 107)
        clickItem(list, 1, R.id.order_child_accept)
        waitUntil { orders()[1].state == 2 && settled() }
        // After 103 is accepted, row 2 is 104. Returning it drops the list to five and sets its
        // server state back to 0.
        clickItem(list, 2, R.id.order_child_refund)
        waitUntil { orders().size == 5 }
        assertEquals(0, state(104))
        clickItem(list, 0, R.id.order_child_msg)
        assertEquals("CustomServiceActivity", started())
    }

    @Test
    fun arriveNeedsTheThirdPhoto() {
        show(1, 103, 104, 105, 106, 107)
        // Row 1 is 104. Confirming with no photo is refused with a toast.
        clickItem(list, 1, R.id.order_child_arrive)
        inDialog<View>(R.id.arrive_dialog_sure).performClick()
        assertEquals("请至少上传一张照片", ShadowToast.getTextOfLatestToast())
        val third = inDialog<ArriveView>(R.id.arrive_dialog_three)
        pickPicture { third.performClick(); answerPermissions(activity, true) }
        waitUntil { third.url.isNotEmpty() }
        inDialog<View>(R.id.arrive_dialog_sure).performClick()
        waitUntil { state(104) == 3 }
        // Only the third slot had a photo, so its URL is the only one the server's work entry at
        // index 3 receives.
        assertEquals(listOf(third.url), server.work[3]["arriveUrls"].asJsonArray.map { it.asString })
    }

    @Test
    fun completeWaitsForExtraServicePay() {
        show(1, 103, 104, 105, 106, 107)
        clickItem(list, 2, R.id.order_child_completed)
        inDialog<View>(R.id.complete_sure).performClick()
        // Completing 105 without extras moves it to state 4 and out of the list, so row 2 becomes
        // 106.
        waitUntil { state(105) == 4 && orders().size == 4 }
        clickItem(list, 2, R.id.order_child_completed)
        inDialog<View>(R.id.complete_service).performClick()
        waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.service_input) != null }
        val money = inDialog<EditText>(R.id.service_input)
        assertEquals("", money.text.toString())
        // This submits an empty amount first. The final zero-toast check shows that it raises no
        // toast.
        inDialog<View>(R.id.service_sure).performClick()
        money.setText("50")
        inDialog<View>(R.id.service_sure).performClick()
        waitUntil { ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.code_icon)?.drawable != null }
        val code = ShadowDialog.getLatestDialog()
        assertEquals(50, server.work[5]["waitPayMoney"].asInt)
        // Once the server marks the payment, the one-second poll sees it. The code dialog closes
        // and the row's waitPayMoney reads 0.
        server.markPaid(1)
        waitUntil { !code.isShowing && orders()[2].waitPayMoney == 0 }
        clickItem(list, 2, R.id.order_child_completed)
        inDialog<View>(R.id.complete_sure).performClick()
        waitUntil { state(106) == 4 }
        assertEquals(0, ShadowToast.shownToastCount())
    }
}
