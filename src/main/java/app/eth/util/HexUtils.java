/*
 * Small helpers for hex-encoded data: packing bytes into an int, decoding hex into UTF-8 text, and
 * testing for a "0x" prefix. Null input gives a neutral result (an empty string or false) instead
 * of an exception. The shared instance is `INSTANCE`.
 */
package app.eth.util;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.web3j.utils.Numeric;

public final class HexUtils {
    public static final HexUtils INSTANCE;

    private HexUtils() {
    }

    // Combines the bytes into an int, least significant byte first.
    public final int bytesToInt(@NotNull byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        // An empty array returns 0. With {0x01, 0x02} the loop ORs 0x01 at shift 0 and 0x02 at
        // shift 8, giving 0x0201 = 513.
        int result = 0;
        int shift = 0;
        for (byte element : bytes) {
            // Masking with 0xFF stops sign extension of negative bytes from setting the higher
            // bits.
            result |= (element & 0xFF) << shift;
            shift += 8;
        }
        return result;
    }

    @NotNull
    public final String hexToString(@Nullable String hex) {
        if (hex == null) {
            return "";
        } else {
            // Hex digits are decoded to raw bytes, which are then read as UTF-8, so "0x6869"
            // yields "hi". Invalid UTF-8 sequences become replacement characters.
            byte[] bA = Numeric.hexStringToByteArray(hex);
            Intrinsics.checkNotNullExpressionValue(bA, "bA");
            return new String(bA, Charsets.UTF_8);
        }
    }

    public final boolean hasHexPrefix(@Nullable String value) {
        boolean result = false;
        try {
            // Any exception from the library check is swallowed, and the result stays false.
            result = Numeric.containsHexPrefix(value);
        } catch (Throwable ignored) {
        }

        return result;
    }

    static {
        HexUtils instance = new HexUtils();
        INSTANCE = instance;
    }
}
