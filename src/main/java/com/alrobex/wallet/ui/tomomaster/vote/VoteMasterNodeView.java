package com.alrobex.wallet.ui.tomomaster.vote;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;

import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;

/**
 * The vote host: receives the candidate to vote on and the receipt status of the sent transaction.
 */
public interface VoteMasterNodeView extends LoadingView<CandidateDetail> {
    void updateTxStatus(@NotNull String txId, @NotNull String status);

    void addDisposable(@NotNull Disposable disposable);
}
