/*
 * Declares the calls that turn token operations (transfer, approve, mint, transferFrom, burn) into
 * encoded `String` payloads from addresses, amounts and gas settings. `estimateFee` is the only
 * asynchronous member: it returns its fee as a `Single` instead of a ready value.
 */
package app.chain.service;

import io.reactivex.Single;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

public interface AbiEncoder {


    /**
     * The amount arrives as a `String` here, while the other encode methods take a `BigInteger`,
     * so callers must format it before passing it in.
     */
    @NotNull
    String encodeTransfer(@NotNull String to,
                             @NotNull String amt,
                             @NotNull BigInteger gasPrice,
                             @NotNull BigInteger gasLimit, @NotNull BigInteger nonce);

    /**
     * The operation to price is named by `functionName`, so one method covers every operation; the
     * fee is only available once the returned `Single` emits.
     */
    @NotNull
    Single<BigInteger> estimateFee(@NotNull String functionName,
                             @NotNull String from,
                             @NotNull BigInteger amt,
                             @NotNull BigInteger gasPrice,
                             @NotNull BigInteger gasLimit);

    @NotNull
    String encodeApprove(@NotNull String spender,
                         @NotNull String from,
                         @NotNull BigInteger value,
                         @NotNull BigInteger gasPrice,
                         @NotNull BigInteger gasLimit);

    @NotNull
    String encodeMint(@NotNull String from,
                  @NotNull BigInteger amt,
                  @NotNull BigInteger gasPrice,
                  @NotNull BigInteger gasLimit, @NotNull BigInteger nonce);

    /**
     * Unlike the other encode methods, this one takes no gas limit, only a gas price.
     */
    @NotNull
    String encodeTransferFrom(@NotNull String spender,
                  @NotNull String from,
                  @NotNull BigInteger value,
                  @NotNull BigInteger gasPrice);

    @NotNull
    String encodeBurn(@NotNull String owner,
                               @NotNull String from,
                               @NotNull BigInteger value,
                               @NotNull BigInteger gasPrice,
                               @NotNull BigInteger gasLimit);

}
