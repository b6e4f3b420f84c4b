/*
 * View contract that receives the phrase as a StringBuilder and shows a copy notice.
 */
package com.alrobex.wallet.ui.createWallet.mnemonicView;

import com.alrobex.wallet.base.contract.LoadingView;

import org.jetbrains.annotations.NotNull;

public interface MnemonicView extends LoadingView<StringBuilder> {

    void onMnemonicCopied(@NotNull String t);

}
