/*
 * Declares the display callbacks of a node-detail screen: an initial detail and later detail
 * updates of the same type, reward candidates, voters and votes each with a boolean flag, a
 * loading query and an Rx-subscription hook.
 */
package com.alrobex.wallet.ui.masterNodeDetail;

import app.candidate.detail.CandidateViewModel;
import app.candidate.detail.RewardChartViewModel;
import app.candidate.detail.RewardViewModel;

import com.alrobex.wallet.base.contract.LoadingView;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MasterNodeDetailUpdates extends LoadingView<Object> {
   boolean isLoading();

   void showNodeDetail(@NotNull RewardChartViewModel detail);

   void showDetailUpdate(@NotNull RewardChartViewModel detail);

   void showRewards(@NotNull List<CandidateViewModel> rewards);

   void showVoters(boolean flag, @NotNull List<RewardViewModel> voters);

   void showVotes(boolean flag, @NotNull List<RewardViewModel> votes);

   void addDisposable(@NotNull Disposable disposable);
}
