/*
 * Declares the wallet key operations of the chain layer: a mnemonic word list and mnemonic
 * generation, four message-signing variants, and wallet creation from a private key or a mnemonic,
 * delivered as RxJava Single values.
 */
package app.chain.service;

import com.weldazo.w3jl.entity.W3JLWallet;

import io.reactivex.Single;

import java.util.List;

import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wallet creation and message signing. Each sign method returns (address, message, signature).
 */
public interface MessageSigner {

	@NotNull
	List<String> getMnemonicWords();

	@NotNull
	String generateMnemonic();

	@NotNull
	Triple<String, String, String> signMessage(@Nullable String privateKey, @Nullable String message);

	@NotNull
	Triple<String, String, String> signStructuredMessage(@Nullable String privateKey, @Nullable String message);

	/**
	 * Only the byte and hex signing variants and mnemonic wallet creation declare a checked
	 * Exception, so Java callers of these three must handle it.
	 */
	@NotNull
	Triple<String, String, String> signMessageBytes(@Nullable String privateKey, @Nullable String message) throws Exception;

	@NotNull
	Triple<String, String, String> signHexMessage(@Nullable String privateKey, @Nullable String message) throws Exception;

	/**
	 * The key is required; the password may be null.
	 */
	@NotNull
	Single<W3JLWallet> createWalletFromPrivateKey(@NotNull String privateKey, @Nullable String password);

	@NotNull
	Single<W3JLWallet> createWalletFromMnemonic(@NotNull String mnemonics, @Nullable String password) throws Exception;

}
