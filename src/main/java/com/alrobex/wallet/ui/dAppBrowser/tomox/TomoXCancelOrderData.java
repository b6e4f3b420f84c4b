/*
 * Holds one exchange order decoded from a hex-encoded data string. Companion.parseData turns the
 * hex into text, strips the "TOMOX_ORDER:" marker, Base64-decodes the rest as UTF-8 JSON and lets
 * Gson fill the twelve nullable fields by their serialized names. Objects do not change after
 * construction. equals, hashCode and toString cover all twelve fields, while getters expose only
 * amount, pair, price and side.
 */
package com.alrobex.wallet.ui.dAppBrowser.tomox;

import android.util.Base64;

import app.eth.util.HexUtils;
import app.wallet.core.util.AppLogger;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TomoXCancelOrderData {

    /**
     * Single instance that holds parseData, reached as TomoXCancelOrderData.Companion.
     */
    public static final Companion Companion = new Companion();

    /**
     * Every field is nullable, and Gson leaves a field null when its key is absent from the JSON.
     */
    @SerializedName("amount")
    @Nullable
    private final Double amount;

    @SerializedName("side")
    @Nullable
    private final String side;

    @SerializedName("price")
    @Nullable
    private final Double price;

    @SerializedName("action")
    @Nullable
    private final String action;

    @SerializedName("filled")
    @Nullable
    private final Double filled;

    @SerializedName("time")
    @Nullable
    private final String time;

    @SerializedName("type")
    @Nullable
    private final String type;

    @SerializedName("nonce")
    @Nullable
    private final String nonce;

    @SerializedName("hash")
    @Nullable
    private final String hash;

    @SerializedName("pair")
    @Nullable
    private final String pair;

    @SerializedName("status")
    @Nullable
    private final String status;

    @SerializedName("orderHash")
    @Nullable
    private final String orderHash;

    /**
     * Only these four fields have getters; the rest can be seen only through toString, equals and
     * hashCode.
     */
    @Nullable
    public final Double getAmount() {
        return this.amount;
    }

    @Nullable
    public final String getPair() {
        return this.pair;
    }

    @Nullable
    public final Double getPrice() {
        return this.price;
    }

    @Nullable
    public final String getSide() {
        return this.side;
    }

    @Override
    @NotNull
    public String toString() {
        // Lists all twelve fields in declaration order; a null field prints as "null".
        return "TomoXCancelOrderData(amount=" + this.amount + ", side=" + this.side + ", price=" + this.price + ", action=" + this.action + ", filled=" + this.filled + ", time=" + this.time + ", type=" + this.type + ", nonce=" + this.nonce + ", hash=" + this.hash + ", pair=" + this.pair + ", status=" + this.status + ", orderHash=" + this.orderHash + ")";
    }

    @Override
    public int hashCode() {

        // i holds the orderHash term, the only one not multiplied by 31.
        int i = 0;

        Double amount = this.amount;
        // Each step adds a field's hash, or 0 for null, and multiplies by 31, wrapping on int
        // overflow. If only status is set, to a string hashing to h, result is h*31 after the
        // status step and the method returns h*31; with every field null it returns 0.
        int result = ((amount != null ? amount.hashCode() : 0) * 31);

        String side = this.side;
        result = ((result + (side != null ? side.hashCode() : 0)) * 31);

        Double price = this.price;
        result = ((result + (price != null ? price.hashCode() : 0)) * 31);

        String action = this.action;
        result = ((result + (action != null ? action.hashCode() : 0)) * 31);

        Double filled = this.filled;
        result = ((result + (filled != null ? filled.hashCode() : 0)) * 31);

        String time = this.time;
        result = ((result + (time != null ? time.hashCode() : 0)) * 31);

        String type = this.type;
        result = ((result + (type != null ? type.hashCode() : 0)) * 31);

        String nonce = this.nonce;
        result = ((result + (nonce != null ? nonce.hashCode() : 0)) * 31);

        String hash = this.hash;
        result = ((result + (hash != null ? hash.hashCode() : 0)) * 31);

        String pair = this.pair;
        result = ((result + (pair != null ? pair.hashCode() : 0)) * 31);

        String status = this.status;
        result = ((result + (status != null ? status.hashCode() : 0)) * 31);

        String orderHash = this.orderHash;

        if (orderHash != null)
            i = orderHash.hashCode();

        return result + i;
    }

    @Override
    public boolean equals(@Nullable Object o) {

        // A reference to the same object goes straight to true.
        if (this != o) {

            if ((o instanceof TomoXCancelOrderData)) {

                TomoXCancelOrderData other = (TomoXCancelOrderData) o;

                // Fields are compared in declaration order, and null equals only null. The Doubles
                // use Double.equals, so NaN matches NaN and 0.0 differs from -0.0.
                if (Intrinsics.areEqual((Object) this.amount, (Object) other.amount))
                    if (Intrinsics.areEqual(this.side, other.side))
                        if (Intrinsics.areEqual((Object) this.price, (Object) other.price))
                            if (Intrinsics.areEqual(this.action, other.action))
                                if (Intrinsics.areEqual((Object) this.filled, (Object) other.filled))
                                    if (Intrinsics.areEqual(this.time, other.time))
                                        if (Intrinsics.areEqual(this.type, other.type))
                                            if (Intrinsics.areEqual(this.nonce, other.nonce))
                                                if (Intrinsics.areEqual(this.hash, other.hash))
                                                    if (Intrinsics.areEqual(this.pair, other.pair))
                                                        if (Intrinsics.areEqual(this.status, other.status))
                                                            if (Intrinsics.areEqual(this.orderHash, other.orderHash))
                                                                return true;

            }

            return false;
        }

        return true;
    }

    /**
     * Fields are stored as given, with no validation.
     */
    public TomoXCancelOrderData(@Nullable Double amount, @Nullable String side, @Nullable Double price, @Nullable String action, @Nullable Double filled, @Nullable String time, @Nullable String type, @Nullable String nonce, @Nullable String hash, @Nullable String pair, @Nullable String status, @Nullable String orderHash) {
        super();
        this.amount = amount;
        this.side = side;
        this.price = price;
        this.action = action;
        this.filled = filled;
        this.time = time;
        this.type = type;
        this.nonce = nonce;
        this.hash = hash;
        this.pair = pair;
        this.status = status;
        this.orderHash = orderHash;
    }

    /**
     * Sets every field to null. Gson uses this constructor when deserializing, then sets the
     * fields found in the JSON.
     */
    public TomoXCancelOrderData() {
        this(null, null, null, null, null, null, null, null, null, null, null, null);
    }

    public static final class Companion {

        @Nullable
        public final TomoXCancelOrderData parseData(@Nullable String data) {

            TomoXCancelOrderData result;

            try {

                // The steps run in order: hex to text, strip the marker, Base64, UTF-8 JSON, Gson.
                // A failure at any step lands in the catch.
                String decodedValue = HexUtils.INSTANCE.hexToString(data);

                AppLogger.Companion logger = AppLogger.Companion;
                String msg = "SignTomoXOrderFragment > parseData decodedValue: " + decodedValue;
                logger.log(msg);

                String prefix = "SignTomoXOrderFragment > parseData base64Data: ";
                // Removes every case-sensitive occurrence of the marker, not just a leading one;
                // text without the marker passes through unchanged.
                String base64Data = StringsKt.replace(decodedValue, "TOMOX_ORDER:", "", false);
                String base64Msg = prefix + base64Data;
                logger.log(base64Msg);
                // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which
                // is caught below.
                byte[] rawData = Base64.decode(base64Data, 0);
                String json = new String(rawData, Charsets.UTF_8);
                Gson gson = new Gson();
                // Keys missing from the JSON leave their fields null, and unknown keys are
                // ignored.
                result = gson.fromJson(json, TomoXCancelOrderData.class);
            } catch (Throwable e) {
                // Any Throwable from decoding or parsing is logged and turned into a null result,
                // so callers must check for null.
                AppLogger.Companion errorLogger = AppLogger.Companion;
                String errorMsg = "SignTomoXOrderFragment > parseData: " + e.getLocalizedMessage();
                errorLogger.log(errorMsg);
                result = null;
            }

            return result;
        }

        private Companion() {
        }
    }
}
