/*
 * View contract for the account detail screen: a LoadingView of TomoWallet with a second loading
 * flag, message display, a loaded callback and error reporting.
 */
package com.alrobex.wallet.ui.accountDetail;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import org.jetbrains.annotations.NotNull;

public interface AccountDetailView extends LoadingView<TomoWallet> {
    void setLoading2(final boolean loading);

    void showMessage(@NotNull String message);

    void onDataLoaded();

    void onError(@NotNull Throwable error);
}
