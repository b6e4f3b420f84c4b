package com.alrobex.wallet.model.pojo.reward.rewardChart

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One point of a reward chart line: value at time (seconds), or at epoch when time is -1.
 * colorState is the line's colour, set by the chart for the marker.
 */
@Keep
data class DataItem(
    @SerializedName("value")
    var value: Double = 0.0,
    @SerializedName("time")
    var time: Int = -1,
    @SerializedName("epoch")
    var epoch: Int = 0,
    var colorState: String = "#FFFFFF"
)
