package com.weldazo.w3jl.entity;

import org.jetbrains.annotations.NotNull;

/**
 * A chain the app talks to: its RPC URL, chain name and ids, and default gas values.
 */
public interface IProvider {

    /** JSON-RPC URL of the node. */
    @NotNull
    String getNetworkProvider();

    /** "AlroBex" or "Ethereum". */
    @NotNull
    String getChain();

    /** The app's network id (NetworkConfig's ids, kept in the preferences). */
    int getId();

    /** The chain id. */
    byte getChainIdBytes();

    @NotNull
    String getNetworkName();

    /** Symbol of the native coin. */
    @NotNull
    String getBaseTokenUnit();

    /** In wei. */
    @NotNull
    String defaultGasPrice();

    @NotNull
    String defaultGasLimit();
}
