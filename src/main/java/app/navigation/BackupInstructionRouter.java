/*
 * Starts the backup-instruction screen for one wallet address, first logging a start-backup
 * analytics event when an Amplitude client is available. The address travels as an intent extra
 * under the key "wallet", which the receiving screen can read through getWalletKey on either the
 * outer class or Companion.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import com.amplitude.api.AmplitudeClient;
import com.alrobex.wallet.ui.createWallet.backupInstruction.BackupInstructionActivity;

import org.jetbrains.annotations.NotNull;

import app.analytics.events.EventNames;

public final class BackupInstructionRouter {
   public static final String getWalletKey() {
      return WALLET_KEY;
   }

   @NotNull
   private static final String WALLET_KEY = "wallet";
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      @NotNull
      public final String getWalletKey() {
         return BackupInstructionRouter.getWalletKey();
      }

      public final void openBackupInstruction(@NotNull Context context, @NotNull String walletAddress) {
         EventNames.Companion events = EventNames.Companion;
         AmplitudeClient amplitude = events.getAmplitude();
         // getAmplitude may return null; then the event is skipped and navigation still happens.
         if (amplitude != null) {
            amplitude.logEvent(events.getStartBackup());
         }

         Intent intent = new Intent(context, BackupInstructionActivity.class);
         intent.putExtra(this.getWalletKey(), walletAddress);
         context.startActivity(intent);
      }
   }
}
