/*
 * Presenter contract for a WalletConnect session: connect, close, reject requests, refresh the
 * wallet balance, adjust the gas price and limit, and pick the sign method for pending signatures.
 */
package com.alrobex.wallet.ui.walletConnect;

import com.alrobex.wallet.base.contract.Lifecycle;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WalletConnectPresenter extends Lifecycle {

    void connect();

    void closeConnection();

    @Nullable
    TomoWallet getWallet();

    void refreshBalance();

    void rejectRequest();

    void updateGasFees(@NotNull BigInteger gasPrice, @NotNull BigInteger gasLimit);

    void setSignMethod(@NotNull SignMethod signMethod);
}
