/*
 * Goes from the last onboarding page through the create, backup-instruction, mnemonic-view and
 * confirm screens. It reads the twelve shown words, first enters a wrong phrase, then the right
 * one, and ends on home. WalletInteract must then report a single wallet with backup status 1.
 * AppStart.next picks up each started screen, so the steps only pass in this order. The create
 * screen finishes asynchronously, hence the wait for it.
 */
package com.alrobex.wallet.ui.createWallet.createWallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.alrobex.wallet.custom.view.MnemonicTextView;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.alrobex.wallet.ui.backupWallet.backupDone.BackupWalletDoneActivity;
import com.alrobex.wallet.ui.createWallet.backupInstruction.BackupInstructionActivity;
import com.alrobex.wallet.ui.createWallet.mnemonicConfirm.MnemonicConfirmActivity;
import com.alrobex.wallet.ui.createWallet.mnemonicView.MnemonicViewActivity;
import com.alrobex.wallet.ui.home.HomeActivity;
import com.alrobex.wallet.ui.splash.AppStart;
import com.zoidpay.zoidpaywallet.R;

import app.wallet.interact.WalletInteract;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateWalletActivityTest {
    /**
     * The twelve word views in phrase order. The assembled phrase follows this order and must
     * match what the confirm screen expects.
     */
    private static final int[] WORDS = {R.id.mnemonicWord1, R.id.mnemonicWord2, R.id.mnemonicWord3, R.id.mnemonicWord4,
            R.id.mnemonicWord5, R.id.mnemonicWord6, R.id.mnemonicWord7, R.id.mnemonicWord8, R.id.mnemonicWord9,
            R.id.mnemonicWord10, R.id.mnemonicWord11, R.id.mnemonicWord12};

    @Test
    public void walletCreatedFromTheLauncherIsConfirmedAndBackedUp() throws Exception {
        AppStart.lastOnboardingPage().findViewById(R.id.btnCreateWallet).performClick();
        CreateWalletActivity create = AppStart.next(CreateWalletActivity.class);
        create.findViewById(R.id.btnContinue).performClick();
        // Waits until the create screen is finishing, after which the backup instruction screen is
        // expected as the next started screen.
        AppStart.waitFor(create::isFinishing);
        AppStart.next(BackupInstructionActivity.class).findViewById(R.id.btnContinue).performClick();
        MnemonicViewActivity shown = AppStart.next(MnemonicViewActivity.class);
        StringBuilder phrase = new StringBuilder();
        for (int word : WORDS) {
            // Each word is prefixed with a space, so the phrase starts with one, which trim
            // removes later.
            phrase.append(' ').append(((MnemonicTextView) shown.findViewById(word)).getMnemonicText());
        }
        shown.findViewById(R.id.btnContinue).performClick();
        MnemonicConfirmActivity confirm = AppStart.next(MnemonicConfirmActivity.class);
        TextView typed = confirm.findViewById(R.id.edtPassPhrase);

        // A real word in the wrong place is refused.
        String last = ((MnemonicTextView) shown.findViewById(R.id.mnemonicWord12)).getMnemonicText();
        // The substitute always differs from the last word. For example, a last word of zoo
        // becomes abandon.
        String other = last.equals("zoo") ? "abandon" : "zoo";
        // Every occurrence of the last word preceded by a space is replaced. If it also appears
        // earlier, the phrase is still wrong.
        typed.setText(phrase.toString().trim().replace(" " + last, " " + other));
        confirm.findViewById(R.id.btnConfirm).performClick();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.txtWrongPhrase).getVisibility());
        // Staying unfinished means the confirm screen kept the user there.
        assertFalse(confirm.isFinishing());

        typed.setText(phrase.toString().trim());
        confirm.findViewById(R.id.btnConfirm).performClick();
        AppStart.next(BackupWalletDoneActivity.class).findViewById(R.id.btnBackupDone).performClick();
        // Home must be the started screen after the backup-done button.
        AppStart.started(HomeActivity.class);
        List<TomoWallet> wallets = new WalletInteract(null).getAllWallets(false);
        assertEquals(1, wallets.size());
        // A status of 1 is what the finished backup flow leaves on the only wallet.
        assertEquals(1, wallets.get(0).getBackupStatus());
    }
}
