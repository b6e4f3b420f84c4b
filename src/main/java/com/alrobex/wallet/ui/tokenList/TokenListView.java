/*
 * Callbacks the token list presenter uses to deliver the list, replace one cell, report a failure
 * and hand over subscriptions for the view to hold.
 */
package com.alrobex.wallet.ui.tokenList;

import app.candidate.detail.AccountTokenViewModel;

import com.alrobex.wallet.base.contract.LoadingView;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TokenListView extends LoadingView<List<? extends AccountTokenViewModel>> {

	void addDisposable(@NotNull Disposable d);

	void updateCell(int i, @NotNull AccountTokenViewModel accountTokenViewModel);

	void showError(@NotNull Throwable th);
}
