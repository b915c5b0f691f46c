/*
 * A screen that takes all its behaviour from TitleActivity and adds nothing.
 */
package com.data.firefly.ui.shop_detail

import com.data.firefly.base.TitleActivity

class ShopDetailActivity : TitleActivity()
