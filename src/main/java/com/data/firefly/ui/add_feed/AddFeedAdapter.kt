/*
 * Grid adapter for picture URLs, in which a blank string stands for the add slot. It shows a stock
 * add icon there and loads real URLs with Glide.
 */
package com.data.firefly.ui.add_feed

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.firefly.R

/** Picture URLs; a blank item is the add slot. Pictures show their delete view when [deletable]. */
open class AddFeedAdapter(private val deletable: Boolean = true) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.add_feed_item) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // Hidden for the add slot always, and for every item when deletable is false.
        holder.setGone(R.id.feed_item_del, item.isBlank() || !deletable)
        if (item.isBlank()) holder.setImageResource(R.id.feed_item_img, android.R.drawable.ic_input_add)
        else Glide.with(context).load(item).into(holder.getView(R.id.feed_item_img))
    }
}
