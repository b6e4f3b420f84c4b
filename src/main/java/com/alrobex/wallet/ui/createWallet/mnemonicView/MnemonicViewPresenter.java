/*
 * Presenter contract for the phrase screen; getMnemonic may return null.
 */
package com.alrobex.wallet.ui.createWallet.mnemonicView;

import com.alrobex.wallet.base.contract.Lifecycle;

import org.jetbrains.annotations.Nullable;

public interface MnemonicViewPresenter extends Lifecycle {

    @Nullable
    String getMnemonic();

}
