/*
 * Maps the app mode and the network id stored in AppPreferences to backend URLs, explorer URLs and
 * web3 providers, and writes a new network id when the chain changes. Every Accessor call reads
 * preferences again, so its results follow the latest setNetworkId or switchChain. Five fixed ids,
 * 4 to 8, name the networks. getProvider, getTomoScanUrl and switchChain compare the stored id
 * against them, and switchChain writes test ids in DEVELOP mode and main ids in PRODUCT mode.
 */
package app.network;

import android.util.Log;

import com.weldazo.w3jl.entity.IProvider;
import com.weldazo.w3jl.entity.NetworkProvider;

import app.wallet.util.AppConstants.Environment2;
import app.wallet.util.AppPreferences;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class concern network settings, such as explorer url, backend url, network ids and providers.
 */
public final class NetworkConfig {
    /**
     * These ids are compared with the id stored in preferences, so changing one changes which
     * stored values match in every lookup below.
     */
    private static final int tomoDevNetId = 4;
    private static final int tomoTestNetId = 5;
    private static final int tomoMainNetId = 6;

    private static final int ethRopstenId = 7;
    private static final int ethMainNetId = 8;

    public final static Accessor accessor = new Accessor();

    public static final int getTomoDevNetId() {
        return tomoDevNetId;
    }

    public static final int getEthMainNetId() {
        return ethMainNetId;
    }

    public static final int getEthRopstenId() {
        return ethRopstenId;
    }

    public static final int getTomoMainNetId() {
        return tomoMainNetId;
    }

    public static final int getTomoTestNetId() {
        return tomoTestNetId;
    }

    /**
     * Singleton
     */
    public final static class Accessor {
        private Accessor() {
        }

        @NotNull
        public String getBaseUrl() {

            AppPreferences preferences = AppPreferences.Companion.getInstance();

            String url;
            // Only DEVELOP and PRODUCT produce a URL; any other mode throws
            // NoWhenBranchMatchedException.
            switch (preferences.getApplicationMode()) {
                case DEVELOP:
                    url = "https://backend.example/";
                    break;
                case PRODUCT:
                    url = "https://backend.example:8443/";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return url;
        }

        public int getTomoDevNetId() {
            return NetworkConfig.getTomoDevNetId();
        }

        public int getEthMainNetId() {
            return NetworkConfig.getEthMainNetId();
        }

        public int getEthRopstenId() {
            return NetworkConfig.getEthRopstenId();
        }

        public int getTomoMainNetId() {
            return NetworkConfig.getTomoMainNetId();
        }


        @NotNull
        public IProvider getProvider() {
            // This default is kept when the stored id matches none of the checks below; for
            // example, dev net id 4 gives TOMO_MAIN_NET in either mode.
            IProvider provider = NetworkProvider.TOMO_MAIN_NET;
            AppPreferences preferences = AppPreferences.Companion.getInstance();
            Environment2 mode = preferences.getApplicationMode();
            // In PRODUCT mode every listed id resolves to a main-net provider, so id 5 yields
            // TOMO_MAIN_NET and id 7 yields ETHEREUM_MAIN_NET.
            if (mode == Environment2.PRODUCT) {
                int id = preferences.getNetworkId();
                if (id == this.getTomoTestNetId()) {
                    provider = NetworkProvider.TOMO_MAIN_NET;
                } else if (id == this.getTomoMainNetId()) {
                    provider = NetworkProvider.TOMO_MAIN_NET;
                } else if (id == this.getEthMainNetId()) {
                    provider = NetworkProvider.ETHEREUM_MAIN_NET;
                } else if (id == this.getEthRopstenId()) {
                    provider = NetworkProvider.ETHEREUM_MAIN_NET;
                }
            } else {
                // In any other mode every listed id resolves to a test provider: id 6 yields
                // TOMO_TEST_NET and id 8 yields ETH_ROPSTEN.
                int id = preferences.getNetworkId();
                if (id == this.getTomoTestNetId()) {
                    provider = NetworkProvider.TOMO_TEST_NET;
                } else if (id == this.getTomoMainNetId()) {
                    provider = NetworkProvider.TOMO_TEST_NET;
                } else if (id == this.getEthMainNetId()) {
                    provider = NetworkProvider.ETH_ROPSTEN;
                } else if (id == this.getEthRopstenId()) {
                    provider = NetworkProvider.ETH_ROPSTEN;
                }
            }
            return provider;
        }

        @NotNull
        public IProvider getProviderForNetworkId(@Nullable Integer networkId) {
            // A null id is passed on as null; any other id is narrowed to a byte before the
            // NetworkProvider lookup.
            return NetworkProvider.Companion.getByNetworkId(networkId != null ? (byte) networkId.intValue() : null);
        }

        public int getTomoTestNetId() {
            return NetworkConfig.getTomoTestNetId();
        }

        @NotNull
        public String getTomoScanUrl() {
            AppPreferences preferences = AppPreferences.Companion.getInstance();
            // Unlike getProvider, this ignores the app mode and also covers dev net id 4; an id
            // outside 4 to 8 returns this initial value.
            String url = "";
            int id = preferences.getNetworkId();
            // Logs the id on every lookup, and ExplorerLinks triggers one lookup for each link it
            // builds.
            Log.d("NetworkConfig", "getTomoScanURL -> id: "+id);
            if (id == this.getTomoTestNetId()) {
                url = "https://scan.testnet.alrobex.com/";
            } else if (id == this.getTomoMainNetId()) {

                url = "https://scan.alrobex.com/";
            } else if (id == this.getTomoDevNetId()) {

                url = "https://scan.devnet.alrobex.com/";
            } else if (id == this.getEthMainNetId()) {

                url = "https://etherscan.io/";
            } else if (id == this.getEthRopstenId()) {
                url = "https://ropsten.etherscan.io/";
            }

            return url;
        }


        /**
         * Writes straight to preferences.
         */
        public void setNetworkId(int networkId) {
            AppPreferences preferences = AppPreferences.Companion.getInstance();
            preferences.setNetworkId(networkId);
        }

        public void switchChain(
                @NotNull
                        String chain) {

            AppPreferences preferences = AppPreferences.Companion.getInstance();
            Environment2 mode = preferences.getApplicationMode();
            String lowerChain;
            // The chain name is compared case-insensitively, so Ethereum, ETHEREUM and ethereum
            // all match; any other name leaves the stored id unchanged.
            switch (mode) {
                case DEVELOP:
                    lowerChain = chain.toLowerCase();
                    if (lowerChain.equals("Ethereum".toLowerCase())) {
                        // DEVELOP mode maps Ethereum to the Ropsten id 7 and AlroBex to the
                        // test-net id 5.
                        preferences.setNetworkId(this.getEthRopstenId());
                    } else {
                        if (lowerChain.equals("AlroBex".toLowerCase())) {
                            preferences.setNetworkId(this.getTomoTestNetId());
                        }
                    }
                    break;
                case PRODUCT:
                    lowerChain = chain.toLowerCase();
                    if (lowerChain.equals("Ethereum".toLowerCase())) {
                        // PRODUCT mode maps Ethereum to 8 and AlroBex to 6; with no default
                        // branch, any other mode writes nothing.
                        preferences.setNetworkId(this.getEthMainNetId());
                    } else {
                        if (lowerChain.equals("AlroBex".toLowerCase())) {
                            preferences.setNetworkId(this.getTomoMainNetId());

                        }
                    }
            }
        }
    }
}
