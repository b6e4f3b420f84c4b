package com.alrobex.wallet.ui.securityAccess.pinCode;

import com.alrobex.wallet.base.contract.Lifecycle;

/**
 * Keypad input of the PIN screen: onDeletePin empties the PIN, onClearPin removes its last digit.
 */
public interface PinCodePresenter extends Lifecycle {

    void onDigitEntered(int digit);

    void onDeletePin();

    void onClearPin();

    /** Stops the fingerprint reader while the screen is not in front. */
    void pause();

    void onFingerprintDismissed();
}
