/*
 * Gson-mapped record of one withdrawal, giving its address, tx, block number, status and capacity,
 * plus integer created, updated and estimated times.
 */
package com.alrobex.wallet.model.pojo.reward

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Zeros and empty strings fill keys absent from the JSON, and a time beyond Int range makes Gson
 * fail to parse.
 */
@Keep
data class WithdrawData(@SerializedName("createdAt") val createdAt: Int = 0,
                        @SerializedName("address") val address: String = "",
                        @SerializedName("tx") val tx: String = "",
                        @SerializedName("estimateTime") val estimateTime: Int = 0,
                        @SerializedName("blockNumber") val blockNumber: Int = 0,
                        @SerializedName("status") val status: String = "",
                        @SerializedName("index") val index: Int = 0,
                        @SerializedName("capacity") val capacity: String = "",
                        @SerializedName("updatedAt") val updatedAt: Int = 0)
