/*
 * The two tables give case numbers 1 to 3 by ordinal in different orders: table 0 is PERSONAL 1,
 * PLAIN 2, EIP712 3, and table 1 is PLAIN 1, EIP712 2, PERSONAL 3. Both are sized from values(),
 * so a constant added later maps to 0.
 */
package com.alrobex.wallet.ui.walletConnect;

// Ordinal mappings used by switches over SignMethod
public final class WalletConnectTypeMap {
    public static final int[] $EnumSwitchMapping$0 = new int[SignMethod.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        SignMethod personal = SignMethod.PERSONAL;
        $EnumSwitchMapping$0[personal.ordinal()] = 1;
        SignMethod plain = SignMethod.PLAIN;
        $EnumSwitchMapping$0[plain.ordinal()] = 2;
        SignMethod eip712 = SignMethod.EIP712;
        $EnumSwitchMapping$0[eip712.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[SignMethod.values().length];
        $EnumSwitchMapping$1[plain.ordinal()] = 1;
        $EnumSwitchMapping$1[eip712.ordinal()] = 2;
        $EnumSwitchMapping$1[personal.ordinal()] = 3;
    }
}
