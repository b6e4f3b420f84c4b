/*
 * Final checked exception that only passes an optional message to Exception.
 */
package com.alrobex.wallet.custom.exception;

import org.jetbrains.annotations.Nullable;

public final class WalletDontExistedException extends Exception {

    public WalletDontExistedException(@Nullable String message) {
        super(message);
    }
}
