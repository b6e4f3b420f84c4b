/*
 * Drives an account detail screen for one wallet. init reads the "address" extra from the hosting
 * activity, loads that wallet and hands it to the view, and every other action works on the loaded
 * wallet. Removal, the mnemonic view and private-key backup go through a PIN code screen unless
 * authType is 0. The PIN screen is opened with a request code, and onActivityResult completes the
 * action when it returns RESULT_OK. Removal asks for the last four characters of the address,
 * deletes the wallet locally, may move the active wallet, and unregisters the push token on the
 * server; renaming is stored locally and then sent to the server.
 */
package com.alrobex.wallet.ui.accountDetail

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.text.InputType
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import app.eth.util.KeyValidator
import com.google.gson.JsonObject
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.custom.exception.WalletDontExistedException
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import app.config.store.RealAppConfigRepository
import app.accounttoken.AccountTokenInteract
import app.wallet.interact.WalletInteract
import app.navigation.AccountDetailNavigator
import app.navigation.BackupInstructionNavigator
import app.navigation.BackupPrivateKeyNavigator
import app.navigation.MnemonicViewRouter
import app.navigation.PinCodeAccessRouter
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.Toaster
import com.zoidpay.zoidpaywallet.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The request codes 1994 to 1997 handed to the PIN screen are matched again in onActivityResult,
 * so changing one means changing both places. close clears the view, and the methods that open
 * with a null check on view then do nothing.
 */
