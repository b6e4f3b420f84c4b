/*
 * Robolectric's application for runs and tests (it picks "Test" + the manifest's application class by
 * name): installs the stand-in for the device key store, which Robolectric lacks, and, as a device
 * does before the application starts, the content providers of the manifest; then starts the app.
 */
package com.alrobex.wallet.base;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.security.Security;

import org.robolectric.Robolectric;

import stubs.keystore.AndroidKeyStoreProvider;

public class TestMainApplication extends MainApplication {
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
}
