package com.alrobex.wallet.model.pojo.transaction

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The candidate a reward came from.
 */
@Keep
data class Candidate(
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("name")
    var name: String? = null
)
