/*
 * Signing variants a WalletConnect sign request can ask for.
 */
package com.alrobex.wallet.ui.walletConnect;

public enum SignMethod {
    PERSONAL,
    EIP712,
    PLAIN
}
