package com.alrobex.wallet.model.pojo.transaction

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One transaction as the lists and the detail screen show it. type is "IN", "OUT" or another kind;
 * status "PROCESSING", "SUCCESS" or "ERROR"; amount is in whole tokens of symbol; timestamp in
 * seconds; items are the detail rows.
 */
@Keep
data class TransactionModel(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("hash")
    var hash: String? = null,
    @SerializedName("timestamp")
    var timestamp: Long? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("type")
    var type: String = "",
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("subtitle")
    var subtitle: String? = null,
    @SerializedName("amount")
    var amount: String = "0",
    @SerializedName("symbol")
    var symbol: String? = null,
    @SerializedName("isBackup")
    var isBackup: Boolean = false,
    @SerializedName("items")
    var items: MutableList<TransactionDetailItem> = ArrayList()
)
