/*
 * Robolectric's application for runs and tests (it picks "Test" + the manifest's application class by
 * name): installs the stand-in for the device key store, which Robolectric lacks, and, as a device
 * does before the application starts, the content providers of the manifest; then starts the app.
 * After each test it closes the screens the test left open as Android closes them (paused, destroyed,
 * out of the window), so their refresh timers stop and their network answers draw nothing into the
 * next test, which starts before its application exists.
 */
package com.alrobex.wallet.base;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Method;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import stubs.keystore.AndroidKeyStoreProvider;

public class TestMainApplication extends MainApplication implements TestLifecycleApplication {
    private final List<Activity> open = new ArrayList<>();
    private final Set<Activity> resumed = new LinkedHashSet<>();

    @Override
    public void onCreate() {
        if (Security.getProvider(AndroidKeyStoreProvider.NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void onActivityCreated(@NotNull Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        open.add(activity);
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {
        super.onActivityResumed(activity);
        resumed.add(activity);
    }

    @Override
    public void onActivityPaused(@NotNull Activity activity) {
        super.onActivityPaused(activity);
        resumed.remove(activity);
    }

    @Override
    public void onActivityDestroyed(@NotNull Activity activity) {
        super.onActivityDestroyed(activity);
        open.remove(activity);
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : new ArrayList<>(open)) {
            if (resumed.contains(activity)) instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnDestroy(activity);
            View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) activity.getWindowManager().removeViewImmediate(decor);
        }
    }
}
