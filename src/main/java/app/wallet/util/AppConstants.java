/*
 * Holds fixed app-wide settings behind one instance, INSTANCE, whose getters return private static
 * values: a wallet name, a network timeout, gas defaults, accepted URI scheme prefixes, paging and
 * cache sizes, a dapp URL, a retry count and a polling interval. Three nested enums attach values
 * to constants: Environment2 gives each environment a network id, ExpandState is a plain two-way
 * flag, and ChartPeriod pairs each chart range with a request key and a string resource label.
 * Callers read everything through INSTANCE, since the getters are instance methods.
 */
package app.wallet.util;

import com.zoidpay.zoidpaywallet.R;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

public final class AppConstants {

    @NotNull
    private static final String walletName = "app_wallet";

    /**
     * 60 * 1000 = 60000 milliseconds, which is one minute.
     */
    private static final int timeoutMillis = 60 * 1000;

    @NotNull
    private static final String defaultGasPrice = "300000000";

    /**
     * Created during class initialisation before the later fields are assigned, which does no harm
     * because the private constructor reads none of them.
     */
    public static final AppConstants INSTANCE = new AppConstants();

    @NotNull
    private static final BigDecimal lowGasLimit = new BigDecimal(50000);

    /**
     * GasFeeHelper uses this as the gas-limit floor when its deviceType flag is true.
     */
    @NotNull
    private static final BigDecimal highGasLimit = new BigDecimal(500000);

    /**
     * Held as a plain array, and getSchemePrefixes returns this same array, so writing into the
     * result changes it for every later caller.
     */
    @NotNull
    private static final String[] schemePrefixes = new String[]{"alrobex:", "ethereum:", "wc:"};

    /**
     * These mutable fields have no setters in this class, so they keep their initial values.
     */
    private static int decimalDigits = 9;

    private static int listPageSize = 100;

    private static int historyPageSize = 100;

    @NotNull
    private static String dappUrl = "https://wallet.example/dapp";

    private static int cacheSize = 500;

    private static int retryCount = 10;

    private static int pollIntervalMillis = 2000;

    private AppConstants() {}

    @NotNull
    public final String getWalletName() {
        return walletName;
    }

    @NotNull
    public final BigDecimal getLowGasLimit() {
        return lowGasLimit;
    }

    public final int getTimeoutMillis() {
        return timeoutMillis;
    }

    @NotNull
    public final BigDecimal getHighGasLimit() {
        return highGasLimit;
    }

    @NotNull
    public final String getDefaultGasPrice() {
        return defaultGasPrice;
    }

    @NotNull
    public final String[] getSchemePrefixes() {
        return schemePrefixes;
    }

    public final int getDecimalDigits() {
        return decimalDigits;
    }

    public final int getListPageSize() {
        return listPageSize;
    }

    public final int getHistoryPageSize() {
        return historyPageSize;
    }

    @NotNull
    public final String getDappUrl() {
        return dappUrl;
    }

    public final int getCacheSize() {
        return cacheSize;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final int getPollIntervalMillis() {
        return pollIntervalMillis;
    }

    /**
     * Each constant overrides networkId: PRODUCT returns 0 and DEVELOP returns -1.
     */
    public enum Environment2 {
        PRODUCT {
            @Override
            public int networkId() {
                return 0;
            }
        },
        DEVELOP {
            @Override
            public int networkId() {
                return -1;
            }
        };

        public abstract int networkId();
    }

    public enum ExpandState {
        EXPAND, COLLAPSE
    }

    /**
     * Each constant's period key equals its own name, so WEEKLY gives "WEEKLY". Its label is a
     * string resource id for display.
     */
    public enum ChartPeriod {
        EPOCH {
            @NotNull
            @Override
            public String getPeriodKey() {
                return "EPOCH";
            }

            @Override
            public int getLabelResId() {
                return R.string.epoch;
            }
        },

        DAILY {
            @NotNull
            @Override
            public String getPeriodKey() {
                return "DAILY";
            }

            @Override
            public int getLabelResId() {
                return R.string.day;
            }
        },

        WEEKLY {
            @NotNull
            @Override
            public String getPeriodKey() {
                return "WEEKLY";
            }

            @Override
            public int getLabelResId() {
                return R.string.week;
            }
        },

        MONTHLY {
            @NotNull
            @Override
            public String getPeriodKey() {
                return "MONTHLY";
            }

            @Override
            public int getLabelResId() {
                return R.string.month;
            }
        },

        YEARLY {
            @NotNull
            @Override
            public String getPeriodKey() {
                return "YEARLY";
            }

            @Override
            public int getLabelResId() {
                return R.string.year;
            }
        };

        @NotNull
        public abstract String getPeriodKey();

        public abstract int getLabelResId();
    }
}
