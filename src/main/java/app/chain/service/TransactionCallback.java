/*
 * Receives the result of a broadcast transaction: its hash, or the failure.
 */
package app.chain.service;

import org.jetbrains.annotations.NotNull;

public interface TransactionCallback {

	void onSuccess(@NotNull String hash);

	void onError(@NotNull Exception e);

}
