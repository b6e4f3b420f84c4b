package com.alrobex.wallet.model.pojo.transaction

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One page of api/transactions/v2/ui. Without items, url is a page to open instead.
 */
@Keep
data class RawTransactionList(
    @SerializedName("items")
    var items: List<TransactionModel>? = null,
    @SerializedName("url")
    var url: String = ""
)
