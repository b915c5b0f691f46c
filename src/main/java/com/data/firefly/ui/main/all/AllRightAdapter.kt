/*
 * Shows a category's name and picture. isHome picks the home header layout instead of the category
 * row, so both layouts need item_name and item_icon.
 */
package com.data.firefly.ui.main.all

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.firefly.R
import com.data.firefly.data.response.CategoryBean

class AllRightAdapter(isHome: Boolean) :
    BaseQuickAdapter<CategoryBean, BaseViewHolder>(if (isHome) R.layout.home_header_item else R.layout.all_right_item) {
    override fun convert(holder: BaseViewHolder, item: CategoryBean) {
        holder.setText(R.id.item_name, item.name)
        Glide.with(context).load(item.picture).into(holder.getView(R.id.item_icon))
    }
}
