package com.alrobex.wallet.model.pojo.token

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * api/tokens/{address}: a token contract's metadata.
 */
@Keep
data class TRC20TokenInfo(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("symbol")
    var symbol: String? = null,
    @SerializedName("decimals")
    var decimals: Int? = null,
    @SerializedName("totalSupply")
    var totalSupply: String? = null,
    @SerializedName("tokenAddress")
    var tokenAddress: String? = null
)