class AccountDetailPresenter(var view: AccountDetailView?)
    : AccountDetailActions {
    /**
     * Starts as a default instance and is replaced by the stored configuration in init. Its
     * authType decides whether the PIN screen is shown before sensitive actions.
     */
    private var appConfiguration = AppConfiguration()


    private val walletRepository = WalletInteract()

    private val tomoblackApi = TomoBlackApi()

    /**
     * Set in init from the address extra. It stays null if the address is invalid or no wallet
     * matches, and the methods that use wallet!! then throw.
     */
    private var wallet: TomoWallet? = null


    override fun onAddWalletClick() {
        if (view == null) return
        // Wallets created from a mnemonic go to removal behind the PIN screen when authType is
        // not 0; otherwise they, like all other wallets, go through showDeleteConfirmDialog.
        if (wallet?.createFrom == WalletType.MNEMONIC) {
            // With a PIN set, request code 1994 returns to onActivityResult, which calls
            // removeWallet directly, so these wallets skip the typed-address dialog.
            if (appConfiguration.authType == 0) {
                showDeleteConfirmDialog()
            } else {
                with(PinCodeAccessRouter.Companion) { openPinCodeAccess(view!!.context as BaseActivity,
                        appConfiguration, 0, 1994) }
            }
            return
        }

        showDeleteConfirmDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (view == null) return

        AppLogger.info("AccountDetailPresenter > onActivityResult: ")
        // Each branch acts only on RESULT_OK. A cancelled PIN screen or an unknown request code
        // leaves the screen as it is.
        when (requestCode) {

            1994 -> {
                if (resultCode == RESULT_OK) {
                    removeWallet()
                }
            }

            1995 -> {
                if (resultCode == RESULT_OK) {
                    BackupInstructionNavigator.launcher
                        .openBackupInstruction(view!!.context as BaseActivity, wallet?.address ?: "")
                }
            }

            1996 -> {
                if (resultCode == RESULT_OK) {
                    BackupPrivateKeyNavigator.launcher
                        .openBackupPrivateKey(view!!.context as BaseActivity, wallet?.address)
                }
            }

            1997 -> {
                if (resultCode == RESULT_OK) {
                    MnemonicViewRouter()
                        .openMnemonicView(view!!.context as BaseActivity, wallet?.address)
                }
            }

            else -> {
                //Do nothing
            }
        }
    }

    /**
     * The stored configuration is read with !!, so a missing one throws here. An absent or invalid
     * address is reported through view.onError.
     */
    override fun init() {
        AppLogger.info("AccountDetailPresenter > init: ")
        val activity = (view?.context as BaseActivity)
        val walletAddress = activity.intent.getStringExtra("address")
        this.appConfiguration = RealAppConfigRepository(null).readSingle(null, null)!!

        if (walletAddress == null || !KeyValidator.INSTANCE.isValidAddress(walletAddress)) {
            view?.onError(WalletDontExistedException("WalletDon'tExistedException 2"))
            return
        }
        wallet = walletRepository.findWalletById(walletAddress, true)
        // A valid address with no matching wallet returns without any view callback.
        if (wallet == null) {
            return
        }
        view?.onResult(wallet!!)
    }

    /**
     * Reloads by running init again, which re-reads the configuration and the wallet and calls
     * view.onResult once more.
     */
    override fun dispose() {
        init()
    }

    override fun close() {
        view = null
    }

    /**
     * Ignores name. It makes this wallet the active one in preferences and shows a toast from
     * switch_to_wallet, formatted with the wallet name and address. It then tells the view the
     * data is loaded.
     */
    override fun copyAddress(name: String) {
        if (wallet == null) {
            view?.onError(WalletDontExistedException("WalletDon'tExistedException 1"))
            return
        }

        val wal = wallet
        val fcm = AppPreferences.init(view!!.context)
        fcm.setActiveWallet(wal!!.address)
        Toaster.show(String.format(view!!.context.getString(R.string.switch_to_wallet), wal?.walletName, wal?.address))
        view?.onDataLoaded()
    }

    /**
     * Opens the mnemonic view for this wallet: directly when authType is 0, otherwise through the
     * PIN screen with request code 1997.
     */
    override fun onShareClicked() {
        if (view == null) return
        if (appConfiguration.authType == 0) {
            MnemonicViewRouter()
                .openMnemonicView(view!!.context as BaseActivity, wallet?.address)
        } else {
            with(PinCodeAccessRouter.Companion) { openPinCodeAccess(view!!.context as BaseActivity,
                    appConfiguration, 0, 1997) }
        }
    }

    /**
     * Same pattern for private-key backup, with request code 1996 on the PIN path.
     */
    override fun onRefreshRequested() {
        if (view == null) return

        if (appConfiguration.authType == 0) {
            BackupPrivateKeyNavigator.launcher
                .openBackupPrivateKey(view!!.context as BaseActivity, wallet?.address)
        } else {
            with(PinCodeAccessRouter.Companion) { openPinCodeAccess(view!!.context as BaseActivity,
                    appConfiguration, 0, 1996) }
        }
    }


    /**
     * Renames the wallet. The name is set on the in-memory object before the local update, so that
     * object keeps the new name even if the update fails. After a local success, updateWalletName
     * sends the name to the server. Exceptions thrown synchronously, including from wallet!! when
     * wallet is null, are logged and passed to view.onError.
     */
    override fun showQrCode(name: String) {
        try {
            val newName = name
            wallet?.walletName = newName
            walletRepository.update(wallet!!, 0, 0, object : Repository.Callback<TomoWallet> {
                override fun onError(exception: Exception) {
                    AppLogger.error("AccountDetailPresenter > onFail: " + exception.localizedMessage)
                    view?.onError(exception)
                }

                override fun onSuccess(item: TomoWallet) {
                    updateWalletName(newName)
                }
            })
        } catch (e: Throwable) {
            AppLogger.error("AccountDetailPresenter > updateName: " + e.localizedMessage)
            view?.onError(e)
        }
    }

    private fun updateWalletName(newName: String) {
        // The third argument is true only for wallets created from an address. onErrorReturn turns
        // any error into an empty JsonObject, so the bare subscribe() never receives an error.
        // After a failure the loading state is cleared, but showMessage is not called.
        tomoblackApi.updateWalletName(
            this.wallet!!.address,
            newName,
            if(this.wallet!!.createFrom == WalletType.ADDRESS) true else false
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { view?.setLoading(true)}
                .doOnNext {
                    AppLogger.info("AccountDetailPresenter > updateWalletName: $it")
                    view?.setLoading(false)
                    view?.showMessage(newName)
                }
                .doOnError {
                    view?.setLoading(false)
                    AppLogger.error("AccountDetailPresenter > updateWalletName doOnError: " + it.localizedMessage)
                }
                .onErrorReturn {
                    AppLogger.error("AccountDetailPresenter > updateWalletName onErrorReturn: " + it.localizedMessage)
                    view?.setLoading(false)
                    JsonObject()
                }
                .subscribe()
    }

    /**
     * The text input is limited to four characters. The input callback passes the typed text on to
     * confirmDeleteWithAddress.
     */
    private fun showDeleteConfirmDialog() {
        if (view == null) return


            val dialog = MaterialDialog(view!!.context)
                    .title(R.string.confirm_your_action)
                    .message(R.string.delete_wallet_msg)
        dialog.positiveButton(R.string.confirm)
                   .negativeButton(R.string.cancel, click = CANCEL)
                    // the user confirms by typing the last four characters of the address
                    .input(hint = "", inputType = InputType.TYPE_CLASS_TEXT, maxLength = 4) { _: MaterialDialog, text: CharSequence ->
                        confirmDeleteWithAddress(text.toString())
                    }
        dialog.show()
        }

    private fun confirmDeleteWithAddress(data: String) {
        if (view == null) return
        // The comparison ignores case. For an address ending in "9aF3", typing "9AF3" gives "9af3"
        // on both sides and removal goes ahead, while "9AF" does not match. If wallet is null the
        // right side is null, so the wrong_address toast is shown.
        if (data.toLowerCase() == wallet?.address?.takeLast(4)?.toLowerCase() ) { // last four characters of the address
            // With authType 0 the wallet is removed at once. Otherwise the PIN screen opens with
            // request code 1994, and a RESULT_OK there makes onActivityResult call removeWallet.
            if (appConfiguration.authType == 0) {
                removeWallet()
            } else {
                with(PinCodeAccessRouter.Companion) { openPinCodeAccess(view!!.context as BaseActivity,
                        appConfiguration, 0, 1994) }
            }
        }
        else {
            Toaster.show(R.string.wrong_address)
        }
    }


    /**
     * Errors reported through the repository callback, and exceptions thrown synchronously, both
     * reach view.onError. All follow-up work happens in onSuccess.
     */
    private fun removeWallet() {
        try {
            walletRepository.deleteWallet(wallet!!, object : Repository.Callback<TomoWallet> {
                override fun onError(exception: Exception) {
                    AppLogger.error("AccountDetailPresenter > onFail: " + exception.localizedMessage)
                    view?.onError(exception)
                }

                override fun onSuccess(item: TomoWallet) {

                    // drop the account token of the deleted wallet
                    AccountTokenInteract().deleteAccountToken(item.address, null)
                    val intent = (view?.context as BaseActivity).intent
                    //if allowed, switch the active wallet to the first remaining one
                    val SWITCH_KEY = AccountDetailNavigator.navigator.allowSwitchKey

                    // The extra defaults to true, so this branch is skipped only when the caller
                    // explicitly passes false. In that case the activity just finishes.
                    if (intent.getBooleanExtra(SWITCH_KEY, true) ) {
                        val allWallet = walletRepository.getAllWallets(true)
                        // For example, with wallets A, B and C and A active, deleting A leaves [B,
                        // C], so B at index 0 becomes active and signOutFcm(false) runs. If B was
                        // already active, it stays active. When no wallets remain, preferences are
                        // left alone and signOutFcm(true) runs.
                        if (allWallet.size > 0) {
                            val active = AppPreferences.init(view!!.context).getActiveWallet()

                            if (active == wallet!!.address) {
                                AppPreferences.init(view!!.context).setActiveWallet(allWallet[0].address)
                            }
                        }
                        AccountTokenInteract().deleteAccountToken(wallet!!.address, null)
                        signOutFcm(allWallet.size == 0)
                        removeAccountToken()
                    } else {
                        (view?.context as BaseActivity).finish()
                    }

                }
            })
        } catch (e: Throwable) {
            AppLogger.error("AccountDetailPresenter > removeWallet: " + e.localizedMessage)
            view?.onError(e)
        }
    }

    /**
     * Deletes the account token for the loaded wallet. Errors are only logged and never reach the
     * view.
     */
    private fun removeAccountToken() {
        try {
            AccountTokenInteract().deleteAccountToken(wallet!!.address, null)
        } catch (e: Throwable) {
            AppLogger.error("AccountDetailPresenter > removeAccountToken: " + e.localizedMessage)
        }
    }

    /**
     * Unregisters the push token for this wallet's address. Success and error both clear loading
     * and pass isEmpty to setLoading2; isEmpty is true when the removal left no wallets.
     * onErrorReturn then replaces the error with an empty JsonObject.
     */
    private fun signOutFcm(isEmpty: Boolean) {
        try {
            tomoblackApi.unRegisterFCMToken(wallet?.address)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe {
                        view?.setLoading(true)
                    }
                    .doOnNext {
                        view?.setLoading(false)
                        view?.setLoading2(isEmpty)
                    }
                    .doOnError {
                        AppLogger.error("AccountDetailPresenter > signOutFCM doOnError: " + it.localizedMessage)
                        // The wallet is already deleted: leave the screen even when the sign-out fails.
                        view?.setLoading(false)
                        view?.setLoading2(isEmpty)
                    }
                    .onErrorReturn {
                        AppLogger.error("AccountDetailPresenter > signOutFCM onErrorReturn: " + it.localizedMessage)
                        JsonObject()
                    }
                    .subscribe()
        } catch (e: Throwable) {
            AppLogger.error("AccountDetailPresenter > signOutFCM: " + e.localizedMessage)
            view?.onError(e)
        }

    }

}


/**
 * Negative-button handler for the delete dialog. It only dismisses the dialog, so nothing is
 * deleted.
 */
private val CANCEL = { dialog: MaterialDialog ->
    dialog.dismiss()
}
