/*
 * Shows the backup instructions for a wallet that was just created and, when Continue is pressed,
 * opens the mnemonic view for that wallet. The wallet address arrives as an intent extra under the
 * router's key. Without an address the screen cannot go on, so it shows an error toast and closes.
 * Views are found through an id cache that is built on first use.
 */
package com.alrobex.wallet.ui.createWallet.backupInstruction;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.custom.view.TWButton;
import com.zoidpay.zoidpaywallet.R;

import app.navigation.BackupInstructionRouter;
import app.navigation.MnemonicViewRouter;
import app.wallet.util.Toaster;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class BackupInstructionActivity extends BaseActivity {
   private HashMap viewCache;

   @Override
   public View findCachedViewById(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // A view that is not found is stored as null, so the next call treats it as a miss and looks
      // it up again.
      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_create_wallet_instruction_2);
      setupToolbar(false);
      String walletAddress = this.getIntent().getStringExtra(BackupInstructionRouter.Companion.getWalletKey());
      CharSequence addressText = (CharSequence)walletAddress;
      boolean isEmpty = true;
      if (addressText != null && addressText.length() != 0) {
         isEmpty = false;
      }

      // The click handler captures this address, so the mnemonic view opens for the same wallet
      // whose address came in with the intent.
      if (!isEmpty) {
         ((TWButton)this.findCachedViewById(R.id.btnContinue)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               (new MnemonicViewRouter()).openMnemonicView((Context)BackupInstructionActivity.this, walletAddress);
            }
         }));
      } else {
         Toaster.Companion.show(R.string.error);
         this.finish();
      }

   }
}
