package com.alrobex.wallet.ui.candidateList.allCandidate;

/**
 * Shared no-op Action that loadWithdrawals passes to doOnComplete.
 */
final class EmptyActionTwo implements io.reactivex.functions.Action {
    public static final EmptyActionTwo INSTANCE = new EmptyActionTwo();

    @Override
    public final void run() {
        // Nothing to do on completion.
    }
}
