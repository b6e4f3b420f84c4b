/*
 * Declares the two user actions the add-token screen sends to its presenter, alongside the calls
 * inherited from Lifecycle.
 */
package com.alrobex.wallet.ui.tokenList.addToken;

import app.candidate.detail.AccountTokenViewModel;

import com.alrobex.wallet.base.contract.Lifecycle;

import org.jetbrains.annotations.NotNull;

public interface AddTokenPresenterContract extends Lifecycle {

    void onReceivedTokenAddress(@NotNull String tokenAddress);
    void onConfirmUpdate(@NotNull AccountTokenViewModel token);
}
