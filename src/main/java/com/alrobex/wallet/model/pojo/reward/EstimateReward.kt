/*
 * Holds an estimated reward as a Gson-mapped string, defaulting to "0.0".
 */
package com.alrobex.wallet.model.pojo.reward

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EstimateReward(@SerializedName("estimateReward") var estimateReward: String = "0.0")
