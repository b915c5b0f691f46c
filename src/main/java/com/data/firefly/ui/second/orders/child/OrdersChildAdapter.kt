/*
 * Binds an engineer's work-order rows: title, state label and cancel reason, then shows only the
 * buttons that the row's state allows.
 */
package com.data.firefly.ui.second.orders.child

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.firefly.R
import com.data.firefly.data.response.OrdersChildBean

/**
 * An engineer's work order. States: 0 open (grab), 1 grabbed (accept, return), 2 accepted (arrive,
 * return), 3 arrived (complete), 4 completed (show comment), 5 cancelled (reason); 1-3 message and tel.
 */
class OrdersChildAdapter : BaseQuickAdapter<OrdersChildBean, BaseViewHolder>(R.layout.orders_child_item) {
    /**
     * All visibilities are set on every bind, so a recycled holder never keeps the previous row's
     * buttons. Example: state 2 shows arrive, return, message and tel. State 5 shows only the
     * reason, which is filled in for every row.
     */
    override fun convert(holder: BaseViewHolder, item: OrdersChildBean) {
        holder.setText(R.id.order_child_state, item.stateLabel)
            .setText(R.id.order_child_name, item.title)
            .setText(R.id.order_child_reason, item.reason)
            .setGone(R.id.order_child_grab, item.state != 0)
            .setGone(R.id.order_child_accept, item.state != 1)
            .setGone(R.id.order_child_refund, item.state !in 1..2)
            .setGone(R.id.order_child_arrive, item.state != 2)
            .setGone(R.id.order_child_completed, item.state != 3)
            .setGone(R.id.order_child_msg, item.state !in 1..3)
            .setGone(R.id.order_child_tel, item.state !in 1..3)
            .setGone(R.id.order_child_show_comment, item.state != 4)
            .setGone(R.id.order_child_reason, item.state != 5)
    }
}
