/*
 * Drives a six-digit PIN screen that checks the stored PIN (mode 0), sets a new one (mode 1) or
 * changes it (mode 2). The mode and the stored configuration are read from the launching
 * activity's intent in init. Digits build up in pinDigits through onDigitEntered, and on the sixth
 * digit onPinComplete dispatches by mode. The create and change flows advance through the step
 * counter and keep the first entry in firstPin until it is confirmed. Wrong PINs bump a failure
 * counter in the config repository, and updateLockState and isLocked read the fail record to block
 * input until its unlock time passes. init must run before any digit is handled, because
 * appConfiguration is lateinit.
 */
package com.alrobex.wallet.ui.securityAccess.pinCode

import app.digest.Md5Hasher
import app.analytics.events.EventNames
import app.config.store.RealAppConfigRepository
import app.navigation.PinCodeAccessRouter
import app.wallet.core.util.AppLogger
import app.wallet.util.DateUtils
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration
import com.zoidpay.zoidpaywallet.R
import java.util.Calendar

class PinCodePresenter2(
    val view: PinCodeView,
) : PinCodePresenter {
    /**
     * Lock checks read the config from this repository each time instead of using
     * appConfiguration.
     */
    private val configRepository: RealAppConfigRepository = RealAppConfigRepository(null)
    /**
     * Digits typed so far; a PIN is complete at exactly six entries, and each path that asks for a
     * new entry clears this list.
     */
    private val pinDigits = ArrayList<Int>()
    /**
     * Stored PINs are checked through matches and new ones stored through hash, so savePin never
     * writes the raw digits into appConfiguration.
     */
    private val pinHasher = Md5Hasher()
    private lateinit var appConfiguration: AppConfiguration
    /**
     * Step within the create or change flow: in create mode 1 is the first entry and 2 the
     * confirmation; in change mode 1 is the old PIN, 2 the new one, 3 the confirmation, and 11
     * follows a fingerprint pass.
     */
    private var step = 1
    // 0: verify, 1: create new, 2: change existing
    private var mode = 0
    /**
     * First entry of the new PIN, held as plain digits until the confirmation matches.
     */
    private var firstPin = ""
    private var fingerprintAuth: FingerprintHelper? = null
    private val dates: DateUtils.Companion = DateUtils.Companion


    /**
     * Re-reads the fail record and clears the entered digits in every branch. The unlock test is
     * strict: with unlockTime 1000 and now 1000 the screen stays locked and shows the try-again
     * time; at 1001 enableFlag runs and the message is cleared.
     */
    private fun updateLockState() {
        val appConfig = configRepository.readSingle(null, null)!!
        val record = appConfig.authFailRecord
        AppLogger.log("checkDeviceLock: $record ${dates.currentTimeMillis()}")
        if (record.locked) {
            val now = dates.currentTimeMillis()
            val unlockTime = record.unlockTime
            if (now > unlockTime) {
                //unlock
                configRepository.enableFlag()
                view.displayErrorMessage("")
                onDeletePin()
            } else {
                //still locked
                onDeletePin()
                val lockTime = dates.formatTimestamp(unlockTime,"MMMM dd, yyyy HH:mm:ss")
                view.displayErrorMessage(String.format(view.getContext().getString(R.string.try_again_at), lockTime))
            }
        } else {
            view.displayErrorMessage("")
            onDeletePin()
        }
    }

    /**
     * The guard repeats the size check, so a call with fewer than six digits does nothing; loading
     * is switched on before the mode handler runs.
     */
    private fun onPinComplete() {
        if (!isPinComplete()) return
        view.setLoading(true)
        when (mode) {
            0 -> verifyPin()
            ///When creating new pin
            1 -> handleNewPin()
            ///When changing PIN existing one
            2 -> handleChangePin()
        }
    }

    private fun isPinComplete(): Boolean = pinDigits.size == 6

    private fun joinPin(): String = pinDigits.joinToString("") { it.toString() }

    /**
     * Any exception from building or starting the helper is logged and swallowed, leaving the PIN
     * pad as the only way in. The dialog is shown and authentication started only when the helper
     * reports isInitialized and the mode is not 1.
     */
    private fun startFingerprint() {
        try {
            fingerprintAuth = FingerprintHelper(
                context = view.getContext(),
                callback = object : FingerprintHelper.FingerprintCallback {
                    override fun onPermissionMissing() {
                        AppLogger.logEvent("onFingerprintNotEnabled")
                    }

                    override fun onAuthenticated() {
                        AppLogger.log("onAuthSuccess: $mode")
                        when (mode) {
                            0 -> {
                                // A fingerprint pass counts as a right PIN: the fail count is cleared.
                                configRepository.disableFlag()
                                view.displayFingerprintMsg(
                                    msg = view.getContext().getString(R.string.fingerprint_recognized),
                                    op = 0
                                )
                            }

                            1 -> handleNewPin()
                            // In change mode a fingerprint pass replaces the old-PIN check: step
                            // 11 makes handleChangePin go straight to asking for the new PIN
                            // without looking at the digits.
                            2 -> {
                                view.displayFingerprintMsg(op = -2)
                                step = 11
                                handleChangePin()
                            }
                        }
                    }

                    override fun onError(errorResId: CharSequence?, shouldCancel: Int) {
                        // Errors with code 5 are dropped without a message; any other code is
                        // passed on with its text and op 1.
                        if (shouldCancel != 5) {
                            val message = errorResId?.toString()
                            view.displayFingerprintMsg(shouldCancel, message, 1)
                        }
                    }

                    override fun onAuthFailed() {
                        view.displayFingerprintMsg(
                            msg = view.getContext().getString(R.string.invalid_fingerprint),
                            op = 1
                        )
                    }

                    override fun onHardwareUnavailable() {
                        AppLogger.logEvent("onFingerprintNotAvailable")
                    }

                    override fun onNoFingerprintEnrolled() {
                        AppLogger.logEvent("onFingerprintNotEnrolled")
                    }

                    override fun onHelp(helpResId: CharSequence?) {
                        view.displayFingerprintMsg(
                            msg = helpResId?.toString(),
                            op = 2
                        )
                    }

                    override fun onNoSecureLock() {
                        AppLogger.logEvent("onKeyguardNotEnabled")
                    }
                }
            )
            if (fingerprintAuth?.isInitialized!! && mode != 1) {
                view.showFingerprintDialog()
                fingerprintAuth?.authenticate()
            }
        } catch (e: Exception) {
            AppLogger.logError(e)
        }
    }


    /**
     * On a match disableFlag runs and the screen finishes. On a miss the counter is incremented
     * before updateLockState re-reads the fail record, and that call also empties the pad before
     * the error appears.
     */
    private fun verifyPin() {
        val pin = joinPin()
        if (pinHasher.matches(pin, appConfiguration.pinCode)) {
            configRepository.disableFlag()
            view.finishWithSuccess()
        } else {
            //increment counter by 1
            configRepository.incrementAttemptCounter()
            updateLockState()
            view.showError("Invalid PinCode!")
        }
    }

    /**
     * The first pass stores the entry and asks for it again; the second pass saves on a match. On
     * a mismatch step stays 2, so the next six digits are compared with the same first entry
     * instead of starting over.
     */
    private fun handleNewPin() {
        val pin = joinPin()
        if (step == 1) {
            step = 2
            firstPin = pin
            onDeletePin()
            view.setHeaderTitle(R.string.re_enter_new_pass_code)
            return
        }

        if (firstPin == pin) {
            savePin(pin)
        } else {
            onDeletePin()
            view.showError("New PassCode not match!")
        }
    }

    /**
     * Example: old PIN 111111 matches at step 1, step 2 takes 222222 into firstPin, and step 3
     * falls to else and saves only if 222222 is typed again. A wrong old PIN counts as a failed
     * attempt, as in verifyPin; a mismatched confirmation does not.
     */
    private fun handleChangePin() {
        val pin = joinPin()
        when (step) {
            1 -> {
                if (pinHasher.matches(pin, appConfiguration.pinCode)) {
                    step = 2
                    firstPin = ""
                    onDeletePin()
                    view.setHeaderTitle(R.string.enter_new_pass_code)
                } else {
                    onDeletePin()
                    configRepository.incrementAttemptCounter()
                    updateLockState()
                    view.showError("Wrong PassCode!")
                }
            }

            2 -> {
                firstPin = pin
                step = 3
                onDeletePin()
                view.setHeaderTitle(R.string.re_enter_new_pass_code)
            }
            //Reached after fingerprint authentication in change mode
            11 -> {
                step = 2
                firstPin = ""
                onDeletePin()
                view.setHeaderTitle(R.string.enter_new_pass_code)
            }

            else -> {
                if (firstPin == pin) {
                    savePin(pin)
                } else {
                    onDeletePin()
                    view.showError("New PassCode not match!")
                }
            }
        }
    }

    /**
     * Stores the hash, sets status and authType and stamps the last access time before persisting.
     * The screen finishes only in onSuccess; an error leaves it open and shows the exception
     * message.
     */
    private fun savePin(pin: String) {
        appConfiguration.pinCode = pinHasher.hash(pin)
        appConfiguration.status = 0
        appConfiguration.authType = 1
        appConfiguration.setLastAccess(Calendar.getInstance().timeInMillis)
        configRepository.update(appConfiguration, -1, 0, object : Repository.Callback<AppConfiguration>{
            override fun onError(exception: Exception) {
                view.showError(exception.localizedMessage)
            }

            override fun onSuccess(item: AppConfiguration) {
                // amplitude is nullable, so the event is skipped when it is absent.
                with(EventNames.Companion) { amplitude?.logEvent(setPasscode) }
                view.finishWithSuccess()
            }
        })
    }

    /**
     * Uses the same strict time test as updateLockState but leaves the pad and the try-again text
     * alone. An expired lock is lifted through enableFlag here, so the call has a side effect even
     * when it returns false.
     */
    fun isLocked(): Boolean {
        val config = configRepository.readSingle(null, null)!!
        val record = config.authFailRecord
        return if (!record.locked) {
            false
        } else {
            if (dates.currentTimeMillis() > record.unlockTime) {
                configRepository.enableFlag()
                view.displayErrorMessage("")
                false
            } else {
                true
            }
        }
    }

    /**
     * While locked, the digit is dropped and the pad cleared; otherwise the sixth digit triggers
     * the mode handler at once.
     */
    override fun onDigitEntered(digit: Int) {
        if (isLocked()) {
            onDeletePin()
            return
        }
        pinDigits.add(digit)
        AppLogger.log("appendPin PIN length: ${pinDigits.size}")
        view.updatePinDots(pinDigits)
        if (isPinComplete()) {
            onPinComplete()
        }
    }

    override fun pause() {
        fingerprintAuth?.cancelAuthentication()
    }

    override fun onDeletePin() {
        pinDigits.clear()
        view.updatePinDots(pinDigits)
    }

    /**
     * A missing config extra throws at the !!, while a missing type falls back to 0, which is
     * verify. The lock check runs before any fingerprint prompt, so a locked screen already shows
     * its message.
     */
    override fun init() {
        appConfiguration =
            AppConfiguration.factory.parse((view.getContext() as BaseActivity).intent.getStringExtra(PinCodeAccessRouter.getConfigKey())!!)
        mode = (view.getContext() as BaseActivity).intent.getIntExtra(
            PinCodeAccessRouter.getTypeKey(),
            0
        )
        view.onResult(mode)
        AppLogger.log("init: ${dates.currentTimeMillis()} $mode $appConfiguration")
        updateLockState()
        if (mode != 1) {
            if (appConfiguration.isEnableFingerprint) {
                startFingerprint()
            }
        }
    }

    /**
     * Re-checks the lock and restarts authentication on the existing helper; the fingerprint call
     * does nothing if startFingerprint never created one.
     */
    override fun dispose() {
        updateLockState()
        fingerprintAuth?.authenticate()
    }

    override fun close() {
        fingerprintAuth?.cancelAuthentication()
    }

    override fun onClearPin() {
        if (isLocked()) return
        if (pinDigits.isEmpty()) {
            //Ignore if empty
            AppLogger.log("removePin PIN: ARRAY EMPTY")
            return
        }
        // Removes only the last digit; a lock or an empty pad makes the call a no-op.
        pinDigits.removeAt(pinDigits.size - 1)
        AppLogger.log("removePin PIN length: ${pinDigits.size}")
        view.updatePinDots(pinDigits)
    }

    /**
     * Clean up
     */
    override fun onFingerprintDismissed() {
        // Cancels any running fingerprint scan, as pause and close do.
        fingerprintAuth?.cancelAuthentication()
    }
}
