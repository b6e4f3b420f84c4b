package com.alrobex.wallet.ui.tomomaster.withdraw;

import org.jetbrains.annotations.NotNull;

/**
 * init reads the withdrawal from the intent; sendTransaction starts following the sent
 * transaction, pause stops it and dispose starts it again.
 */
public interface WithdrawPresenter {
    void init();

    void sendTransaction(@NotNull String txId);

    void pause();

    void dispose();
}
