/*
 * Candidate of one reward chart line, read by Gson from the "id" and "name" keys.
 */
package com.alrobex.wallet.model.pojo.reward.rewardChart

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RewardChartCandidate(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null
)
