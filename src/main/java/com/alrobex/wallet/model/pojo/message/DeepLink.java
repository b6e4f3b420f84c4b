/*
 * Gson model for a JSON object with a single "deepLink" string, which stays empty when the key is
 * absent.
 */
package com.alrobex.wallet.model.pojo.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class DeepLink {
    @Expose
    @SerializedName("deepLink")
    @NotNull
    private String deepLink = "";

    @NotNull
    public final String getDeepLink() {
        return deepLink;
    }
}
