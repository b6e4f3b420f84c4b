/*
 * Declares the callbacks the presenter uses to pass results back to the list screen and to
 * register subscriptions so the screen can cancel them.
 */
package com.alrobex.wallet.ui.candidateList.allCandidate;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;

import app.candidate.detail.WithdrawListViewModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AllCandidateView extends LoadingView<Object>
{
    void addDisposable(@NotNull final io.reactivex.disposables.Disposable disposable);

    void appendCandidates(@NotNull final List<CandidateDetail> candidates);

    void showCandidates(@NotNull final List<CandidateDetail> candidates, final int page);

    void showWithdrawals(@NotNull final WithdrawListViewModel data);
}
