/*
 * Presenter contract for the dApp browser: it acts on page requests, each tied to a callback
 * string, to send or sign transactions and sign plain or personal messages, and it keeps approval
 * per site URI.
 */
package com.alrobex.wallet.ui.dAppBrowser;

import com.alrobex.wallet.base.contract.Lifecycle;
import com.alrobex.wallet.model.pojo.application.ApplicationItem;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import trust.core.entity.Message;
import trust.core.entity.Transaction;

public interface DAppBrowserPresenter extends Lifecycle {

    void sendTransaction(@NotNull String callback, @NotNull Transaction transaction);

    /**
     * Function name and data may be null; the result is a yes/no gate on the request.
     */
    boolean isValidRequest(@NotNull String callback, @Nullable String functionName,
                           @Nullable String data);

    boolean isSupported(@NotNull String callback);

    /**
     * Takes the message with an int code, the same shape as signPersonalMessage.
     */
    void signMessage(@NotNull Message<String> message, int code);

    boolean checkSignature(@NotNull String callback, @Nullable String functionName,
                           @Nullable String txBytes);

    void signTransaction(@NotNull String callback, @NotNull Transaction transaction);

    void setSiteApproved(@NotNull String uri, boolean approved);

    boolean isTrusted(@NotNull String uri);

    void signPersonalMessage(@NotNull Message<String> message, int code);

    @NotNull
    ApplicationItem getData();

    @NotNull
    TomoWallet getWallet();
}
