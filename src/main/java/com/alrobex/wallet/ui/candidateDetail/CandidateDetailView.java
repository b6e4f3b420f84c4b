/*
 * View contract for the candidate screen: it shows the header, chart and reward pages, reports
 * errors, keeps the presenter's disposables and tells whether paging has ended.
 */
package com.alrobex.wallet.ui.candidateDetail;

import app.candidate.detail.CandidateDetailViewModel;
import app.candidate.detail.RewardChartViewModel;
import app.candidate.detail.RewardViewModel;

import com.alrobex.wallet.base.contract.LoadingView;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CandidateDetailView extends LoadingView<Object> {
    void addDisposable(@NotNull Disposable disposable);

    boolean isNoMore();

    void onError(@NotNull Throwable throwable);

    /**
     * When loadRewards is false, only the header and status change.
     */
    void showCandidate(@NotNull CandidateDetailViewModel candidateDetailViewModel, boolean loadRewards);

    void showChartData(@NotNull RewardChartViewModel rewardChartViewModel);

    /**
     * Page 1 with an empty list produces the empty-state cell; any empty page ends paging.
     */
    void showRewardList(int page, @NotNull List<RewardViewModel> list);

    /**
     * When resetRewards is true, the reward cells below the chart are cleared before the chart
     * cell is updated.
     */
    void updateChartData(@NotNull RewardChartViewModel rewardChartViewModel, boolean resetRewards);
}
