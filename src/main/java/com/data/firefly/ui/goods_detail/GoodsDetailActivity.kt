/*
 * Opens a TitleActivity with the item id under goods_id, so the screen shows that id as its only
 * line.
 */
package com.data.firefly.ui.goods_detail

import android.content.Context
import android.content.Intent
import com.data.firefly.base.TitleActivity

class GoodsDetailActivity : TitleActivity() {
    companion object {
        fun toActivity(context: Context, id: Int) =
            context.startActivity(Intent(context, GoodsDetailActivity::class.java).putExtra("goods_id", id))
    }
}
