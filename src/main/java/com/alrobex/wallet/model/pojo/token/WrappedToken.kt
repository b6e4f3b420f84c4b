package com.alrobex.wallet.model.pojo.token

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A token that the bridge wraps (api/tokens/wraptokens); Splash keeps the list as "dexTokens".
 */
@Keep
data class WrappedToken(
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("symbol")
    var symbol: String? = null
)
