/*
 * Carries a vote capacity parsed from JSON.
 */
package com.alrobex.wallet.model.pojo.candidateDetail

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Capacity is kept as a string, "0" when the key is absent.
 */
@Keep
data class Vote(
    @SerializedName("capacity")
    val capacity: String = "0")
