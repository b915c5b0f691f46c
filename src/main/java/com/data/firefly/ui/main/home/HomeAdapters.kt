/*
 * Adapters for the home screen: fixed icon shortcuts, top category names and a banner of adverts.
 */
package com.data.firefly.ui.main.home

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.firefly.R
import com.data.firefly.data.response.*
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

class HomeHeaderAdapter : BaseQuickAdapter<IconNameBean, BaseViewHolder>(R.layout.home_header_item) {
    override fun convert(holder: BaseViewHolder, item: IconNameBean) {
        // icon is a drawable resource, so no image loading is needed.
        holder.setImageResource(R.id.item_icon, item.icon).setText(R.id.item_name, item.name)
    }
}

class HomeTagAdapter : BaseQuickAdapter<CategoryBean, BaseViewHolder>(R.layout.home_tag_item) {
    override fun convert(holder: BaseViewHolder, item: CategoryBean) {
        holder.setText(R.id.item_name, item.name)
    }
}

class AdvertBannerAdapter(adverts: List<AdvertBean>) : BannerImageAdapter<AdvertBean>(adverts) {
    override fun onBindView(holder: BannerImageHolder, data: AdvertBean, position: Int, size: Int) {
        // Only the picture is shown; type and value are not read here.
        Glide.with(holder.imageView).load(data.picture).into(holder.imageView)
    }
}
