/*
 * Declares the display callbacks of a wallet-import flow: password state, the import result with
 * an optional extra, an address and a nullable warning, plus an Rx-subscription hook; its loading
 * state is typed Boolean.
 */
package com.alrobex.wallet.ui.importWallet;

import com.alrobex.wallet.base.contract.LoadingView;

import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImportWalletFlowView extends LoadingView<Boolean> {
   void showPasswordState(@NotNull String value, boolean state);

   void showWalletImported(@NotNull String value, @Nullable String extra);

   void showAddress(@NotNull String address);

   void showWarning(@Nullable String warning);

   void addDisposable(@NotNull Disposable disposable);
}
