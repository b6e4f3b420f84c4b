/*
 * Declares the calls the list screen makes to load data and to read or change the sort order.
 */
package com.alrobex.wallet.ui.candidateList.allCandidate;

import com.alrobex.wallet.base.contract.Lifecycle;

import app.candidate.detail.TokenSortViewModel.SortType;

import org.jetbrains.annotations.NotNull;

public interface AllCandidatePresenter extends Lifecycle
{
    @NotNull
    SortType getSort();

    void loadCandidatePage();

    void loadTopCandidates();

    void onRefresh();

    void setSort(@NotNull final SortType sort);
}
