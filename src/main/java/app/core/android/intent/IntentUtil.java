/*
 * Starts an activity from the shared application context, adding the new-task flag that a
 * non-activity context needs.
 */
package app.core.android.intent;

import android.content.Intent;

import app.core.AppContext;

public class IntentUtil {

    public static void startActivityNewTask(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getAppContext().startActivity(intent);
    }
}
