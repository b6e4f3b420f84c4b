/*
 * Holds fixed RPC endpoint URLs paired with chain IDs, exposed through getters on a single shared
 * instance. All values are assigned once in the static initializer and never change, so each URL
 * getter always returns the same string and each ID getter the same number.
 */
package app.eth.util;

import org.jetbrains.annotations.NotNull;

/**
 * Fixed RPC endpoints and chain IDs for Ethereum mainnet, Ropsten and AlroBex mainnet and
 * testnet.
 */
public final class NetworkConfig {
    @NotNull
    private static final String mainnetUrl;
    private static final byte mainnetChainId;
    @NotNull
    private static final String ropstenUrl;
    private static final byte ropstenChainId;
    @NotNull
    private static final String tomoRpcUrl;
    private static final byte tomoMainnetChainId;
    @NotNull
    private static final String tomoTestnetUrl;
    private static final byte tomoTestnetChainId;
    public static final NetworkConfig INSTANCE;

    @NotNull
    public final String getMainnetUrl() {
        return mainnetUrl;
    }

    public final byte getMainnetChainId() {
        return mainnetChainId;
    }

    @NotNull
    public final String getRopstenUrl() {
        return ropstenUrl;
    }

    public final byte getRopstenChainId() {
        return ropstenChainId;
    }

    @NotNull
    public final String getTomoRpcUrl() {
        return tomoRpcUrl;
    }

    public final byte getTomoMainnetChainId() {
        return tomoMainnetChainId;
    }

    @NotNull
    public final String getTomoTestnetUrl() {
        return tomoTestnetUrl;
    }

    public final byte getTomoTestnetChainId() {
        return tomoTestnetChainId;
    }

    private NetworkConfig() {
    }

    static {
        NetworkConfig instance = new NetworkConfig();
        INSTANCE = instance;
        // Each URL is paired with the chain ID set on the line after it. The one exception is
        // `tomoMainnetChainId`, which is set last.
        mainnetUrl = "https://mainnet.infura.io/v3/YOUR_INFURA_PROJECT_ID";
        mainnetChainId = 1;
        ropstenUrl = "https://ropsten.infura.io/v3/YOUR_INFURA_PROJECT_ID";
        ropstenChainId = 3;
        tomoRpcUrl = "https://rpc.alrobex.com";
        tomoTestnetUrl = "https://testnet.alrobex.com";
        tomoTestnetChainId = 89;
        tomoMainnetChainId = 88;
    }
}
