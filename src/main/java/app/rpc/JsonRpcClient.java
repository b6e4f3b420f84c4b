/*
 * Declares a JSON-RPC client that is started, builds `EncryptedModel` requests by method name, and
 * serializes them into a `StringBuilder`.
 */
package app.rpc;

import crypto.model.EncryptedModel;

import org.jetbrains.annotations.NotNull;

public interface JsonRpcClient {

	void start();

	@NotNull
	EncryptedModel createRequest(@NotNull String method);

	@NotNull
	StringBuilder serialize(@NotNull EncryptedModel request);
}
