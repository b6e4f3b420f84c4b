package com.alrobex.wallet.model.pojo.reward

import androidx.annotation.Keep
import com.alrobex.wallet.model.pojo.transaction.Candidate
import com.google.gson.annotations.SerializedName

/**
 * One reward paid to a voter (api/rewards/{address}); rewardedAt in seconds.
 */
@Keep
data class Reward(
    @SerializedName("candidate")
    var candidate: Candidate? = null,
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("epoch")
    var epoch: Int = 0,
    @SerializedName("reward")
    var reward: Float = 0f,
    @SerializedName("rewardedAt")
    var rewardedAt: Long = 0
)
