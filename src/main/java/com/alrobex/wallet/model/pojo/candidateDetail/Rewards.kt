/*
 * Carries a candidate's reward amounts, read from JSON as nullable doubles.
 */
package com.alrobex.wallet.model.pojo.candidateDetail

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Each amount stays null when its key is absent.
 */
@Keep
data class Rewards(
    @SerializedName("reward")
    val reward: Double? = null,
    @SerializedName("rewardByMasterNode")
    val rewardByMasterNode: Double? = null,
    @SerializedName("rewardByVote")
    val rewardByVote: Double? = null)
