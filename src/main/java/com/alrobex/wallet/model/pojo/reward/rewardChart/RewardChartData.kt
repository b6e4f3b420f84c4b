package com.alrobex.wallet.model.pojo.reward.rewardChart

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One line of the reward chart: a candidate's points, drawn in color ("rrggbb", no '#').
 */
@Keep
data class RewardChartData(
    @SerializedName("candidate")
    var candidate: RewardChartCandidate? = null,
    @SerializedName("color")
    var color: String = "FFFFFF",
    @SerializedName("data")
    var data: List<DataItem> = ArrayList()
)
