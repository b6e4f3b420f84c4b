package app.chain.service;

import g.c.n_2;
import g.c.w;

import java.math.BigDecimal;
import java.util.List;

import kotlin.Triple;

import org.jetbrains.annotations.NotNull;

public interface TokenContract {

	@NotNull
	w<Boolean> isTOMOZApplied(@NotNull String address,
							   @NotNull String nonce);

	@NotNull
	ContractFunction findFunction(@NotNull String selector);

	@NotNull
	w<BigDecimal> getTokenBalance(@NotNull String address,
							  @NotNull String owner);

	@NotNull
	n_2<Triple<String, String, Integer>> getTransferEvents(@NotNull String address,
														 @NotNull String owner);

	@NotNull
	List<String> getHolders(@NotNull String address);


	/**
	 * Each selector is "0x" plus eight hex digits, which is four bytes. INVALID returns the
	 * literal "invalid" instead, so check for it before using a selector as call data.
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

		INVALID() {
			@NotNull
			@Override
			public String getSelector() {
				return "invalid";
			}
		};
	}

	interface SelectorProvider {
		@NotNull
		String getSelector();
	}

	// Default-argument bridge: bit 2 of the mask means "nonce" was omitted and defaults to ""
	final class DefaultImpls {
		/**
		 * A non-null handler marks a super call, which this bridge rejects. Only mask value 2 is
		 * read, so address is always passed through unchanged.
		 */
		public static w isTOMOZApplied$default(TokenContract contract, String address, String nonce, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: isTOMOZApplied");
			}
			return contract.isTOMOZApplied(address, (mask & 2) != 0 ? "" : nonce);
		}
	}

}
