/*
 * Lists the callbacks the presenter uses to drive the settings screen: registering subscriptions
 * for disposal, showing errors, the account list and pass-code title, and reporting wallet
 * deletion. The interface extends LoadingView typed on AppConfiguration.
 */
package com.alrobex.wallet.ui.appSetting;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public interface AppSettingView extends LoadingView<AppConfiguration>{
    void addDisposable(@NotNull io.reactivex.disposables.Disposable disposable);

    void onWalletDeleted(boolean success);

    void showAccounts(@NotNull List<Pair<TomoWallet, Boolean>> list);

    void showError(@NotNull String message);

    void showPassCodeTitle(int stringId);
}
