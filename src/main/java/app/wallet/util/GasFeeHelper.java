/*
 * Resolves a transaction's gas limit and gas price from optional user strings and never lets
 * either fall below a floor. The floor comes from the current network provider, which is read from
 * NetworkConfig on each call, or from AppConstants. Also decodes hex strings into text and
 * rethrows decoding errors unchecked.
 */
package app.wallet.util;

import com.weldazo.w3jl.entity.IProvider;

import java.math.BigDecimal;
import java.nio.charset.Charset;

import app.eth.util.KeyValidator;
import app.network.NetworkConfig;
import kotlin.text.StringsKt;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GasFeeHelper {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {}

        /**
         * The floor is AppConstants' high limit when deviceType is true, otherwise the provider's
         * default. With a 500000 floor, "21000" keeps 500000, "600000" returns 600000, and "abc"
         * parses to null and keeps 500000.
         */
        @NotNull
        public final BigDecimal resolveGasLimit(@Nullable String gLimitStr, @Nullable Integer chainId, boolean deviceType) {
            IProvider provider = NetworkConfig.accessor.getProvider();
            BigDecimal result;
            if (deviceType) {
                result = AppConstants.INSTANCE.getHighGasLimit();
            } else {
                result = new BigDecimal(provider.defaultGasLimit());
            }
            if (gLimitStr != null) {
                try {
                    BigDecimal parsed = StringsKt.toBigDecimalOrNull(gLimitStr);
                    // Only a value at or above the minimum replaces it
                    if (parsed != null && parsed.compareTo(result) >= 0) {
                        result = new BigDecimal(gLimitStr);
                    }
                } catch (Exception ignored) {
                }
            }
            return result;
        }

        /**
         * Returns the provider's default price for null, unparsable or lower input, and also when
         * anything in the try throws; otherwise it returns the input. With a default of 1000,
         * "900" gives 1000 and "1500" gives 1500.
         */
        @NotNull
        public final BigDecimal resolveGasPrice(@Nullable String gPriceStr, @Nullable Integer chainId) {
            IProvider provider = NetworkConfig.accessor.getProvider();
            BigDecimal result;
            try {
                if (gPriceStr == null) {
                    result = new BigDecimal(provider.defaultGasPrice());
                } else {
                    BigDecimal parsed = StringsKt.toBigDecimalOrNull(gPriceStr);
                    if (parsed == null) {
                        result = new BigDecimal(provider.defaultGasPrice());
                    } else if (parsed.compareTo(new BigDecimal(provider.defaultGasPrice())) < 0) {
                        // Never go below the provider's default price
                        result = new BigDecimal(provider.defaultGasPrice());
                    } else {
                        result = new BigDecimal(gPriceStr);
                    }
                }
            } catch (Exception e) {
                result = new BigDecimal(provider.defaultGasPrice());
            }
            return result;
        }

        /**
         * Decodes pairs of hex digits into bytes after KeyValidator.stripHexPrefix and reads them
         * with the platform default charset. For example, 4142 gives bytes 0x41 0x42, which UTF-8
         * reads as AB. Odd-length or non-hex input throws DecoderException unchecked.
         */
        @NotNull
        public final String decodeHexString(@NotNull String src) {
            try {
                byte[] bytes = Hex.decodeHex(KeyValidator.INSTANCE.stripHexPrefix(src));
                Charset charset = Charset.defaultCharset();
                return new String(bytes, charset);
            } catch (DecoderException e) {
                throw rethrow(e);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is erased at run time, so the original exception object propagates as
            // is. The RuntimeException return type only lets callers write throw rethrow(e), so
            // the compiler treats that branch as ended.
            throw (T) thrown;
        }
    }
}
