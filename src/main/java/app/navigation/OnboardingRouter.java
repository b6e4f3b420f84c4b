/*
 * Starts onboarding and, when finishTask is true, calls finishAffinity afterward so the caller and
 * earlier screens of its affinity close and back cannot return to them.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.onboarding.OnboardingActivity;

import org.jetbrains.annotations.NotNull;

public final class OnboardingRouter {
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      public final void openOnboarding(@NotNull BaseActivity activity, boolean finishTask) {
         activity.startActivity(new Intent(activity, OnboardingActivity.class));
         if (finishTask) {
            activity.finishAffinity();
         }

      }
   }
}
