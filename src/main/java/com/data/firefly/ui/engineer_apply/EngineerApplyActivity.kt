/*
 * Adds nothing to TitleActivity, so it shows its intent's extras as text.
 */
package com.data.firefly.ui.engineer_apply

import com.data.firefly.base.TitleActivity

class EngineerApplyActivity : TitleActivity()
