/*
 * Backs a settings screen by reading the stored AppConfiguration into appConfig in init, pushing
 * it to the view, and then flipping single flags on user actions. Turning off isAuthToOpenApp,
 * isAuthToConfirmTransaction or isEnableFingerprint first opens the passcode screen with a request
 * code. handleActivityResult matches that code and finishes the flip once the result is RESULT_OK.
 * Each flip changes appConfig locally, writes it through configStore, and replaces appConfig with
 * the stored copy on success. Wallet deletion either asks for the last four address characters or
 * goes through the passcode, then wipes wallets, preferences and configuration. Until init runs,
 * the other calls see a default AppConfiguration.
 */
package com.alrobex.wallet.ui.appSetting

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.InputType
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.google.gson.JsonObject
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import com.zoidpay.zoidpaywallet.R
import app.config.store.RealAppConfigRepository
import app.navigation.BackupInstructionNavigator
import app.navigation.PinCodeAccessRouter
import app.network.NetworkConfig
import app.wallet.interact.WalletInteract
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.Toaster
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppSettingPresenterImpl(val view: AppSettingView) : AppSettingPresenter {
    private val walletStore = WalletInteract()
    private val configStore = RealAppConfigRepository(null)
    /**
     * Holds a default AppConfiguration until init replaces it with the stored one; every branch on
     * authType and the flags reads this copy.
     */
    private var appConfig: AppConfiguration = AppConfiguration()

    private val tomoBlackApi = TomoBlackApi()

    /**
     * Gives true only when authType is not 0, the hardware is present, USE_FINGERPRINT is granted,
     * at least one fingerprint is enrolled and the keyguard is secure; any failing check gives
     * false.
     */
    override fun isFingerprintSupported(): Boolean {
        if (appConfig.authType == 0) {
            return false
        }
        val keyguardManager = view.context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val fingerprintManager = FingerprintManagerCompat.from(view.context)
        return if (fingerprintManager.isHardwareDetected &&
            ContextCompat.checkSelfPermission(view.context, Manifest.permission.USE_FINGERPRINT) === PackageManager.PERMISSION_GRANTED) {
            fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure()
        } else {
            false
        }
    }

    /**
     * Counts the wallets returned by getAllWallets(true), the same list that loadWalletList and
     * onManageAccounts walk.
     */
    override fun getAccountCount(): Int = walletStore.getAllWallets(true).size

    /**
     * Opens the passcode screen in mode 1 when authType is 0 and in mode 2 otherwise, with a
     * request code taken from PinCodeAccessRouter.
     */
    override fun addAccount() {
        if (appConfig.authType == 0) {
            with(PinCodeAccessRouter.Companion) { openPinCodeAccess(view.context as BaseActivity, appConfig, 1, PinCodeAccessRouter.getRequestCode()) }
        } else {
            with(PinCodeAccessRouter.Companion) { openPinCodeAccess(view.context as BaseActivity, appConfig, 2, PinCodeAccessRouter.getRequestCode()) }
        }
    }

    /**
     * Switching isAuthToOpenApp on happens at once, while switching it off needs the passcode
     * first: request code 1992 comes back through handleActivityResult, which then calls
     * toggleLockOption. With authType 0 nothing changes and an error is shown.
     */
    override fun onChangePassCode() {
        if (appConfig.authType == 0) {
            view.showError(view.context.getString(R.string.please_enable_pass_code_first))
        } else {
            if (!appConfig.isAuthToOpenApp) {
                toggleLockOption()
            } else {
                with(PinCodeAccessRouter.Companion) { openPinCodeAccess(view.context as BaseActivity, appConfig, 0, 1992) }
            }
        }
    }

    /**
     * Same pattern for isAuthToConfirmTransaction, using request code 1993 and finished by
     * toggleBiometricOption.
     */
    override fun onChangePassword() {
        if (appConfig.authType == 0) {
            view.showError(view.context.getString(R.string.please_enable_pass_code_first))
        } else {
            if (!appConfig.isAuthToConfirmTransaction) {
                toggleBiometricOption()
            } else {
                with(PinCodeAccessRouter.Companion) { openPinCodeAccess(view.context as BaseActivity, appConfig, 0, 1993) }
            }
        }
    }

    /**
     * Same pattern for isEnableFingerprint with request code 1964, finished by
     * toggleTransferSetting, but without the authType check first.
     */
    override fun toggleFingerprint() {
        if (!appConfig.isEnableFingerprint) {
            toggleTransferSetting()
        } else {
            with(PinCodeAccessRouter.Companion) { openPinCodeAccess(view.context as BaseActivity, appConfig, 0, 1964) }
        }
    }

    /**
     * When isEnableNotification is on, the wallet addresses are unregistered through
     * unRegisterFCMToken. Otherwise the stored FCM token is registered together with the addresses
     * and wallet names. The negated flag is then written through setLockEnabled.
     */
    override fun onManageAccounts() {
        try {
            val previouslyRegisteredAddresses: MutableList<String> = ArrayList()
            val proposedAddresses: MutableList<String> = ArrayList()
            walletStore.getAllWallets(true).forEach {
                previouslyRegisteredAddresses.add(it.address)
                proposedAddresses.add(it.walletName)
            }
            // Both lists follow getAllWallets order, so position n in the address string matches
            // position n in the name string; wallets 0xa and 0xb give "0xa,0xb".
            val previously_registered_addr = previouslyRegisteredAddresses.joinToString(",")
            val proposed_addr: String = proposedAddresses.joinToString(",")
            val request = if (appConfig.isEnableNotification) {
                tomoBlackApi.unRegisterFCMToken(previously_registered_addr)
            } else {
                tomoBlackApi.registerFCMToken(AppPreferences.init(view.context).getFcmToken(), previously_registered_addr, proposed_addr)
            }

            // The flag is written without waiting for the network call built above.
            configStore.setLockEnabled(!appConfig.isEnableNotification, object : Repository.Callback<AppConfiguration> {
                override fun onSuccess(item: AppConfiguration) {
                    appConfig = item
                    view.onResult(appConfig)
                }

                override fun onError(exception: Exception) {
                    view.showError(exception.localizedMessage)
                }
            })

            // A failed call becomes an empty JsonObject, so the stream ends without an error; the
            // disposable is handed to the view through addDisposable.
            request.doOnNext {}
                .onErrorReturn { JsonObject() }
                .doOnSubscribe { view.addDisposable(it) }
                .subscribe()
        } catch (err: Throwable) {
            // Exceptions thrown while building the request or writing the flag are only logged;
            // the view gets no message for them.
            AppLogger.logError("AppSettingPresenter > onNotificationToggleBtnClicked: " + err.localizedMessage)
        }
    }


    override fun deleteWallet(address: String) {
        val activeWallet = walletStore.getActiveWallet(true)
        // Wallets created from a mnemonic go to the passcode screen when authType is not 0;
        // otherwise they, like every other wallet, go through the confirmation dialog first.
        if (activeWallet?.createFrom == WalletType.MNEMONIC) {
            if (appConfig.authType == 0) {
                showDeleteWalletDialog()
            } else {
                // After a successful passcode entry, request code 1994 makes handleActivityResult
                // wipe straight away, without the address dialog.
                with(PinCodeAccessRouter.Companion) { openPinCodeAccess(view.context as BaseActivity, appConfig, 0, 1994) }
            }
        } else {
            showDeleteWalletDialog()
        }
    }

    /**
     * Only RESULT_OK acts; a cancelled passcode screen or an unknown request code leaves
     * everything unchanged. Code 1994 wipes, codes 1992, 1993 and 1964 flip their flags, and 1995
     * opens the backup instructions for the selected wallet.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            1994 -> {
                if (resultCode == Activity.RESULT_OK) {
                    enablePasscodeProtection()
                }
            }
            1992 -> {
                if (resultCode == Activity.RESULT_OK) {
                    toggleLockOption()
                }
            }
            1993 -> {
                if (resultCode == Activity.RESULT_OK) {
                    toggleBiometricOption()
                }
            }
            1964 -> {
                if (resultCode == Activity.RESULT_OK) {
                    toggleTransferSetting()
                }
            }
            1995 -> {
                if (resultCode == Activity.RESULT_OK) {
                    BackupInstructionNavigator.launcher.openBackupInstruction(view.context as BaseActivity, walletStore.getSelectedWalletAddress())
                }
            }
        }
    }

    override fun init() {
        // The !! throws a NullPointerException if the store returns no configuration, so init
        // fails rather than going on with a null appConfig.
        appConfig = configStore.readSingle(null, null)!!
        AppLogger.log("init: $appConfig")
        view.onResult(appConfig)
        // authType 0 shows the create text and any other value shows the update text.
        view.showPassCodeTitle(if (appConfig.authType == 0) R.string.create_passcode else R.string.update_passcode)
        loadWalletList()
    }

    // The user confirms the deletion by typing the last four characters of the selected address.
    private fun checkAddressSuffix(address: String) {
        // The input and the last four characters of the selected address are compared
        // in lower case. On a match the app is wiped at once if no passcode exists, and otherwise only
        // after the passcode screen succeeds.
        val lowerCase = address.toLowerCase()
        // For an address ending in "A1b2" this yields "a1b2", so typing "A1B2" matches; an address
        // shorter than four characters is compared whole.
        val lastFourAddress = walletStore.getSelectedWalletAddress().takeLast(4).toLowerCase()
        if (lowerCase == lastFourAddress) {
            if (appConfig.authType == 0) {
                enablePasscodeProtection()
            } else {
                with(PinCodeAccessRouter.Companion) { openPinCodeAccess(view.context as BaseActivity, appConfig, 0, 1994) }
            }
        } else {
            Toaster.show(R.string.wrong_address)
        }
    }

    /**
     * Wipes the app. It unregisters notifications, resets the configuration to default and sets
     * preference flags so the test net alert, rating prompt and onboarding show again. It then
     * sets the network back to the main net id and deletes all wallets, reporting the outcome
     * through onWalletDeleted or showError.
     */
    private fun enablePasscodeProtection() {
        val request = tomoBlackApi.unRegisterFCMToken()
        // The request runs on the io scheduler and errors become an empty JsonObject; the steps
        // below do not wait for it.
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { JsonObject() }
            .doOnSubscribe { view.addDisposable(it) }
            .subscribe()

        configStore.updateDefaultAppConfiguration(null)
        AppPreferences.init(view.context).preferences?.edit()?.putBoolean("show_test_net_alert", true)?.apply()
        AppPreferences.init(view.context).preferences?.edit()?.putBoolean("show_rating", true)?.apply()
        AppPreferences.init(view.context).setShowOnboarding(true)
        NetworkConfig.accessor.setNetworkId(NetworkConfig.accessor.tomoMainNetId)
        walletStore.deleteAllWallets(object : Repository.Callback<Boolean> {
            override fun onSuccess(item: Boolean) {
                view.onWalletDeleted(item)
            }

            override fun onError(exception: Exception) {
                view.showError(exception.localizedMessage)
            }
        })
    }

    /**
     * Pairs every wallet with whether its address equals the stored active address, ignoring case,
     * so the view can mark the active one.
     */
    private fun loadWalletList() {
        val result = ArrayList<Pair<TomoWallet, Boolean>>()
        var needSelect = true
        val activeWalletAddress = AppPreferences.init(view.context).getActiveWallet()
        walletStore.getAllWallets(true).forEach { wallet ->
            if (wallet.address.toLowerCase() == activeWalletAddress.toLowerCase()) {
                result.add(Pair(wallet, true))
                needSelect = false
            } else {
                result.add(Pair(wallet, false))
            }
        }

        // If no address matched, the first wallet is marked instead; wallets A and B with no match
        // give (A, true), (B, false). An empty list stays empty.
        if (needSelect && result.size > 0) {
            result[0] = Pair(result[0].first, true)
        }

        view.showAccounts(result)
    }

    private fun showDeleteWalletDialog() {
        MaterialDialog(view.context).apply {
            title(R.string.confirm_your_action)
            message(R.string.delete_wallet_msg)
            positiveButton(R.string.confirm)
            negativeButton(R.string.cancel, null, {
                it.dismiss()
            })
            // The field takes at most four characters, matching the four-character suffix that
            // checkAddressSuffix compares; the typed text goes there when the input callback
            // fires.
            input(hint = "", inputType = InputType.TYPE_CLASS_TEXT, maxLength = 4) { _, text ->
                checkAddressSuffix(text.toString())
            }
        }.show()
    }

    private fun toggleTransferSetting() {
        // The updated message is shown before the store answers, so it appears even when the write
        // then fails and showError reports the exception.
        view.showError(view.context.getString(R.string.updated))

        // The local copy is flipped first, so setPinEnabled receives the new value; on success the
        // stored copy replaces it.
        appConfig.isEnableFingerprint = !appConfig.isEnableFingerprint

        configStore.setPinEnabled(appConfig.isEnableFingerprint, object : Repository.Callback<AppConfiguration> {
            override fun onSuccess(item: AppConfiguration) {
                AppLogger.log("updateToggleTransfer: $item")
                appConfig = item
                view.onResult(appConfig)
            }

            override fun onError(exception: Exception) {
                AppLogger.log("updateToggleTransfer: ${exception.localizedMessage}")
                view.showError(exception.localizedMessage)
            }
        })
    }

    /**
     * Flips isAuthToOpenApp and stores it through setNotificationsEnabled. It runs directly when
     * the flag is turned on, or after request code 1992 when it is turned off.
     */
    private fun toggleLockOption() {
        view.showError(view.context.getString(R.string.updated))

        appConfig.isAuthToOpenApp = !appConfig.isAuthToOpenApp

        configStore.setNotificationsEnabled(appConfig.isAuthToOpenApp, object : Repository.Callback<AppConfiguration> {
            override fun onSuccess(item: AppConfiguration) {
                appConfig = item
                view.onResult(appConfig)
            }

            override fun onError(exception: Exception) {
                view.showError(exception.localizedMessage)
            }
        })

        // The view gets the locally flipped value right away; when the store callback fires, it
        // refreshes again with the stored configuration.
        view.onResult(appConfig)
    }

    /**
     * Flips isAuthToConfirmTransaction and stores it through setBiometricEnabled, in the same
     * order as toggleTransferSetting.
     */
    private fun toggleBiometricOption() {
        view.showError(view.context.getString(R.string.updated))
        appConfig.isAuthToConfirmTransaction = !appConfig.isAuthToConfirmTransaction

        configStore.setBiometricEnabled(appConfig.isAuthToConfirmTransaction, object : Repository.Callback<AppConfiguration> {
            override fun onSuccess(item: AppConfiguration) {
                AppLogger.log("updateToggleTransfer: $item")
                appConfig = item
                view.onResult(appConfig)
            }

            override fun onError(exception: Exception) {
                AppLogger.log("updateToggleTransfer: ${exception.localizedMessage}")
                view.showError(exception.localizedMessage)
            }
        })
    }

    override fun dispose() {
        // Runs init again, so the configuration is read again and the view and account list are
        // refreshed.
        init()
    }

    override fun close() {
    }

}
