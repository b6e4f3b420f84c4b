package app.chain.service

import android.content.Context
import app.chain.web3.client.Web3Client
import app.network.NetworkConfig
import com.weldazo.w3jl.entity.IProvider
import com.weldazo.w3jl.service.MasterNodeRepository

/**
 * Builds the chain services for one network: the node client, the token service, the signer, the
 * validator client and the masternode repository. Without setNetwork the current network of
 * NetworkConfig is used.
 */
class MessageSignerBuilder {

    private var appContext: Context? = null
    private var provider: IProvider? = null

    fun setContext(context: Context): MessageSignerBuilder {
        appContext = context
        return this
    }

    fun setNetwork(network: IProvider): MessageSignerBuilder {
        provider = network
        return this
    }

    private fun network(): IProvider = provider ?: NetworkConfig.accessor.getProvider()

    fun buildClient(): EthereumClient = AlroBexService(network())

    fun buildTokenService(): TokenService = TokenService(network(), null)

    fun buildSigner(): MessageSigner = DefaultWalletService()

    fun buildWeb3Client(): Web3Client = Web3Client(buildClient())

    fun buildRepository(): MasterNodeRepository = MasterNodeRepository(buildClient())
}
