package com.alrobex.wallet.model.pojo.token

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * api/contracts/{address}: the name the backend knows a contract by.
 */
@Keep
data class ContractInfo(@SerializedName("name") var name: String? = null)
