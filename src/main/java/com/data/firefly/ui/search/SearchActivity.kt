/*
 * A screen whose behaviour comes wholly from TitleActivity; it adds nothing.
 */
package com.data.firefly.ui.search

import com.data.firefly.base.TitleActivity

class SearchActivity : TitleActivity()
