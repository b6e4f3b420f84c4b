/*
 * Holds one process-wide Context set through setAppContext and hands out its application context,
 * resources and display metrics. Every getter throws NullPointerException until the setter has
 * run, so app startup must call setAppContext before any helper here is used.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AppContext {

    private static Context appContext;

    public static Context getAppContext() {
        synchronized (AppContext.class) {
            if (appContext == null) {
                throw new NullPointerException("Call Base.initialize(context) within your Application onCreate() method.");
            }

            return appContext.getApplicationContext();
        }
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static DisplayMetrics getDisplayMetrics2() {
        return getResources2().getDisplayMetrics();
    }

    public static Resources getResources2() {
        return getAppContext().getResources();
    }
}
