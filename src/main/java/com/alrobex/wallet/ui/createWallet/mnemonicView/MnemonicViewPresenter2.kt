/*
 * Takes a wallet address from the hosting activity's "WALLET" intent extra, asks the secret loader
 * for that wallet's seed through a callback, and passes a non-empty seed to the view. Only when
 * the wallet record is also found does it set backup status 1, save the record and clear the
 * builder. A missing seed, a missing wallet and a loader error all report one fixed message, while
 * a thrown exception reports its own message.
 */
package com.alrobex.wallet.ui.createWallet.mnemonicView

import android.content.Intent
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.contract.Repository
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.wallet.core.util.AppLogger

/**
 * Klass MnemonicViewPresenter2 implementerar [MnemonicViewPresenter].
 *
 * Läser plånbokens mnemonic via [WalletSecretInteract] och visar den i [MnemonicView].
 * Efter visning uppdateras plånbokens backupstatus och mnemonic rensas ur minnet.
 */
class MnemonicViewPresenter2(var view: MnemonicView) : MnemonicViewPresenter {

    /**
     * The view's context must be a BaseActivity, or this cast throws while the presenter is being
     * built.
     */
    private val intent: Intent = (view.context as BaseActivity).intent
    private val walletManager = WalletInteract()
    private val mnemonicLoader = WalletSecretInteract()

    /**
     * Returns the same extra that init uses as the wallet address.
     */
    override fun getMnemonic(): String? {
        return intent.getStringExtra("WALLET")
    }

    override fun init() {
        kotlin.runCatching {
            // A missing extra becomes an empty address, which is still passed to getSeed.
            val address = intent.getStringExtra("WALLET") ?: ""
            mnemonicLoader.getSeed(address, object : Repository.Callback<StringBuilder> {

                override fun onSuccess(t: StringBuilder?) {

                    if (t != null && t.isNotEmpty()) {
                        val wallet = walletManager.findWalletById(address, false)
                        if (wallet != null) {
                            // The view gets the builder before it is cleared, so it must copy the
                            // text rather than keep the reference.
                            view.onResult(t)
                            wallet.backupStatus = 1
                            walletManager.update(wallet, 0, 0, null)
                            t.clear()
                        }else{
                            view.onMnemonicCopied("No wallet found or no mnemonic found!")
                        }
                    }else{
                        view.onMnemonicCopied("No wallet found or no mnemonic found!")
                    }
                }

                override fun onError(error: java.lang.Exception) {
                    view.onMnemonicCopied("No wallet found or no mnemonic found!")
                }

            })
        }.getOrElse {
            AppLogger.logError("MnemonicViewPresenter > init: ${it.localizedMessage}")
            // The localized message of a thrown exception may be null.
            view.onMnemonicCopied(it.localizedMessage)
        }
    }



    override fun close() {
    }

    override fun dispose() {
    }
}
