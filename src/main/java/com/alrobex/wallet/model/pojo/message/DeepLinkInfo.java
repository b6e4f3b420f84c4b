/*
 * Gson model for a deep-link response with an error flag, a message and a link. Its defaults
 * describe a failure (error true, msg "ERROR", empty link), so a response missing those keys reads
 * as an error.
 */
package com.alrobex.wallet.model.pojo.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class DeepLinkInfo {
    @Expose
    @SerializedName("error")
    private boolean error = true;

    @Expose
    @SerializedName("msg")
    @NotNull
    private String msg = "ERROR";

    /**
     * The key is lowercase "deeplink", unlike DeepLink's "deepLink".
     */
    @Expose
    @SerializedName("deeplink")
    @NotNull
    private String deeplink = "";

    @NotNull
    public final String getDeeplink() {
        return deeplink;
    }

    public final boolean getError() {
        return error;
    }

    @NotNull
    public final String getMsg() {
        return msg;
    }

    @Override
    @NotNull
    public String toString() {
        return "DeepLinkInfo(error=" + error + ", msg='" + msg + "', deeplink='" + deeplink + "')";
    }
}
