/*
 * Sends one analytics event: trackEvent copies every map entry into an Android Bundle as string
 * pairs and passes the event name with that bundle to the object returned by
 * MainApplication.getAnalytics().
 */
package app.analytics.sender;

import com.alrobex.wallet.base.MainApplication;

public final class Analytics {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final void trackEvent(@org.jetbrains.annotations.NotNull java.lang.String eventName, @org.jetbrains.annotations.NotNull java.util.Map<java.lang.String, java.lang.String> data) {
            final android.os.Bundle bundle = new android.os.Bundle();
            // An empty map still logs the event, just with an empty bundle.
            for (java.util.Map.Entry<java.lang.String, java.lang.String> item : data.entrySet()) {
                bundle.putString(item.getKey(), item.getValue());
            }
            MainApplication.getAnalytics().logEvent(eventName, bundle);
        }
    }
}
