package com.alrobex.wallet.ui.community

import androidx.annotation.DrawableRes

/**
 * One community link: name is the address opened (and logged), link the text shown.
 * isForceOpenExternal sends it to an outside app instead of the in-app browser.
 */
data class CommunityModel(
    val name: String,
    val link: String,
    @DrawableRes val imgRes: Int,
    val isForceOpenExternal: Boolean = false
)
