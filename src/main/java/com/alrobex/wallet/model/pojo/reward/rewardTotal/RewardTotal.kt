package com.alrobex.wallet.model.pojo.reward.rewardTotal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A voter's rewards summed over one epoch, day, week, month or year (api/rewards/total/{address}).
 */
@Keep
data class RewardTotal(
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("epoch")
    var epoch: Int = 0,
    @SerializedName("reward")
    var reward: Float = 0f,
    @SerializedName("rewardedAt")
    var rewardedAt: Long = 0
)
