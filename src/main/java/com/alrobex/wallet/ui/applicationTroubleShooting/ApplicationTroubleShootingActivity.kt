package com.alrobex.wallet.ui.applicationTroubleShooting

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.wallet.core.util.AppLogger
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.wallet.util.Toaster
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R

/**
 * Opened by the splash when the key of a wallet can no longer be read on this device. It lists
 * those wallets and removes them on request; the splash starts over when this screen closes.
 */
class ApplicationTroubleShootingActivity : BaseActivity() {

    private val walletInteract = WalletInteract(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trouble_shooting)
        setupToolbar(true)
        setTitle(R.string.trouble_shooting)
        val broken = walletsWithoutKey()
        (findCachedViewById(R.id.txtWallets) as FontText).text =
            broken.joinToString("\n") { it.address }
        val remove = findCachedViewById(R.id.btnRemoveWallets) as FontText
        remove.visibility = if (broken.isEmpty()) View.GONE else View.VISIBLE
        remove.setOnClickListener { removeWallets(broken) }
    }

    /**
     * As the splash checks: a wallet made from a private key (not from a phrase, not watch-only)
     * whose stored key is missing.
     */
    private fun walletsWithoutKey(): List<TomoWallet> =
        WalletSecretInteract().getAllWalletWithSecretInfo(false)
            .filter { !it.second && it.first.createFrom != WalletType.MNEMONIC && it.first.createFrom != WalletType.ADDRESS }
            .map { it.first }

    private fun removeWallets(wallets: List<TomoWallet>) {
        wallets.forEach { wallet ->
            walletInteract.deleteWallet(wallet, object : Repository.Callback<TomoWallet> {
                override fun onSuccess(data: TomoWallet) {
                    AppLogger.debug("TroubleShooting > removed ${data.address}")
                }

                override fun onError(error: Exception) {
                    AppLogger.error(error)
                    Toaster.show(error.localizedMessage)
                }
            })
        }
        setResult(Activity.RESULT_OK)
        finish()
    }
}
