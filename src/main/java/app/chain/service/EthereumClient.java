/*
 * Describes the node-facing operations: sending, signing and hashing transactions, reading
 * balances, gas price and nonces, watching balances, deploying contracts, estimating gas and
 * encoding function calls. Most results come back as RxJava `Single` or `Observable` values;
 * `submitTransaction` reports through a `TransactionCallback` instead. `DefaultImpls` supplies
 * static bridges that fill in default values for omitted arguments before calling the matching
 * interface method.
 */
package app.chain.service;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.ExecutionException;

import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EthereumClient {

	/**
	 * Value, gas price, gas limit and data may be null, so callers can leave them out here, unlike
	 * `submitTransaction`, where only `data` is nullable.
	 */
	@NotNull
	Single<String> sendTransaction(@NotNull String from,
						   @NotNull String to,
						   @Nullable BigInteger value,
						   @Nullable BigInteger gasPrice,
						   @Nullable BigInteger gasLimit,
						   @Nullable String data);


	/**
	 * Returns nothing and reports through `callback`; it declares `InterruptedException` and
	 * `ExecutionException`, so every caller must catch or rethrow them.
	 */
	void submitTransaction(@NotNull String from,
						   @NotNull String to,
						   @NotNull BigInteger value,
						   @NotNull BigInteger gasPrice,
						   @NotNull BigInteger gasLimit,
						   @Nullable String data,
						   @NotNull TransactionCallback callback) throws InterruptedException, ExecutionException;

	@NotNull
	Single<BigInteger> getAccountBalance(@NotNull String address,
										  @Nullable BigInteger atBlock);

	@NotNull
	Single<BigInteger> getGasPrice();

	@NotNull
	Single<String> getNonce(@NotNull String address);

	/**
	 * Returns a plain `Triple` rather than a `Single`, so the call gives its result synchronously;
	 * `nonce` and `data` may be null.
	 */
	@NotNull
	Triple<Integer, String, Object> signTransaction(@NotNull String to,
											   @NotNull String value,
											   @Nullable BigInteger nonce,
											   @NotNull BigInteger gasPrice,
											   @NotNull BigInteger gasLimit,
											   @Nullable String data,
											   boolean privateKey);

	@NotNull
	Single<String> getTransactionHash(@NotNull String rawTransaction);


	@NotNull
	Observable<BigInteger> watchBalance(@NotNull String address);

	@NotNull
	Single<BigInteger> deployContract(@NotNull String from,
										  @NotNull String bytecode,
										  @Nullable BigInteger value,
										  @Nullable BigInteger chainId,
										  @Nullable BigInteger gasLimit,
										  @NotNull String data,
										  @NotNull List<Triple<String, String, String>> paramTypes);



	@NotNull
	Single<BigInteger> estimateGas(@NotNull String from,
									@NotNull String to,
									@Nullable BigInteger amount,
									@Nullable BigInteger chainId,
									@Nullable BigInteger gasLimit,
									@Nullable String data);



	/**
	 * Parameters are passed as `(String, String, String)` triples, the same shape `deployContract`
	 * takes for `paramTypes`.
	 */
	@NotNull
	String encodeFunctionCall(@NotNull String signature,
							  @NotNull List<Triple<String, String, String>> paramTypes);

	// Default-argument bridges: a set mask bit means the matching argument was omitted
	final class DefaultImpls {
		/**
		 * A non-null `handler` always throws; only a null handler reaches the real call.
		 */
		public static Single getAccountBalance$default(EthereumClient client, String address, BigInteger atBlock, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAccountBalance");
			}
			// Bit 2 stands for the second parameter, `atBlock`; for example, mask 2 sends null
			// even if a block number was supplied, while mask 0 passes `atBlock` through.
			return client.getAccountBalance(address, (mask & 2) != 0 ? null : atBlock);
		}

		public static Triple signTransaction$default(EthereumClient client, String to, String value, BigInteger nonce,
				BigInteger gasPrice, BigInteger gasLimit, String data, boolean privateKey, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: signTransaction");
			}
			// Only bit 0x40, the seventh parameter `privateKey`, is checked, and an omitted flag
			// becomes `true`; for mask 0x40 with `privateKey=false` the call still gets `true`,
			// while omitted-looking `nonce` or `data` are passed on unchanged.
			return client.signTransaction(to, value, nonce, gasPrice, gasLimit, data, (mask & 0x40) != 0 ? true : privateKey);
		}
	}

}
