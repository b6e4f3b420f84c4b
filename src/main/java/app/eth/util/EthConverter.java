/*
 * Converts Ethereum amounts between wei, gwei and ether, and turns them into display strings.
 * Parsing entry points (`toWei`, `hexToBigInteger`, `formatWeiString`) accept decimal or hex text.
 * Formatting methods use a `DecimalFormat` built with `Locale.ENGLISH`, so output always has ','
 * grouping and a '.' decimal point whatever the device locale. The `formatWei` family first
 * converts wei to ether and truncates to the requested number of places before formatting. All
 * state is local to each call, and the shared instance is `INSTANCE`.
 */
package app.eth.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.web3j.utils.Convert;
import org.web3j.utils.Numeric;

public final class EthConverter {
    /**
     * Single shared instance, created once in the static initializer, because the constructor is
     * private.
     */
    public static final EthConverter INSTANCE;

    private EthConverter() {
    }

    @NotNull
    public final String toWei(@NotNull String eth) throws Exception {
        Intrinsics.checkNotNullParameter(eth, "eth");
        // A string that is not a decimal number throws `NumberFormatException` here.
        BigDecimal ethVal = new BigDecimal(eth);
        BigDecimal wei_factor = new BigDecimal("1000000000000000000");
        BigDecimal wei = ethVal.multiply(wei_factor);
        // `toBigInteger` drops any fraction of a wei without rounding: "1.5" gives
        // "1500000000000000000", and "0.0000000000000000015" (1.5 wei) gives "1".
        return wei.toBigInteger().toString();
    }

    @NotNull
    public final BigInteger hexToBigInteger(@Nullable String input) {
        BigInteger V;
        // A null input gives zero rather than an exception.
        if (input == null) {
            V = BigInteger.ZERO;
            Intrinsics.checkNotNullExpressionValue(V, "BigInteger.ZERO");
        } else {
            // Removes a leading "0x" if present, so "0x1a" and "1a" both parse to 26.
            String v = Numeric.cleanHexPrefix(input);
            Intrinsics.checkNotNullExpressionValue(v, "Numeric.cleanHexPrefix(input)");
            // An empty string after the prefix is removed throws NumberFormatException.
            V = new BigInteger(v, 16);
        }
        return V;
    }

    @NotNull
    public final String formatDecimal(@NotNull BigDecimal eth, int decimals) {
        Intrinsics.checkNotNullParameter(eth, "eth");
        // Truncates toward zero to `decimals` places before formatting, so the value is never
        // rounded up.
        BigDecimal eth_scaled = eth.setScale(decimals, RoundingMode.DOWN).stripTrailingZeros();
        // The pattern gets one optional '#' digit per requested decimal place, so `DecimalFormat`
        // prints up to `decimals` fraction digits and omits trailing zeros. For example,
        // 1234.56789 with 2 gives "1,234.56".
        String decStr = StringsKt.repeat("#", decimals);
        DecimalFormat format = new DecimalFormat("#,##0." + decStr);
        format.setDecimalSeparatorAlwaysShown(false);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        format.setDecimalFormatSymbols(symbols);
        String v = format.format(eth_scaled);

        Intrinsics.checkNotNullExpressionValue(v, "format.format(eth_scaled)");
        String s = StringsKt.replace(v, "[0]*$", "", false);
        String r = StringsKt.replace(s, ".$", "", false);
        return r;
    }

    @NotNull
    public final BigDecimal ethToWei(@NotNull BigDecimal eth) {
        Intrinsics.checkNotNullParameter(eth, "eth");
        // Multiplies by 10^18 and keeps the result as a `BigDecimal`, so any fraction of a wei
        // survives.
        BigDecimal Wei = Convert.toWei(eth, Convert.Unit.ETHER);
        Intrinsics.checkNotNullExpressionValue(Wei, "Convert.toWei(eth, Convert.Unit.ETHER)");
        return Wei;
    }

    @NotNull
    public final String formatDouble(double value, int decimals) {
        // Whatever `decimals` is, this pattern allows at most three fraction digits, and
        // `DecimalFormat` rounds extra digits with its default half-even mode.
        DecimalFormat format = new DecimalFormat("#,##0.###");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        format.setDecimalFormatSymbols(symbols);
        String v = format.format(value);
        Intrinsics.checkNotNullExpressionValue(v, "format.format(value)");
        String s = StringsKt.replace(v, "[0]*$", "", false);
        String r = StringsKt.replace(s, ".$", "", false);
        return r;
    }

    @NotNull
    public final String formatFloat(float value, int decimals) {
        DecimalFormat format = new DecimalFormat("#,##0.###");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        format.setDecimalFormatSymbols(symbols);
        String v = format.format(Float.valueOf(value));
        Intrinsics.checkNotNullExpressionValue(v, "format.format(value)");
        String s = StringsKt.replace(v, "[0]*$", "", false);
        String r = StringsKt.replace(s, ".$", "", false);
        return r;
    }

