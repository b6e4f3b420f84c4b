package com.weldazo.w3jl.service;

import app.chain.service.TransactionCallback;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

public interface Web3Repository {

    /**
     * Sends a withdrawal of the stake that became withdrawable at blockNumber, the index-th entry
     * of the sender's withdrawals.
     */
    void withdraw(@NotNull String privateKey,
                  @NotNull BigInteger blockNumber,
                  @NotNull BigInteger index,
                  @NotNull BigInteger gasPrice,
                  @NotNull BigInteger gasLimit,
                  @NotNull TransactionCallback callback);
}
