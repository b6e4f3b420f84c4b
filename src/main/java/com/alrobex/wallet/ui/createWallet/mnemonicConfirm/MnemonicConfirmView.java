/*
 * View contract for confirming a mnemonic: it shows the word list, a picked word, highlighted text
 * and errors, and receives a TomoWallet as its LoadingView result.
 */
package com.alrobex.wallet.ui.createWallet.mnemonicConfirm;

import android.text.SpannableStringBuilder;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MnemonicConfirmView extends LoadingView<TomoWallet> {

    void showWords(@NotNull List<String> wordList);
    void showSelectedWord(@NotNull String src);
    void showHighlightedText(@NotNull SpannableStringBuilder text);
    /**
     * showError takes message text, while onError takes the Exception itself.
     */
    void showError(@NotNull String error);

    void onError(@NotNull Exception error);

}
