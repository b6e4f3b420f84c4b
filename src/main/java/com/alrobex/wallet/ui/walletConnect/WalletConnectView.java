/*
 * View contract for WalletConnect screens. It receives session requests, connection events,
 * transaction and sign requests with their session, and status messages with loading state.
 * DefaultImpls supplies defaults for showMessage's arguments.
 */
package com.alrobex.wallet.ui.walletConnect;

import com.alrobex.wallet.base.contract.LoadingView;

import org.jetbrains.annotations.NotNull;
import org.walletconnect.Session;
import org.walletconnect.impls.WCSession;

public interface WalletConnectView extends LoadingView<Object> {

    void onSendTransaction(
            @NotNull Session.MethodCall.SendTransaction it,
            @NotNull WCSession session
    );

    void onSignRequest(
            @NotNull String content,
            @NotNull WCSession session,
            @NotNull SignMethod signMethod
    );

    void onSessionConnected(@NotNull WCSession session);

    void showMessage(@NotNull String message, int status);

    void onSessionRequest(
            @NotNull Session.MethodCall.SessionRequest it,
            @NotNull WCSession session
    );

    void showLoading();

    final class DefaultImpls {
        // Fills in message = "" and status = 0 for the bits set in mask
        public static void showMessage$default(WalletConnectView view, String message, int status, int mask, Object marker) {
            // A non-null marker marks an unsupported super call and throws.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showMessage");
            }
            // Example: mask 3 gives showMessage("", 0), and mask 1 keeps the given status but
            // sends an empty message.
            view.showMessage((mask & 1) != 0 ? "" : message, (mask & 2) != 0 ? 0 : status);
        }
    }
}
