/*
 * View contract for the dApp browser: its LoadingView result is a Pair of a String and an
 * ApplicationItem, and it shows transactions, transfers, approvals, messages, and their results or
 * errors.
 */
package com.alrobex.wallet.ui.dAppBrowser;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.application.ApplicationItem;

import java.math.BigInteger;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import trust.core.entity.Message;
import trust.core.entity.Transaction;

public interface DAppBrowserView extends LoadingView<Pair<? extends String, ? extends ApplicationItem>> {

    void showTransaction(@NotNull Transaction transaction);

    /**
     * Carries the callback with the transaction, plus the token amount as a BigInteger.
     */
    void showTransfer(@NotNull Transaction transaction, @NotNull String callback,
                      @NotNull BigInteger transferredTokens);

    void showMessage(@NotNull Message<String> message, @NotNull String callback);

    void showApprove(@NotNull Transaction transaction, @NotNull String tokenSpendable,
                     @NotNull BigInteger tokenBalance);

    void showPersonalMessage(@NotNull Message<String> message, @NotNull String callback);

    void showSignedTransaction(@NotNull Transaction transaction);

    /**
     * hash may be null here and in showTransactionHash.
     */
    void showTransactionResult(@NotNull Transaction transaction, @Nullable String hash);

    boolean isSupportedApp(@NotNull ApplicationItem itemId);

    /**
     * Errors and results for messages are both reported with an int code.
     */
    void showMessageError(@NotNull Message<String> message, int code);

    void showMessageResult(@NotNull Message<String> message, int code);

    void showTransactionHash(@NotNull Transaction transaction, @Nullable String hash);

}
