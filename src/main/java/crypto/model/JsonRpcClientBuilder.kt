package crypto.model

import android.content.Context
import app.rpc.JsonRpcClient
import crypto.keystore.KeyStoreCipher
import crypto.keystore.PasswordCipher

/**
 * Builds the cipher the stores encrypt their records with: a key of the device key store named after
 * the wallet, bound to the password when one is given. The cipher comes back started.
 */
class JsonRpcClientBuilder {
    private var context: Context? = null
    private var password: String? = null
    private var walletName: String = ""

    fun setContext(context: Context) {
        this.context = context
    }

    fun setPassword(password: String?) {
        this.password = password
    }

    fun setWalletName(walletName: String) {
        this.walletName = walletName
    }

    fun build(): JsonRpcClient {
        val secret = password
        val client = if (secret == null) KeyStoreCipher(walletName) else PasswordCipher(walletName, secret)
        client.start()
        return client
    }
}
