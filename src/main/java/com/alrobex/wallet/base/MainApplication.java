/*
 * Holds the process-wide application object. onCreate publishes it for the static getters, then
 * sets up preferences and the default Realm configuration, and registers the object for its own
 * activity lifecycle callbacks. Those callbacks track the most recently resumed BaseActivity. The
 * static getters that use the instance return null or fail until onCreate has run.
 */
package com.alrobex.wallet.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.wallet.util.AppPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.wallet.util.RealmConfigProvider;

import io.realm.Realm;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The application: sets up the wallet database and the preferences, and keeps the screen in front.
 */
public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static MainApplication instance;
    /**
     * Created at class load, independent of onCreate, and shared by the whole process.
     */
    private static final AddressRegistry addressRegistry = new AddressRegistry();
    private BaseActivity currentScreen;

    @NotNull
    public static MainApplication getInstance() {
        return instance;
    }

    @NotNull
    public static FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(instance);
    }

    /** Addresses of the wallets imported while the app runs. */
    @NotNull
    public static AddressRegistry addressRegistry() {
        return addressRegistry;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls, so anything they reach can already use getInstance().
        instance = this;
        AppPreferences.Companion.init(this);
        // Realm.init must run before a default configuration can be set.
        Realm.init(this);
        Realm.setDefaultConfiguration(RealmConfigProvider.Companion.createRealmConfiguration());
        registerActivityLifecycleCallbacks(this);
    }

    /** The screen in front, or the last one that was. */
    public BaseActivity getCurrentScreen() {
        return currentScreen;
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {
        // Only BaseActivity screens are tracked; resuming any other activity leaves the previous
        // value in place.
        if (activity instanceof BaseActivity) currentScreen = (BaseActivity) activity;
    }

    @Override
    public void onActivityDestroyed(@NotNull Activity activity) {
        // Cleared only if the destroyed activity is still the tracked one. If another screen has
        // resumed since, it is kept.
        if (activity == currentScreen) currentScreen = null;
    }

    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(@NotNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NotNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NotNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NotNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {
    }

    public static final class AddressRegistry {
        private final Set<String> addresses = new LinkedHashSet<>();

        public synchronized void register(@NotNull String address) {
            // Lowercasing stores "0xAbC" and "0xabc" once. LinkedHashSet keeps the order of first
            // registration.
            addresses.add(address.toLowerCase());
        }
    }
}
