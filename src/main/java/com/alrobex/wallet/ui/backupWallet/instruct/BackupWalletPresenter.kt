/*
 * Runs the backup-instructions screen. It resolves the wallet from the launching intent or the
 * active wallet, and tells the view whether that wallet was created from a mnemonic. On proceed it
 * routes to the private-key or recovery-phrase screen. When the stored configuration's authType is
 * nonzero, routing passes through the PIN screen and resumes in handleActivityResult, keyed by
 * request code. That handler opens the backup screen for selectedAddress, so init or proceedToNext
 * must have set it before the PIN screen was launched.
 */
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
import app.wallet.util.AppPreferences
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType
import com.zoidpay.zoidpaywallet.R
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener

class BackupWalletPresenter(view: BackupWalletInstructionView) : BackupWalletInstructionPresenter {

    var view = view
        private set
    private val walletRepository = WalletInteract()
    private val configRepository = RealAppConfigRepository(null)
    /**
     * Read by handleActivityResult after the PIN screen returns, so it must already hold the
     * address chosen before that screen opened.
     */
    private var selectedAddress: String = ""
    private val pinCodeRouter: PinCodeAccessRouter.Companion = PinCodeAccessRouter.Companion

    /**
     * Builds a list-mode bottom sheet from the backup menu and shows it at once; it is reached
     * only for mnemonic wallets, from proceedToNext.
     */
    private fun showBackupOptions(config: AppConfiguration, wallet: TomoWallet) {
        val dialog = BottomSheetBuilder(view.context, R.style.AppTheme_BottomSheetDialog).run {
            setMode(BottomSheetBuilder.MODE_LIST)
            setMenu(R.menu.menu_backup_wallet_bottom_sheet)
            setItemClickListener(object : BottomSheetItemClickListener {
                override fun onBottomSheetItemClick(item: MenuItem) {
                    when (item.itemId) {
                        R.id.actionPrivateKey -> {
                            if (config.authType == 0) {
                                // With authType 0 no PIN is asked and the wallet's own address is
                                // passed directly, so no request code is involved.
                                BackupPrivateKeyNavigator.launcher.openBackupPrivateKey(view.context as BaseActivity, wallet.address)
                            } else {
                                // PIN check first, the result arrives with request code 1996
                                pinCodeRouter.openPinCodeAccess(view.context as BaseActivity, config, 0, 1996)
                            }
                        }
                        R.id.actionRecoveryPhrase -> {
                            if (config.authType == 0) {
                                // The startBackup event is logged only on the recovery-phrase
                                // path, here and after a successful 1995 PIN result.
                                with(EventNames.Companion) { amplitude?.logEvent(startBackup) }
                                MnemonicViewRouter().openMnemonicView(view.context as BaseActivity, wallet.address)
                            } else {
                                // PIN check first, the result arrives with request code 1995
                                pinCodeRouter.openPinCodeAccess(view.context as BaseActivity, config, 0, 1995)
                            }
                        }
                    }
                }
            })
            // run returns the built dialog so show can be called outside the builder block.
            return@run this.createDialog()
        }
        dialog.show()
    }

    /**
     * An absent or empty "address" extra falls back to the active wallet, so launching with no
     * extra backs up whichever wallet is active.
     */
    private fun readAddress(): String {
        val address = (view.context as BaseActivity).intent.getStringExtra("address") ?: ""
        return if (address.isEmpty()) AppPreferences.init(view.context).getActiveWallet() else address
    }

    /**
     * Re-reads the address on each call; a wallet that isn't found, or any other createFrom value,
     * does nothing.
     */
    override fun proceedToNext() {
        selectedAddress = readAddress()

        val foundWallet = walletRepository.findWalletById(selectedAddress, true)
        val config = configRepository.readSingle(null, null)
        foundWallet?.let { wallet ->
            when (wallet.createFrom) {
                WalletType.MNEMONIC -> {
                    showBackupOptions(config!!, wallet)
                }
                // Skips the sheet and repeats the sheet's private-key action directly, with the
                // same authType test and request code 1996.
                WalletType.PRIVATE_KEY -> {
                    if (config!!.authType == 0) {
                        BackupPrivateKeyNavigator.launcher.openBackupPrivateKey(view.context as BaseActivity, wallet.address)
                    } else {
                        pinCodeRouter.openPinCodeAccess(view.context as BaseActivity, config, 0, 1996)
                    }
                }
            }
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled PIN screen, leaves the user here, and
     * unknown request codes are ignored.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // PIN check before showing the private key
            1996 -> {
                val accessGranted = (resultCode == Activity.RESULT_OK)
                if (accessGranted) {
                    BackupPrivateKeyNavigator.launcher.openBackupPrivateKey(view.context as BaseActivity, selectedAddress)
                }
            }
            // PIN check before showing the recovery phrase
            1995 -> {
                val accessGranted = (resultCode == Activity.RESULT_OK)
                if (accessGranted) {
                    with(EventNames.Companion) { amplitude?.logEvent(startBackup) }
                    MnemonicViewRouter().openMnemonicView(view.context as BaseActivity, selectedAddress)
                }
            }
        }
    }

    /**
     * Also primes selectedAddress; if no wallet is found, onResult is never called.
     */
    override fun init() {
        selectedAddress = readAddress()
        walletRepository.findWalletById(selectedAddress, true)?.let { wallet ->
            when (wallet.createFrom) {
                WalletType.MNEMONIC -> {
                    view.onResult(true)
                }
                WalletType.PRIVATE_KEY -> {
                    view.onResult(false)
                }
            }
        }
    }

    override fun close() {
    }

    override fun dispose() {
    }
}
