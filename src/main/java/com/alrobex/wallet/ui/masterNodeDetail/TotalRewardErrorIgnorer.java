/*
 * Ignores the error it receives; loadRewardTotal adds the shared INSTANCE as its final error step.
 */
package com.alrobex.wallet.ui.masterNodeDetail;

import io.reactivex.functions.Consumer;

 final class TotalRewardErrorIgnorer<T> implements Consumer<Throwable> {
    public static final TotalRewardErrorIgnorer INSTANCE = new TotalRewardErrorIgnorer();

    public final void accept(Throwable it) {
    }

}
