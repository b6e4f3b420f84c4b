/*
 * An immutable value that holds one gas price string, mapped to the JSON key "gasprice". The
 * no-argument constructor passes "0" to the main constructor. Equality and hash code depend only
 * on that string.
 */
package com.alrobex.wallet.model.pojo.appConfiguration;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GasPriceConfig {
    @SerializedName("gasprice")
    @NotNull
    private final String gasPrice;

    public GasPriceConfig(@NotNull String gasPrice) {
        this.gasPrice = gasPrice;
    }

    public GasPriceConfig() {
        this("0");
    }

    @NotNull
    public final String getGasPrice() {
        return gasPrice;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Returns true at once for the same object; otherwise the other object must be a
        // GasPriceConfig with an equal string, so "20" against "20" is true but "20" against
        // "20.0" is false.
        if (this != o) {
            if (o instanceof GasPriceConfig) {
                GasPriceConfig other = (GasPriceConfig) o;
                if (gasPrice == null ? other.gasPrice == null : gasPrice.equals(other.gasPrice)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String gasPrice = this.gasPrice;
        return gasPrice != null ? gasPrice.hashCode() : 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "GasPriceConfig(gasprice=" + gasPrice + ")";
    }
}
