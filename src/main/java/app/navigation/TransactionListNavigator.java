/*
 * Opens the transaction list screen with its filters serialized to a JSON string in the extras. It
 * also logs a view-transactions analytics event whose type property shows whether any filter was
 * given.
 */
package app.navigation;

import com.amplitude.api.AmplitudeClient;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.alrobex.wallet.ui.transactionList.TransactionFilter;
import com.alrobex.wallet.ui.transactionList.TransactionListActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.events.EventNames;

public final class TransactionListNavigator {
    public final void openTransactionList(@NotNull Context context, @NotNull TransactionFilter... filters) {
        Intent intent = new Intent(context, TransactionListActivity.class);
        Bundle bundle = new Bundle();
        // The varargs array is turned into a list before Gson serializes it, so the extra is a
        // JSON array; for example, it is "[]" when no filters are passed.
        String filterString = new Gson().toJson(kotlin.collections.ArraysKt.toList(filters));
        bundle.putString("filter", filterString);
        JSONObject propValue = new JSONObject();
        try {
            // Zero filters are reported as "All", and one or more as "Token".
            propValue.put("type", filters.length == 0 ? "All" : "Token");
        } catch (JSONException e) {
            throw rethrow(e);
        }
        EventNames.Companion companion = EventNames.Companion;
        AmplitudeClient amplitudeClient = companion.getAmplitude();
        if (amplitudeClient != null) {
            amplitudeClient.logEvent(companion.getViewTransactions(), propValue);
        }
        // The bundle is attached before the start call, so the screen always receives the filter
        // string, whether or not the event was logged.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
