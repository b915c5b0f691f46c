/*
 * Adds nothing to TitleActivity, so it shows its intent's extras as text.
 */
package com.data.firefly.ui.custom_service

import com.data.firefly.base.TitleActivity

class CustomServiceActivity : TitleActivity()
