package com.weldazo.w3jl.entity

import app.eth.util.NetworkConfig

/**
 * The chains the app knows, with the RPC URLs and chain ids of app.eth.util.NetworkConfig. The
 * system property app.rpc.url, when set, replaces every RPC URL (runs and tests on a local node).
 */
enum class NetworkProvider(
    private val rpcUrl: String,
    private val chainName: String,
    private val networkId: Int,
    private val chainId: Byte,
    private val label: String,
    private val coin: String,
    private val gasPrice: String
) : IProvider {
    TOMO_MAIN_NET(NetworkConfig.INSTANCE.tomoRpcUrl, "AlroBex", 6, NetworkConfig.INSTANCE.tomoMainnetChainId, "AlroBex Mainnet", "TOMO", "250000000"),
    TOMO_TEST_NET(NetworkConfig.INSTANCE.tomoTestnetUrl, "AlroBex", 5, NetworkConfig.INSTANCE.tomoTestnetChainId, "AlroBex Testnet", "TOMO", "250000000"),
    ETHEREUM_MAIN_NET(NetworkConfig.INSTANCE.mainnetUrl, "Ethereum", 8, NetworkConfig.INSTANCE.mainnetChainId, "Ethereum Mainnet", "ETH", "20000000000"),
    ETH_ROPSTEN(NetworkConfig.INSTANCE.ropstenUrl, "Ethereum", 7, NetworkConfig.INSTANCE.ropstenChainId, "Ethereum Ropsten", "ETH", "20000000000");

    override fun getNetworkProvider(): String = System.getProperty(RPC_URL_PROPERTY) ?: rpcUrl

    override fun getChain(): String = chainName

    override fun getId(): Int = networkId

    override fun getChainIdBytes(): Byte = chainId

    override fun getNetworkName(): String = label

    override fun getBaseTokenUnit(): String = coin

    override fun defaultGasPrice(): String = gasPrice

    override fun defaultGasLimit(): String = "21000"

    companion object {
        const val RPC_URL_PROPERTY = "app.rpc.url"

        /** The provider of a chain id; null or an unknown id gives the AlroBex main net. */
        fun getByNetworkId(chainId: Byte?): IProvider =
            values().firstOrNull { it.chainId == chainId } ?: TOMO_MAIN_NET
    }
}
