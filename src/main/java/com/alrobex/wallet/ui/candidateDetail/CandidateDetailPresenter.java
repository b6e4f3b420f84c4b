/*
 * Presenter contract for the candidate screen: initial load, refresh, reward handling, labelled
 * paged data requests, and the chart period that the view reads and changes.
 */
package com.alrobex.wallet.ui.candidateDetail;

import app.wallet.util.AppConstants.ChartPeriod;

import com.alrobex.wallet.base.contract.Lifecycle;

import org.jetbrains.annotations.NotNull;

public interface CandidateDetailPresenter extends Lifecycle {
    void changeChartType(@NotNull ChartPeriod chartPeriod);

    @NotNull
    ChartPeriod getChartType();

    void handleReward();

    void loadInitial();

    void refresh();

    void requestData(@NotNull String source);
}
