package com.alrobex.wallet.model.pojo.token

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * USD price of one whole token (api/tokens/price/{symbol}).
 */
@Keep
data class TokenPrice(@SerializedName("price") var price: Double = 0.0)
