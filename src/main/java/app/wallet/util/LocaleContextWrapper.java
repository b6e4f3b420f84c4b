/*
 * Produces a context whose resources use a given locale, choosing the mechanism by API level, and
 * returns it inside a fresh ContextWrapper. On API 24 and up, the locale also becomes the
 * process-wide default LocaleList. On API 17 to 23, only a configuration context is derived. Below
 * that, the original context's Resources are updated in place and that same context is wrapped.
 */
package app.wallet.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * ContextWrapper helper
 */
public final class LocaleContextWrapper extends ContextWrapper {

    public static final Companion Companion = new Companion();

    /**
     * Instances wrap no base context; the work is done by Companion.wrapWithLocale.
     */
    protected LocaleContextWrapper() {
        super(null);
    }

    public static final class Companion {

        private Companion() {}

        @TargetApi(Build.VERSION_CODES.N)
        @NotNull
        public final ContextWrapper wrapWithLocale(@NotNull Context context, @NotNull Locale newLocale) {
            Context ctx = context;
            Resources res = ctx.getResources();
            Configuration configuration = res.getConfiguration();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Api 24+
                configuration.setLocale(newLocale);
                // A one-entry list makes newLocale the only preferred locale, both in the new
                // configuration and as the default.
                LocaleList localeList = new LocaleList(newLocale);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                ctx = ctx.createConfigurationContext(configuration);
            }
            // Api 17+
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(newLocale);
                ctx = ctx.createConfigurationContext(configuration);
            } else {
                // Below Api 17 (deprecated)
                configuration.locale = newLocale;
                res.updateConfiguration(configuration, res.getDisplayMetrics());
            }

            return new ContextWrapper(ctx);
        }
    }
}
