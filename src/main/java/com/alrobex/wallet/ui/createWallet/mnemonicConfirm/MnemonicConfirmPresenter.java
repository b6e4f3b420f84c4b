/*
 * Presenter contract for the mnemonic confirm screen: it is given the phrase and returns its words
 * as a list.
 */
package com.alrobex.wallet.ui.createWallet.mnemonicConfirm;

import com.alrobex.wallet.base.contract.Lifecycle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MnemonicConfirmPresenter extends Lifecycle {

    void showMnemonic(@NotNull String mnemonic);

    @NotNull
    List<String> getMnemonicWords();

}
