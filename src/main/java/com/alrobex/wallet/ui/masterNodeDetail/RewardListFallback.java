/*
 * Replaces any error from the reward-list request with a fresh empty list, without logging it;
 * loadRewardList uses the shared INSTANCE after clearing the loading flag.
 */
package com.alrobex.wallet.ui.masterNodeDetail;

import com.alrobex.wallet.model.pojo.reward.Reward;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class RewardListFallback<T, R> implements Function<Throwable, List<Reward>> {
    public static final RewardListFallback INSTANCE = new RewardListFallback<>();

    @NotNull
    public final ArrayList<Reward> apply(@NotNull Throwable it) {
        return new ArrayList();
    }

}
