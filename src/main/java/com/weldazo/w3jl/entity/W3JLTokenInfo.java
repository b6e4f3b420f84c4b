/*
 * Mutable holder for a token's contract address, name, symbol and decimal count, filled through
 * its setters.
 */
package com.weldazo.w3jl.entity;

import org.jetbrains.annotations.NotNull;

/**
 * The token a TokenService transfers.
 */
public class W3JLTokenInfo {

    /**
     * The text fields start as empty strings rather than null, so a read before any setter still
     * returns a string.
     */
    @NotNull
    private String address = "";
    @NotNull
    private String name = "";
    @NotNull
    private String symbol = "";
    /**
     * Zero until setDecimals is called.
     */
    private int decimals;

    @NotNull
    public String getAddress() {
        return address;
    }

    public void setAddress(@NotNull String address) {
        this.address = address;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(@NotNull String symbol) {
        this.symbol = symbol;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public String toString() {
        // Lists all four fields in declaration order.
        return "W3JLTokenInfo(address=" + address + ", name=" + name + ", symbol=" + symbol + ", decimals=" + decimals + ")";
    }
}
