/*
 * Final checked exception that only passes an optional message to Exception.
 */
package com.alrobex.wallet.custom.exception;

import org.jetbrains.annotations.Nullable;

public final class WalletAlreadyExistedException extends Exception {

    public WalletAlreadyExistedException(@Nullable String message) {
        super(message);
    }
}
