package com.alrobex.wallet.ui.walletConnect;

// Ordinal mapping used by a switch over SignMethod
public final class SignMethodMap {
    /**
     * Numbers follow declaration order, ordinal plus one: PERSONAL 1, EIP712 2, PLAIN 3.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[SignMethod.values().length];

    static {
        $EnumSwitchMapping$0[SignMethod.PERSONAL.ordinal()] = 1;
        $EnumSwitchMapping$0[SignMethod.EIP712.ordinal()] = 2;
        $EnumSwitchMapping$0[SignMethod.PLAIN.ordinal()] = 3;
    }
}
