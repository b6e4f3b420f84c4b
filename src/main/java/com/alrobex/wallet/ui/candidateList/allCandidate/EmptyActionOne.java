/*
 * Shared no-op Action that loadTopCandidates passes to doOnComplete.
 */
package com.alrobex.wallet.ui.candidateList.allCandidate;

final class EmptyActionOne implements io.reactivex.functions.Action {
    public static final EmptyActionOne INSTANCE = new EmptyActionOne();

    @Override
    public final void run() {
        // Nothing to do on completion.
    }
}
