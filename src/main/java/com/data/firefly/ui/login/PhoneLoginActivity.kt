/*
 * A TitleActivity opened with no extras, so its text stays empty. toActivity only starts it.
 */
package com.data.firefly.ui.login

import android.content.Context
import android.content.Intent
import com.data.firefly.base.TitleActivity

class PhoneLoginActivity : TitleActivity() {
    companion object {
        fun toActivity(context: Context) = context.startActivity(Intent(context, PhoneLoginActivity::class.java))
    }
}
