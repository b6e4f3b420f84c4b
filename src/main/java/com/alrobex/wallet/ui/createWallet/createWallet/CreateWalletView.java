/*
 * Callbacks for wallet creation: a String result, errors, and a place to hand in subscriptions for
 * later disposal.
 */
package com.alrobex.wallet.ui.createWallet.createWallet;

import com.alrobex.wallet.base.contract.LoadingView;

import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;

public interface CreateWalletView extends LoadingView<String> {
   void addDisposable(@NotNull Disposable disposable);

   void onError(@NotNull Throwable throwable);
}
