/*
 * Logs any error from the totals request and returns a fresh empty list in its place, so the
 * subscriber in loadRewardTotal gets a value instead of the error; INSTANCE is shared.
 */
package com.alrobex.wallet.ui.masterNodeDetail;

import app.wallet.core.util.AppLogger;

import com.alrobex.wallet.model.pojo.reward.rewardTotal.RewardTotal;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class RewardTotalFallback<T, R> implements Function<Throwable, List<RewardTotal>> {
    public static final RewardTotalFallback INSTANCE = new RewardTotalFallback<>();

    @NotNull
    public final ArrayList<RewardTotal> apply(@NotNull Throwable it) {
        AppLogger.Companion.error(it);
        return new ArrayList();
    }

}