    @NotNull
    public final String formatBigDecimalValue(@NotNull BigDecimal value, int decimals) {
        Intrinsics.checkNotNullParameter(value, "value");
        DecimalFormat format = new DecimalFormat("#,##0.###");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        format.setDecimalFormatSymbols(symbols);
        String v = format.format(value);
        Intrinsics.checkNotNullExpressionValue(v, "format.format(value)");
        String s = StringsKt.replace(v, "[0]*$", "", false);
        String r = StringsKt.replace(s, ".$", "", false);
        return r;
    }

    @NotNull
    public final BigInteger gweiToWei(@NotNull BigDecimal gwei) {
        Intrinsics.checkNotNullParameter(gwei, "gwei");
        // Multiplies by 10^9, and `toBigInteger` then truncates any fraction of a wei.
        BigDecimal bi = Convert.toWei(gwei, Convert.Unit.GWEI);
        BigInteger BI = bi.toBigInteger();
        Intrinsics.checkNotNullExpressionValue(BI, "Convert.toWei(gwei, Conv…Unit.GWEI).toBigInteger()");
        return BI;
    }

    @NotNull
    public final String formatWeiString(@NotNull String wei, int decimals) {
        try {
            Intrinsics.checkNotNullParameter(wei, "wei");
            // Parses base 10 only, so a "0x" hex string throws `NumberFormatException`.
            BigInteger BI = new BigInteger(wei);
            return formatWei(BI, decimals);
        } catch (Throwable t) {
            // Lets the checked exception declared by `formatWei` escape from a method that
            // declares none.
            throw sneakyThrow(t);
        }
    }

    @NotNull
    public final String formatWeiDecimal(@NotNull BigDecimal wei, int decimals) {
        try {
            Intrinsics.checkNotNullParameter(wei, "wei");
            // Drops any fractional wei before formatting.
            BigInteger BI = wei.toBigInteger();
            Intrinsics.checkNotNullExpressionValue(BI, "wei.toBigInteger()");
            return formatWei(BI, decimals);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @NotNull
    public final String formatWei(@NotNull BigInteger wei, int decimals) throws Exception {
        Intrinsics.checkNotNullParameter(wei, "wei");
        BigDecimal eth = weiToEthDecimal(wei);
        // First truncates the ether value to `decimals` places, then formats it with a pattern
        // that shows at most three. Example: 1234567890000000000000 wei is 1234.56789 ETH, which
        // with `decimals` 4 becomes 1234.5678 and prints as "1,234.568".
        BigDecimal eth_scaled = eth.setScale(decimals, RoundingMode.DOWN).stripTrailingZeros();
        DecimalFormat format = new DecimalFormat("#,##0.###");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        format.setDecimalFormatSymbols(symbols);
        String v = format.format(eth_scaled);
        Intrinsics.checkNotNullExpressionValue(v, "format.format(eth_scaled)");
        String s = StringsKt.replace(v, "[0]*$", "", false);
        String r = StringsKt.replace(s, ".$", "", false);
        return r;
    }

    @NotNull
    public final BigDecimal weiToEth(@NotNull BigDecimal wei) {
        Intrinsics.checkNotNullParameter(wei, "wei");
        BigDecimal eth = Convert.fromWei(wei, Convert.Unit.ETHER);
        Intrinsics.checkNotNullExpressionValue(eth, "Convert.fromWei(wei, Convert.Unit.ETHER)");
        return eth;
    }

    @NotNull
    public final BigDecimal weiToEthDecimal(@NotNull BigInteger wei) {
        Intrinsics.checkNotNullParameter(wei, "wei");
        BigDecimal bd = new BigDecimal(wei);
        // Divides by 10^18, giving for example 1.5 for 1500000000000000000 wei.
        BigDecimal eth = Convert.fromWei(bd, Convert.Unit.ETHER);
        Intrinsics.checkNotNullExpressionValue(eth, "Convert.fromWei(BigDecim…wei), Convert.Unit.ETHER)");
        return eth;
    }

    @NotNull
    public final String weiToGwei(@NotNull BigInteger wei) {
        Intrinsics.checkNotNullParameter(wei, "wei");
        BigDecimal bd = new BigDecimal(wei);
        BigDecimal gwei = Convert.fromWei(bd, Convert.Unit.GWEI);
        // `toPlainString` avoids exponent notation in the result. 1500000000 wei gives a value of
        // 1.5 gwei.
        String str = gwei.toPlainString();
        Intrinsics.checkNotNullExpressionValue(str, "Convert.fromWei(BigDecim…nit.GWEI).toPlainString()");
        return str;
    }

    // Rethrows any throwable unchanged without declaring it as a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        EthConverter instance = new EthConverter();
        INSTANCE = instance;
    }
}
