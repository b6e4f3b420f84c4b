/*
 * Like OrderCallback but without a gas limit: it reports loading, a failure with its exception, or
 * a success with a hash and a failed flag.
 */
package com.alrobex.wallet.ui.dAppBrowser.signmessage;

import org.jetbrains.annotations.NotNull;

public interface SignCallback {
    void onLoading(boolean isLoading);

    void onFailure(@NotNull Object t, @NotNull Exception ex);

    void onSuccess(@NotNull Object t, @NotNull String hash, boolean isFailed);
}
