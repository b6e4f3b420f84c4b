package com.alrobex.wallet.ui.tomomaster.withdraw;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.reward.WithdrawData;

import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;

/**
 * The withdraw host: receives the withdrawal to send and the receipt status of its transaction.
 */
public interface WithdrawView extends LoadingView<WithdrawData> {
    void updateStatus(@NotNull String txId, @NotNull String status);

    void addDisposable(@NotNull Disposable disposable);
}
