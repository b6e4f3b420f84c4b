/*
 * Robolectric's application for runs and tests (it picks "Test" + the manifest's application class by
 * name): installs the stand-in for the device key store, which Robolectric lacks, then starts the app.
 */
package com.alrobex.wallet.base;

import java.security.Security;

import stubs.keystore.AndroidKeyStoreProvider;

public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        if (Security.getProvider(AndroidKeyStoreProvider.NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        super.onCreate();
    }
}
