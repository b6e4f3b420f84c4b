/*
 * Supplies a token service as a no-argument function, built from the application instance and the
 * current network provider.
 */
package com.alrobex.wallet.ui.sendToken.amount

import app.chain.service.MessageSignerBuilder
import app.chain.service.TokenService
import app.network.NetworkConfig
import com.alrobex.wallet.base.MainApplication

internal object ClientFactory : () -> TokenService {
    /**
     * The provider is read on every call, so a later network change reaches later builds.
     */
    override fun invoke(): TokenService =
        MessageSignerBuilder()
            .setContext(MainApplication.getInstance())
            .setNetwork(NetworkConfig.accessor.getProvider())
            .buildTokenService()
}
