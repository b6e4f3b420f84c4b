package com.alrobex.wallet.ui.backupWallet.instruct

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import app.analytics.events.EventNames
import app.config.store.RealAppConfigRepository
import app.wallet.interact.WalletInteract
import app.navigation.BackupPrivateKeyNavigator
import app.navigation.MnemonicViewRouter
import app.navigation.PinCodeAccessRouter
import app.wallet.core.util.PreferenceHelper
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType
import com.zoidpay.zoidpaywallet.R
import e.d.b.a.a
import e.d.b.a.j.f_2

/**
 * Routes a wallet backup to the private key or recovery phrase screen, with a PIN check first
 * whenever authType is not 0.
 */
class BackupWalletPresenter(view: BackupWalletInstructionView) : BackupWalletInstructionPresenter {

    var view = view
        private set
    private val walletRepository = WalletInteract()
    private val configRepository = RealAppConfigRepository()
    /**
     * Filled by proceedToNext and read again when a PIN result arrives, because the result carries
     * no address.
     */
    private var selectedAddress: String = ""

    private fun showBackupOptions(config: AppConfiguration, wallet: TomoWallet) {
        val dialog = a(view.context, R.style.AppTheme_BottomSheetDialog).run {
            e(0)
            c(R.menu.menu_backup_wallet_bottom_sheet)
            b(object : f_2 {
                override fun a(item: MenuItem) {
                    when (item.itemId) {
                        R.id.actionPrivateKey -> {
                            // With authType 0 the screen opens directly. Any other value goes
                            // through the PIN screen, and handleActivityResult picks up the
                            // result.
                            if (config.authType == 0) {
                                BackupPrivateKeyNavigator.openBackupPrivateKey(view.context as BaseActivity, wallet.address)
                            } else {
                                // PIN check first, the result arrives with request code 1996
                                PinCodeAccessRouter.openPinCode(view.context as BaseActivity, config, 0, 1996)
                            }
                        }
                        R.id.actionRecoveryPhrase -> {
                            if (config.authType == 0) {
                                // The start-backup event is sent here only on the direct path. The
                                // PIN path sends it once access is granted.
                                EventNames.amplitude?.C(EventNames.startBackup)
                                MnemonicViewRouter().openMnemonicView(view.context as BaseActivity, wallet.address)
                            } else {
                                // PIN check first, the result arrives with request code 1995
                                PinCodeAccessRouter.openPinCode(view.context as BaseActivity, config, 0, 1995)
                            }
                        }
                    }
                }
            })
            return@run this.a()
        }
        dialog.show()
    }

    override fun proceedToNext() {
        val intent = (view.context as BaseActivity).intent
        intent.run {
            // A missing or empty "address" extra falls back to the active wallet.
            selectedAddress = getStringExtra("address") ?: ""
            if (selectedAddress.isEmpty()) {
                selectedAddress = PreferenceHelper.get(view.context).activeWallet
            }
        }

        // No wallet found means nothing opens, and so does a createFrom that matches neither name.
        val foundWallet = walletRepository.findWalletById(selectedAddress, true)
        val config = configRepository.readSingle()
        foundWallet?.let { wallet ->
            when (wallet.createFrom) {
                WalletType.DEFAULT.createdName() -> {
                    // A stored configuration must exist here; the !! throws otherwise.
                    showBackupOptions(config!!, wallet)
                }
                WalletType.DEFAULT.importedName() -> {
                    if (config!!.authType == 0) {
                        BackupPrivateKeyNavigator.openBackupPrivateKey(view.context as BaseActivity, wallet.address)
                    } else {
                        PinCodeAccessRouter.openPinCode(view.context as BaseActivity, config, 0, 1996)
                    }
                }
            }
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // PIN check before showing the private key
            1996 -> {
                // Any result other than RESULT_OK, including a cancelled PIN screen, opens
                // nothing.
                val accessGranted = (resultCode == Activity.RESULT_OK)
                if (accessGranted) {
                    BackupPrivateKeyNavigator.openBackupPrivateKey(view.context as BaseActivity, selectedAddress)
                }
            }
            // PIN check before showing the recovery phrase
            1995 -> {
                val accessGranted = (resultCode == Activity.RESULT_OK)
                if (accessGranted) {
                    EventNames.amplitude?.C(EventNames.startBackup)
                    MnemonicViewRouter().openMnemonicView(view.context as BaseActivity, selectedAddress)
                }
            }
        }
    }

    /**
     * Reports true for a created wallet and false for an imported one. A missing or unknown wallet
     * gives no callback.
     */
    override fun init() {
        walletRepository.findWalletById(selectedAddress, true)?.let { wallet ->
            when (wallet.createFrom) {
                WalletType.DEFAULT.createdName() -> {
                    view.onResult(true)
                }
                WalletType.DEFAULT.importedName() -> {
                    view.onResult(false)
                }
            }
        }
    }

}
