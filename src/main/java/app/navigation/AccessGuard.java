/*
 * Decides whether a screen must first pass through AccessGatewayActivity, by reading the stored
 * AppConfiguration again on every call. All four Launcher methods follow the same path: build a
 * new RealAppConfigRepository, read one configuration, and, if the chosen flag is set, start the
 * gateway for a result. The gateway gets the configuration as JSON plus a boolean extra. Two
 * methods check isAuthToOpenApp and two check isAuthToConfirmTransaction. They also differ in the
 * boolean extra and in the request code the calling activity later receives in onActivityResult.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.base.contract.Repository;
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration;
import com.alrobex.wallet.ui.securityAccess.accessGateway.AccessGatewayActivity;

import app.config.store.RealAppConfigRepository;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the access gateway when the app configuration asks for authentication.
 * Each method returns false when the gateway was started, true otherwise.
 */
public final class AccessGuard {
    /**
     * This is the shared instance, and the private constructor makes it the only Launcher; it
     * holds no state, so its methods can be called in any order.
     */
    public final static Launcher instance = new Launcher();
    public final static class Launcher {
        private Launcher() {
        }
        public boolean startGatewayStrict(@NotNull BaseActivity activity) {
            boolean needToAuth = true;
            RealAppConfigRepository repository = new RealAppConfigRepository(null, 1, null);
            // Nothing is cached between calls, so a change to the stored configuration is seen by
            // the very next check.
            AppConfiguration config = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(repository, null, null, 3, null);
            if (config == null) {
                // If the repository yields no configuration, the call aborts with
                // NullPointerException instead of returning true and letting the caller through.
                throw new NullPointerException();
            }
            if (config.isAuthToOpenApp()) {
                Intent intent = new Intent(activity, AccessGatewayActivity.class);
                // The gateway receives the whole configuration, serialised by toJson2, under
                // ARGS_CONFIG, so it does not need to read the repository itself.
                intent.putExtra("ARGS_CONFIG", config.toJson2());
                intent.putExtra("ARGS_CONFIG_STRICKY", false);
                // The result comes back to this activity's onActivityResult under request code
                // 1804; startGatewayForced uses the same code.
                activity.startActivityForResult(intent, 1804);
                needToAuth = false;
            }
            return needToAuth;
        }
        /**
         * Same check, configuration and request code as startGatewayStrict, except that
         * ARGS_CONFIG_STRICKY is sent as true.
         */
        public boolean startGatewayForced(@NotNull BaseActivity activity) {
            boolean needToAuth = true;
            RealAppConfigRepository repository = new RealAppConfigRepository(null, 1, null);
            AppConfiguration config = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(repository, null, null, 3, null);
            if (config == null) {
                throw new NullPointerException();
            }
            if (config.isAuthToOpenApp()) {
                Intent intent = new Intent(activity, AccessGatewayActivity.class);
                intent.putExtra("ARGS_CONFIG", config.toJson2());
                intent.putExtra("ARGS_CONFIG_STRICKY", true);
                activity.startActivityForResult(intent, 1804);
                needToAuth = false;
            }
            return needToAuth;
        }
        /**
         * Gated on isAuthToConfirmTransaction instead of isAuthToOpenApp, with the request code
         * chosen by the caller; for example, passing 7 makes the gateway's result arrive with
         * requestCode 7.
         */
        public boolean startGatewayWithCode(@NotNull BaseActivity activity, int requestCode) {
            boolean needToAuth = true;
            RealAppConfigRepository repository = new RealAppConfigRepository(null, 1, null);
            AppConfiguration config = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(repository, null, null, 3, null);
            if (config == null) {
                throw new NullPointerException();
            }
            if (config.isAuthToConfirmTransaction()) {
                Intent intent = new Intent(activity, AccessGatewayActivity.class);
                intent.putExtra("ARGS_CONFIG", config.toJson2());
                intent.putExtra("ARGS_CONFIG_STRICKY", false);
                activity.startActivityForResult(intent, requestCode);
                needToAuth = false;
            }
            return needToAuth;
        }
        /**
         * Same flag check and extras as startGatewayWithCode, but the request code is fixed at
         * 2512.
         */
        public boolean startGatewayAlt(@NotNull BaseActivity activity) {
            boolean needToAuth = true;
            RealAppConfigRepository repository = new RealAppConfigRepository(null, 1, null);
            AppConfiguration config = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(repository, null, null, 3, null);
            if (config == null) {
                throw new NullPointerException();
            }
            if (config.isAuthToConfirmTransaction()) {
                Intent intent = new Intent(activity, AccessGatewayActivity.class);
                intent.putExtra("ARGS_CONFIG", config.toJson2());
                intent.putExtra("ARGS_CONFIG_STRICKY", false);
                activity.startActivityForResult(intent, 2512);
                needToAuth = false;
            }
            return needToAuth;
        }
    }

}
