package com.alrobex.wallet.model.pojo.transaction

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The "masternode" extra of a push message: the candidate to open.
 */
@Keep
data class MasterNode(@SerializedName("address") var address: String? = null)
