/*
 * Gson model pairing a success flag with a message. Gson builds it through the no-argument
 * constructor, and other code can build it directly with the two-argument one. @Keep keeps the
 * class through Android code shrinking.
 */
package com.alrobex.wallet.model.pojo.message;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

@Keep
public final class GeneralMessage {
    @Expose
    @SerializedName("success")
    private boolean success;

    @Expose
    @SerializedName("msg")
    @NotNull
    private String msg = "";

    public GeneralMessage() {}

    /**
     * Calls the no-argument constructor first, then overwrites both defaults with the arguments.
     */
    public GeneralMessage(boolean success, @NotNull String msgDetail) {
        this();
        this.success = success;
        this.msg = msgDetail;
    }

    @NotNull
    public final String getMsg() {
        return msg;
    }

    public final boolean getSuccess() {
        return success;
    }

    public final void setMsg(@NotNull String msg) {
        this.msg = msg;
    }

    public final void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    @NotNull
    public String toString() {
        return "GeneralMessage(success=" + success + ", msg='" + msg + "')";
    }
}
