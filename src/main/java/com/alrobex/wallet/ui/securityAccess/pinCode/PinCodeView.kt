package com.alrobex.wallet.ui.securityAccess.pinCode

import androidx.annotation.StringRes
import com.alrobex.wallet.base.contract.LoadingView

/**
 * The PIN screen. onResult receives the mode (0 verify, 1 create, 2 change).
 */
interface PinCodeView : LoadingView<Int> {

    fun displayErrorMessage(message: String)

    /**
     * op: 0 recognised (the screen then closes with success), -2 recognised while changing the
     * PIN (PIN entry goes on), 1 failed or an error (code is the reader's error code), 2 a hint.
     */
    fun displayFingerprintMsg(code: Int = -1, msg: String? = null, op: Int)

    fun showFingerprintDialog()

    fun showError(message: String?)

    fun setHeaderTitle(@StringRes title: Int)

    fun finishWithSuccess()

    fun updatePinDots(pin: List<Int>)
}
