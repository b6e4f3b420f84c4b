/*
 * Final checked exception that only passes an optional message to Exception.
 */
package com.alrobex.wallet.custom.exception;

import org.jetbrains.annotations.Nullable;

public final class WrongWalletAddressException extends Exception {

    public WrongWalletAddressException(@Nullable String message) {
        super(message);
    }
}
