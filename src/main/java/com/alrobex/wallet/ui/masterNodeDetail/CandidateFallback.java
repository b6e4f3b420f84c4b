/*
 * Turns any error from the candidate request into a logged error and a fresh empty list, so
 * loadCandidates in RewardPresenter goes on with no candidates. The stateless INSTANCE is shared.
 */
package com.alrobex.wallet.ui.masterNodeDetail;

import app.wallet.core.util.AppLogger;

import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CandidateFallback<T, R> implements Function<Throwable, List<CandidateDetail>> {
    public static final CandidateFallback<Object, Object> INSTANCE = new CandidateFallback<>();

    @NotNull
    public final ArrayList<CandidateDetail> apply(@NotNull Throwable it) {
        AppLogger.Companion.error(it);
        return new ArrayList();
    }

}
