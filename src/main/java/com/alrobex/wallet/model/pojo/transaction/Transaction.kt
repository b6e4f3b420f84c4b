package com.alrobex.wallet.model.pojo.transaction

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * A transaction by hash (api/transactions/{hash}), also handed to the detail screen as JSON.
 */
@Keep
data class Transaction(@SerializedName("hash") var hash: String? = null) {
    companion object {
        @JvmStatic
        fun parse(json: String?): Transaction = Gson().fromJson(json, Transaction::class.java) ?: Transaction()
    }
}
