/*
 * Scales amounts in named Ethereum units up to wei. The nested `Unit` enum holds each unit's
 * power-of-ten factor. `toWei` parses a decimal string and passes it to `multiplyByWeiFactor`,
 * which does the multiplication. Results stay `BigDecimal`, so a fractional wei is kept rather
 * than truncated.
 */
package app.eth.util;

import java.math.BigDecimal;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class UnitConverter {
    public static final UnitConverter INSTANCE;

    private UnitConverter() {
    }

    @NotNull
    public final BigDecimal toWei(@NotNull String number, @NotNull UnitConverter.Unit unit) {
        Intrinsics.checkNotNullParameter(number, "number");
        Intrinsics.checkNotNullParameter(unit, "unit");
        // A non-numeric string throws `NumberFormatException`.
        BigDecimal value = new BigDecimal(number);
        return this.multiplyByWeiFactor(value, unit);
    }

    @NotNull
    public final BigDecimal multiplyByWeiFactor(@NotNull BigDecimal number, @NotNull UnitConverter.Unit unit) {
        Intrinsics.checkNotNullParameter(number, "number");
        Intrinsics.checkNotNullParameter(unit, "unit");
        // For example, "2.5" in `GWEI` is 2.5 × 10^9, which gives 2500000000.0.
        BigDecimal result = number.multiply(unit.getWeiFactor());
        Intrinsics.checkNotNullExpressionValue(result, "number.multiply(unit.weiFactor)");
        return result;
    }

    static {
        UnitConverter instance = new UnitConverter();
        INSTANCE = instance;
    }

    /**
     * Each constant maps a lowercase symbol to a factor of 10^decimals wei, from 1 for `WEI` up to
     * 10^27 for `GETHER`.
     */
    public static enum Unit {
        WEI("wei", 0),
        KWEI("kwei", 3),
        MWEI("mwei", 6),
        GWEI("gwei", 9),
        SZABO("szabo", 12),
        FINNEY("finney", 15),
        ETHER("ether", 18),
        KETHER("kether", 21),
        METHER("mether", 24),
        GETHER("gether", 27);

        @NotNull
        private String symbol;
        @NotNull
        private final BigDecimal weiFactor;

        private Unit(String symbol, int decimals) {
            this.symbol = symbol;
            // The power is computed exactly by `BigDecimal`, so even 10^27 is not subject to the
            // rounding error of a double.
            BigDecimal factor = BigDecimal.TEN.pow(decimals);
            Intrinsics.checkNotNullExpressionValue(factor, "BigDecimal.TEN.pow(factor)");
            this.weiFactor = factor;
        }

        @NotNull
        public final BigDecimal getWeiFactor() {
            return this.weiFactor;
        }

        @Override
        @NotNull
        public String toString() {
            // Returns the lowercase symbol, so `toString` differs from `name()`: `GWEI` prints as
            // "gwei".
            return this.symbol;
        }
    }
}
