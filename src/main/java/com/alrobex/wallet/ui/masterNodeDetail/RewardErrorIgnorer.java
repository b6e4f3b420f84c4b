/*
 * Does nothing with the error it gets; loadRewardList adds it as its last error step.
 */
package com.alrobex.wallet.ui.masterNodeDetail;

import io.reactivex.functions.Consumer;

 final class RewardErrorIgnorer<T> implements Consumer<Throwable> {
    public static final RewardErrorIgnorer INSTANCE = new RewardErrorIgnorer();

    public final void accept(Throwable it) {
    }

}
