/*
 * Thin null-tolerant wrappers over web3j checks for addresses, private keys and hex prefixes. A
 * null argument makes the boolean checks return false, and never reaches the library.
 */
package app.eth.util;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.web3j.crypto.WalletUtils;
import org.web3j.utils.Numeric;

public final class KeyValidator {
    public static final KeyValidator INSTANCE;

    private KeyValidator() {
    }

    @NotNull
    public final String stripHexPrefix(@NotNull String src) {
        Intrinsics.checkNotNullParameter(src, "src");
        // Leaves the string unchanged when it has no "0x" prefix.
        String stripped = Numeric.cleanHexPrefix(src);
        Intrinsics.checkNotNullExpressionValue(stripped, "Numeric.cleanHexPrefix(src)");
        return stripped;
    }

    public final boolean isValidAddress(@Nullable String address) {
        return address == null ? false : WalletUtils.isValidAddress(address);
    }

    public final boolean isValidPrivateKey(@Nullable String privateKey) {
        return privateKey == null ? false : WalletUtils.isValidPrivateKey(privateKey);
    }

    static {
        KeyValidator instance = new KeyValidator();
        INSTANCE = instance;
    }
}
