/*
 * Gson-mapped reward summary with period earnings as doubles, vote and node counts as ints, and
 * stake and time as nullable strings.
 */
package com.alrobex.wallet.model.pojo.reward

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin adds a no-argument constructor, so Gson keeps
 * these defaults for missing keys.
 */
@Keep
data class HomeReward(
    @SerializedName("yesterday")
    val yesterday: Double = 0.0,
    @SerializedName("stake")
    val stake: String? = "0",
    @SerializedName("numberOfVotes")
    val numberOfVotes: Int = 0,
    @SerializedName("numberOfMasterNodes")
    val numberOfMasterNodes: Int = 0,
    @SerializedName("today")
    val today: Double = 0.0,
    @SerializedName("thisWeek")
    val thisWeek: Double = 0.0,
    @SerializedName("time")
    val time: String? = "0",
    @SerializedName("lastWeek")
    val lastWeek: Double = 0.0
)
