/*
 * Binds customer order rows and two picture adapters. convert fills the state label and the item
 * names, then shows only the buttons the order's state allows. The picture adapters reuse
 * AddFeedAdapter with deletion turned off.
 */
package com.data.firefly.ui.order.child

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.firefly.R
import com.data.firefly.data.response.OrderChildBean
import com.data.firefly.ui.add_feed.AddFeedAdapter

/**
 * A customer's order. States: 0 unpaid (pay, cancel), 1 paid (cancel, message, tel), 2 shipped
 * (logistics), 3 done (comment, or show the comment once there is one), 4 cancelled.
 */
class OrderChildAdapter : BaseQuickAdapter<OrderChildBean, BaseViewHolder>(R.layout.order_child_item), LoadMoreModule {
    /**
     * Every visibility is set on each bind, because a recycled holder keeps the previous row's
     * settings. Example: state 1 shows cancel, message and tel. State 3 shows comment when
     * orderCommentId is 0 and show-comment otherwise.
     */
    override fun convert(holder: BaseViewHolder, item: OrderChildBean) {
        holder.setText(R.id.order_child_state, item.stateLabel)
            .setText(R.id.order_child_item, item.orderItemList.joinToString("\n") { it.objectX.name })
            .setGone(R.id.order_child_pay, item.state != 0)
            .setGone(R.id.order_child_cancel, item.state > 1)
            .setGone(R.id.order_child_msg, item.state != 1)
            .setGone(R.id.order_child_tel, item.state != 1)
            .setGone(R.id.order_child_logistics, item.state != 2)
            .setGone(R.id.order_child_comment, item.state != 3 || item.orderCommentId != 0)
            .setGone(R.id.order_child_show_comment, item.state != 3 || item.orderCommentId == 0)
    }
}

class CommentIconAdapter : AddFeedAdapter(deletable = false)

class ShowCommentAdapter : AddFeedAdapter(deletable = false)
