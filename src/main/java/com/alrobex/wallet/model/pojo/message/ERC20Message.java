/*
 * Mutable Gson model for a message with a balance string, a swapingTime number and a url, plus a
 * title and a message, each in a plain form and a "_vi" form. @Keep keeps the class and its
 * members through Android code shrinking, so Gson can still find the fields it fills. Every string
 * field starts non-null, so a missing JSON key leaves empty text, or "0" for balance.
 */
package com.alrobex.wallet.model.pojo.message;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

@Keep
public final class ERC20Message {
    /**
     * Kept as text rather than a number, so the JSON value passes through without parsing.
     */
    @Expose
    @SerializedName("balance")
    @NotNull
    private String balance = "0";

    /**
     * Stays 0 when the key is absent.
     */
    @Expose
    @SerializedName("swapingTime")
    private long swapingTime;

    @Expose
    @SerializedName("url")
    @NotNull
    private String url = "";

    @Expose
    @SerializedName("title")
    @NotNull
    private String title = "";

    @Expose
    @SerializedName("message")
    @NotNull
    private String message = "";

    @Expose
    @SerializedName("title_vi")
    @NotNull
    private String titleVi = "";

    @Expose
    @SerializedName("message_vi")
    @NotNull
    private String messageVi = "";

    @NotNull
    public final String getBalance() {
        return balance;
    }

    @NotNull
    public final String getMessage() {
        return message;
    }

    @NotNull
    public final String getMessageVi() {
        return messageVi;
    }

    public final long getSwapingTime() {
        return swapingTime;
    }

    @NotNull
    public final String getTitle() {
        return title;
    }

    @NotNull
    public final String getTitleVi() {
        return titleVi;
    }

    @NotNull
    public final String getUrl() {
        return url;
    }

    public final void setBalance(@NotNull String balance) {
        this.balance = balance;
    }

    public final void setMessage(@NotNull String message) {
        this.message = message;
    }

    public final void setMessageVi(@NotNull String messageVi) {
        this.messageVi = messageVi;
    }

    public final void setSwapingTime(long swapingTime) {
        this.swapingTime = swapingTime;
    }

    public final void setTitle(@NotNull String title) {
        this.title = title;
    }

    public final void setTitleVi(@NotNull String titleVi) {
        this.titleVi = titleVi;
    }

    public final void setUrl(@NotNull String url) {
        this.url = url;
    }

    @Override
    @NotNull
    public String toString() {
        // Wraps swapingTime in quotes like the string fields, even though it is a long.
        return "ERC20Message(balance='" + balance + "', swapingTime='" + swapingTime + "', url='" + url + "', title='"
                + title + "', message='" + message + "', titleVi='" + titleVi + "', messageVi='" + messageVi + "')";
    }
}
