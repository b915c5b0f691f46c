/*
 * Adds nothing to TitleActivity, so it lists its launching intent's extras.
 */
package com.data.firefly.ui.driver

import com.data.firefly.base.TitleActivity

class DriverActivity : TitleActivity()
