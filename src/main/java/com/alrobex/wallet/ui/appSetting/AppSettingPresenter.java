/*
 * Lists the actions the settings screen asks of its presenter: account and wallet changes,
 * pass-code, password and fingerprint handling, and forwarded activity results. Lifecycle adds
 * dispose, which the screen calls on each resume.
 */
package com.alrobex.wallet.ui.appSetting;

import android.content.Intent;

import com.alrobex.wallet.base.contract.Lifecycle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AppSettingPresenter extends Lifecycle {
    void addAccount();

    void deleteWallet(@NotNull String value);

    int getAccountCount();

    void handleActivityResult(int requestCode, int resultCode, @Nullable Intent intent);

    boolean isFingerprintSupported();

    void onChangePassCode();

    void onChangePassword();

    void onManageAccounts();

    void toggleFingerprint();
}
