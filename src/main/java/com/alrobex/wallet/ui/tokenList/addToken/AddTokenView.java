package com.alrobex.wallet.ui.tokenList.addToken;

import app.candidate.detail.AccountTokenViewModel;

import com.alrobex.wallet.base.contract.LoadingView;

import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View side of the add-token flow. onResult receives the token once type and balance are
 * filled.
 */
public interface AddTokenView extends LoadingView<AccountTokenViewModel> {

    /**
     * A null error hides the message. internal true also returns to the address page.
     */
    void showError(@Nullable Throwable error, boolean internal);
    void addDisposable(@NotNull Disposable disposable);
    void onTokenAdded();

    /**
     * Every call in these files passes mask 2, so showError always receives internal as false
     * through this bridge.
     */
    final class AddTokenViewDefaults {
        // Default-argument bridge for showError: bit 2 of the mask means "internal" defaults to false
        public static void showErrorWithDefaults(AddTokenView $this, Throwable error, boolean internal, int mask, Object $noName) {
            // A non-null last argument is rejected.
            if ($noName != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showError");
            }

            $this.showError(error, (mask & 2) != 0 ? false : internal);
        }
    }
}
