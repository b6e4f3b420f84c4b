/*
 * Holds one candidate's details as Gson parses them from JSON, with a nested Vote for vote
 * capacity and an optional Rewards breakdown.
 */
package com.alrobex.wallet.model.pojo.candidateDetail

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * defaults for absent JSON keys; address alone can be reassigned after parsing.
 */
@Keep
data class CandidateDetail(
    @SerializedName("owner")
    val owner: String? = null,
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("runningStatus")
    val runningStatus: String? = null,
    @SerializedName("dataCenter")
    val dataCenter: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("nodeId")
    val nodeId: String? = null,
    @SerializedName("vote")
    val vote: Vote = Vote(),
    @SerializedName("reward")
    val reward: Rewards? = null,
    @SerializedName("capacity")
    val capacity: String = "0",
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("hardware")
    val hardware: String? = null)
