/*
 * Chooses between two candidate list screens by one flag: AllCandidateListActivity when showAll is
 * true, CandidateListActivity otherwise, with no extras passed to either.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import com.alrobex.wallet.ui.candidateList.allCandidate.AllCandidateListActivity;
import com.alrobex.wallet.ui.candidateList.myvote.CandidateListActivity;

import org.jetbrains.annotations.NotNull;

public final class CandidateListRouter {
   public CandidateListRouter() {
   }

   // Applies the default arguments selected by the mask.
   public static void openCandidateListDefault$default(CandidateListRouter router, Context context, boolean showAll, int mask, Object marker) {
      // Bit 2 marks showAll as omitted, so a call without it falls back to false and opens
      // CandidateListActivity.
      if ((mask & 2) != 0) {
         showAll = false;
      }

      router.openCandidateList(context, showAll);
   }

   public final void openCandidateList(@NotNull Context context, boolean showAll) {
      Intent intent;
      if (showAll) {
         intent = new Intent(context, AllCandidateListActivity.class);
      } else {
         intent = new Intent(context, CandidateListActivity.class);
      }

      context.startActivity(intent);
   }
}
