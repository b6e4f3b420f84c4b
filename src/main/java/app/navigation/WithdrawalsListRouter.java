/*
 * Starts the withdrawals list with an address string in an extras bundle under "address"; any
 * Context can be the caller.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alrobex.wallet.ui.withdrawalsList.WithdrawalsListActivity;

import org.jetbrains.annotations.NotNull;

public final class WithdrawalsListRouter {
   public WithdrawalsListRouter() {
   }

   // Applies the default arguments selected by the mask.
   public static void openWithdrawalsListDefault$default(WithdrawalsListRouter router, Context context, String toAddress, int mask, Object marker) {
      // Bit 2 marks toAddress as omitted, in which case an empty string is sent.
      if ((mask & 2) != 0) {
         toAddress = "";
      }

      router.openWithdrawalsList(context, toAddress);
   }

   public final void openWithdrawalsList(@NotNull Context context, @NotNull String toAddress) {
      Intent intent = new Intent(context, WithdrawalsListActivity.class);
      // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which lets a non-Activity Context start the
      // screen.
      intent.setFlags(268435456);
      Bundle bundle = new Bundle();
      bundle.putString("address", toAddress);
      intent.putExtras(bundle);
      context.startActivity(intent);
   }
}
