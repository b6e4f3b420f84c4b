package com.alrobex.wallet.model.pojo.transaction

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The "transaction" extra of a push message: the hash to show.
 */
@Keep
data class TransactionRequest(@SerializedName("hash") var hash: String = "")
