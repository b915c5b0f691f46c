/*
 * A screen that takes all its behaviour from TitleActivity and adds nothing.
 */
package com.data.firefly.ui.mine_coupon

import com.data.firefly.base.TitleActivity

class MineCouponActivity : TitleActivity()
