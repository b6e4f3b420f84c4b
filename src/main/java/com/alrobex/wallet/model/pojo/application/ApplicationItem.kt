/*
 * Holds one application entry for Gson, with each field read from and written to the JSON key
 * named in its annotation. @Keep stops code shrinking from removing the class.
 */
package com.alrobex.wallet.model.pojo.application

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class ApplicationItem(
        @SerializedName("thumbnail")
        var thumbnail: String? = null,

        @SerializedName("name")
        var name: String? = null,

        @SerializedName("description")
        var description: String? = null,

        @SerializedName("type")
        var type: String? = null,

        @SerializedName("url")
        var url: String? = null,

        @SerializedName("network")
        var network: String? = null,

        @SerializedName("networkId")
        var networkId: String? = "88",

        @Expose(deserialize = false, serialize = false)
        var fromBookmark: Boolean = false
)
