/*
 * View contract for the withdrawals list: a loading view over lists of withdrawal items that also
 * accepts Rx Disposables for the view to hold.
 */
package com.alrobex.wallet.ui.withdrawalsList;

import app.candidate.detail.WithdrawItemViewModel;

import com.alrobex.wallet.base.contract.LoadingView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface WithdrawalsView extends LoadingView<List<WithdrawItemViewModel>> {
    void addDisposable(@NotNull io.reactivex.disposables.Disposable disposable);
}
