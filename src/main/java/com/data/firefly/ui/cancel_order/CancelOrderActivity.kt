/*
 * A form with a reason box and a confirm button that calls OrderChildViewModel.cancelOrder. Every
 * cancelState value posts true on cancel_order_state for other screens and closes this one.
 */
package com.data.firefly.ui.cancel_order

import android.os.Bundle
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import com.data.firefly.ui.order.child.OrderChildViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wukangjie.baselib.ext.shortToast
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Cancels the order cancel_order_id with a reason, posts cancel_order_state and closes. */
class CancelOrderActivity : AppCompatActivity() {
    private val mViewModel: OrderChildViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reason = EditText(this).apply { hint = "请填写取消原因" }
        val submit = Button(this).apply { text = "确定取消" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(reason)
            addView(submit)
        })
        submit.setOnClickListener {
            // The id defaults to 0 when the extra is missing, and the reason is sent as typed,
            // even when empty.
            mViewModel.cancelOrder(intent.getIntExtra("cancel_order_id", 0), reason.text.toString())
        }
        // Error messages show as toasts, and the screen stays open.
        mViewModel.errorMsg.observe(this) { shortToast(it, this) }
        mViewModel.cancelState.observe(this) {
            LiveEventBus.get("cancel_order_state", Boolean::class.java).post(true)
            finish()
        }
    }
}
