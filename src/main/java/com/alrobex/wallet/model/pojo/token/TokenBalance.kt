package com.alrobex.wallet.model.pojo.token

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import app.network.NetworkConfig
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * One token of a holder as the backend lists it (api/tokens), or the network's native coin when
 * tokenAddress is empty. balance is the raw integer amount; decimals scales it.
 */
@Keep
data class TokenBalance(
    @SerializedName("tokenAddress")
    var tokenAddress: String?,
    @SerializedName("symbol")
    var symbol: String?,
    @SerializedName("address")
    var address: String?,
    @SerializedName("balance")
    var balance: String?,
    @SerializedName("totalSupply")
    var totalSupply: String?,
    @SerializedName("decimals")
    var decimals: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("imgUrl")
    var imgUrl: String?,
    @SerializedName("type")
    var type: String?,
    @SerializedName("usdPrice")
    var usdPrice: Double? = null,
    @SerializedName("verified")
    var verified: Boolean? = null,
    @SerializedName("canWrap")
    var canWrap: Boolean? = null,
    @SerializedName("chain")
    var chain: Int? = null
) {
    /**
     * True for the native coin, which has no contract address.
     */
    fun isEth(): Boolean = tokenAddress.isNullOrEmpty()

    fun writeToString(): String = Gson().toJson(this)

    companion object {
        // no image (null): home loads the header token's imgUrl with Picasso, which refuses ""
        @JvmField
        val TOMO_MAINNET_CUSTOM = TokenBalance("", "TOMO", "", "0", "0", 18, "AlroBex", null, "TOMO")
        @JvmField
        val BTT_LOCAL = TokenBalance("", "ETH", "", "0", "0", 18, "Ethereum", null, "ETH")

        private var instance = TOMO_MAINNET_CUSTOM

        /**
         * Picks the native coin of the current network.
         */
        @JvmStatic
        fun load() {
            instance = if (NetworkConfig.accessor.getProvider().chain == "AlroBex") TOMO_MAINNET_CUSTOM else BTT_LOCAL
        }

        fun getInstance(): TokenBalance = instance

        /**
         * A fresh copy of the current network's native coin, so the caller may set its balance.
         */
        fun createNative(context: Context): TokenBalance {
            load()
            return instance.copy()
        }

        /**
         * The token the home screen was opened with (HomeRouter's token extra), else the native coin.
         */
        fun fromIntent(activity: Activity): TokenBalance {
            // HomeRouter's TOKEN_KEY
            val json = activity.intent.getStringExtra("args_token")
            return if (json.isNullOrEmpty()) createNative(activity) else Gson().fromJson(json, TokenBalance::class.java)
        }
    }
}
