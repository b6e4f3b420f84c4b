/*
 * Reports an order's loading state, a failure with its exception, or a success with the hash, gas
 * limit and a failed flag.
 */
package com.alrobex.wallet.ui.dAppBrowser.signmessage;

import org.jetbrains.annotations.NotNull;

public interface OrderCallback {

    void onLoading(boolean isLoading);

    void onFailure(@NotNull Object t, @NotNull Exception ex);

    void onSuccess(@NotNull Object t, @NotNull String hash, int gasLimit, boolean isFailed);
}
