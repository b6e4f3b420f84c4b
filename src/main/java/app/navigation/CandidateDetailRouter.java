/*
 * Opens the candidate detail screen in one of two ways: with a whole candidate object serialized
 * to JSON under "candidate", or with a masternode string and an address under "masternode" and
 * "address". Both paths log the same view-masternode event before starting the screen, and skip
 * the event when no Amplitude client exists.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import com.amplitude.api.AmplitudeClient;
import com.google.gson.Gson;
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;
import com.alrobex.wallet.ui.candidateDetail.CandidateDetailActivity;

import org.jetbrains.annotations.NotNull;

import app.analytics.events.EventNames;

public final class CandidateDetailRouter {
   public CandidateDetailRouter() {
   }

   public final void openCandidateDetail(@NotNull Context context, @NotNull CandidateDetail candidate) {
      Intent intent = new Intent(context, CandidateDetailActivity.class);
      // A fresh Gson instance turns the candidate into a JSON string so it fits in a string extra;
      // the receiver has to parse it back with matching field names.
      intent.putExtra("candidate", (new Gson()).toJson(candidate));
      EventNames.Companion events = EventNames.Companion;
      AmplitudeClient amplitude = events.getAmplitude();
      if (amplitude != null) {
         amplitude.logEvent(events.getViewMasterNode());
      }

      context.startActivity(intent);
   }

   public final void openCandidateDetailWithAddress(@NotNull Context context, @NotNull String candidate, @NotNull String toAddress) {
      Intent intent = new Intent(context, CandidateDetailActivity.class);
      intent.putExtra("masternode", candidate);
      intent.putExtra("address", toAddress);
      EventNames.Companion events = EventNames.Companion;
      AmplitudeClient amplitude = events.getAmplitude();
      if (amplitude != null) {
         amplitude.logEvent(events.getViewMasterNode());
      }

      context.startActivity(intent);
   }
}
