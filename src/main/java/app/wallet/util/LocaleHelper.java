/*
 * Keeps a chosen language code in the default SharedPreferences under one fixed key and applies it
 * to a context. loadSavedLocale reads the stored code, or the given default, and passes it to
 * setLanguage, which stores it again before applying it. Applying sets the JVM default Locale. On
 * API 24 and up it then derives a new configuration context; on older devices it updates the
 * context's resources in place. Callers should therefore use the returned context.
 */
package app.wallet.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * locale 유틸
 */
public final class LocaleHelper {

    private static final String languageKey = "Locale.Helper.Selected.Language";

    public static final LocaleHelper INSTANCE = new LocaleHelper();

    private LocaleHelper() {}

    private String getSavedLanguage(Context context, String defaultLanguage) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(languageKey, defaultLanguage);
    }

    /**
     * apply() writes asynchronously, so later reads of the same preferences see the value at once,
     * but it reaches disk later.
     */
    private void saveLanguage(Context context, String language) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(languageKey, language);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context wrapLocaleApi24(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();
        configuration.setLocale(locale);
        // Setting the layout direction from the locale mirrors layouts for right-to-left
        // languages.
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressLint("ObsoleteSdkInt")
    private Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @NotNull
    public final Context loadSavedLocale(@NotNull Context context, @NotNull String defaultLanguage) {
        String language = getSavedLanguage(context, defaultLanguage);

        return setLanguage(context, language);
    }

    /**
     * Saves the language and applies it to the given context.
     */
    @NotNull
    public final Context setLanguage(@NotNull Context context, @Nullable String language) {
        // A null language is still stored, which for SharedPreferences removes the key, and the
        // context comes back unchanged. The next loadSavedLocale then falls back to its default.
        saveLanguage(context, language);
        if (language == null) {
            return context;
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? wrapLocaleApi24(context, language)
                : updateResourcesLegacy(context, language);
    }
}
