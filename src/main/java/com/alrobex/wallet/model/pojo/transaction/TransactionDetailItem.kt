package com.alrobex.wallet.model.pojo.transaction

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One row of the transaction detail: label and message (defaultValue when message is empty),
 * message colour as "#rrggbb". A row with a hash offers it to copy and opens it on the explorer.
 */
@Keep
data class TransactionDetailItem(
    @SerializedName("label")
    var label: String? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("defaultValue")
    var defaultValue: String? = null,
    @SerializedName("color")
    var color: String? = null,
    @SerializedName("highlighted")
    var highlighted: Boolean? = null,
    @SerializedName("hash")
    var hash: String? = null
) {
    fun getCopyValue(): String? = hash
}
