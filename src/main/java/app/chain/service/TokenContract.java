/*
 * Declares token-contract queries (balances, decimals, name, symbol, holders, transfer events, fee
 * and gas estimates) and two callback-based transfer calls. Queries mostly return `Single` or
 * `Observable`, except `getHolders` and `findFunction`, which answer directly. `ContractFunction`
 * pairs each supported contract call with a fixed selector string through `SelectorProvider`, and
 * `findFunction` maps a selector back to one of these constants. `DefaultImpls` fills in a default
 * nonce for `isApplied`.
 */
package app.chain.service;

import io.reactivex.Observable;
import io.reactivex.Single;

import com.weldazo.w3jl.entity.W3JLTokenInfo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import kotlin.Triple;

import org.jetbrains.annotations.NotNull;

public interface TokenContract {

	@NotNull
	Single<Boolean> isApplied(@NotNull String address,
							   @NotNull String nonce);

	/**
	 * Returns a non-null `ContractFunction` for a selector; the `INVALID` constant is available as
	 * a non-null result for selectors that match nothing.
	 */
	@NotNull
	ContractFunction findFunction(@NotNull String selector);

	@NotNull
	Single<BigDecimal> getTokenBalance(@NotNull String address,
							  @NotNull String owner);

	/**
	 * Each event is emitted as a `Triple` of two strings and an integer, streamed over time rather
	 * than collected into a list.
	 */
	@NotNull
	Observable<Triple<String, String, Integer>> getTransferEvents(@NotNull String address,
														 @NotNull String owner);

	@NotNull
	List<String> getHolders(@NotNull String address);

	@NotNull
	Single<BigDecimal> estimateFee(@NotNull String from, @NotNull BigInteger value);

	@NotNull
	Single<BigInteger> estimateGas(@NotNull String tokenAddress);

	@NotNull
	Single<BigDecimal> getOwnBalance(@NotNull String address);

	@NotNull
	Single<BigDecimal> getBalanceForToken(@NotNull String address, @NotNull W3JLTokenInfo tokenInfo);

	@NotNull
	Single<Integer> getDecimals(@NotNull String address, @NotNull String tokenAddress);

	@NotNull
	Single<String> getName(@NotNull String address, @NotNull String tokenAddress);

	@NotNull
	Single<String> getSymbol(@NotNull String address, @NotNull String tokenAddress);

	/**
	 * Returns nothing, so any effect of the token info is seen only through later calls on this
	 * contract.
	 */
	void initTokenInfo(@NotNull W3JLTokenInfo tokenInfo);

	/**
	 * Takes an explicit contract address, unlike `transferToken`, which has none; both report the
	 * outcome through `callback` rather than a return value.
	 */
	void transferTokenContract(@NotNull String contractAddress, @NotNull String from, @NotNull String to,
							   @NotNull String privateKey, @NotNull BigInteger amount, @NotNull BigInteger gasPrice,
							   @NotNull BigInteger gasLimit, @NotNull TransactionCallback callback);

	void transferToken(@NotNull String from, @NotNull String to, @NotNull String privateKey,
					   @NotNull BigInteger amount, @NotNull BigInteger gasPrice, @NotNull BigInteger gasLimit,
					   @NotNull TransactionCallback callback);


	/**
	 * Each constant overrides `getSelector` with its own fixed string, so adding a function means
	 * adding a constant with its own override.
	 */
	enum ContractFunction implements SelectorProvider {
		TOTAL_SUPPLY() {
			@NotNull
			@Override
			public String getSelector() {
				return "0x18160ddd";
			}
		},

		BALANCE_OF() {
			@NotNull
			@Override
			public String getSelector() {
				return "0x70a08231";
			}
		},

		TRANSFER() {
			@NotNull
			@Override
			public String getSelector() {
				return "0xa9059cbb";
			}
		},

		TRANSFER_FROM() {
			@NotNull
			@Override
			public String getSelector() {
				return "0x23b872dd";
			}
		},

		APPROVE() {
			@NotNull
			@Override
			public String getSelector() {
				return "0x095ea7b3";
			}
		},

		ALLOWANCE() {
			@NotNull
			@Override
			public String getSelector() {
				return "0xdd62ed3e";
			}
		},

		/**
		 * `"invalid"` has no `0x` prefix and differs from every other selector here, so it cannot
		 * be mistaken for a real function's selector.
		 */
		INVALID() {
			@NotNull
			@Override
			public String getSelector() {
				return "invalid";
			}
		};
	}

	/**
	 * Exposes only the selector string; `ContractFunction` implements it per constant.
	 */
	interface SelectorProvider {
		@NotNull
		String getSelector();
	}

	// Default-argument bridge: bit 2 of the mask means "nonce" was omitted and defaults to ""
	final class DefaultImpls {
		public static Single isApplied$default(TokenContract contract, String address, String nonce, int mask, Object handler) {
			// A non-null handler always throws, so only a null handler reaches `isApplied`.
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: isApplied");
			}
			return contract.isApplied(address, (mask & 2) != 0 ? "" : nonce);
		}
	}

}
