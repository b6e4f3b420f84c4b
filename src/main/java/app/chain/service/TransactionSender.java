/*
 * Declares three transfer operations: ether, tokens from a contract, and tokens sent on behalf of
 * another address. Each takes a chain id and gas limit and reports its result through a
 * `TransactionCallback` instead of a return value.
 */
package app.chain.service;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

public interface TransactionSender {

	void sendEther(@NotNull String to,
		   @NotNull BigInteger value,
		   @NotNull BigInteger chainId,
		   @NotNull BigInteger gasLimit,
		   @NotNull BigInteger gasPrice,
		   @NotNull TransactionCallback callback);

	void sendToken(@NotNull String contractAddress,
		   @NotNull String to,
		   @NotNull BigInteger value,
		   @NotNull BigInteger chainId,
		   @NotNull BigInteger gasLimit,
		   @NotNull TransactionCallback callback);

	/**
	 * Names a `from` address instead of a `to` address, and takes no gas price, just like
	 * `sendToken`.
	 */
	void sendTokenFrom(@NotNull String contractAddress,
		   @NotNull String from,
		   @NotNull BigInteger value,
		   @NotNull BigInteger chainId,
		   @NotNull BigInteger gasLimit,
		   @NotNull TransactionCallback callback);

}
