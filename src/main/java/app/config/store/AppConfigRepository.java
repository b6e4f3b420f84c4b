/*
 * Declares the configuration repository contract on the generic Repository, adding a gas-price
 * update and a reset to defaults, plus static helpers that forward calls with an optional callback
 * filled in as null.
 */
package app.config.store;

import com.alrobex.wallet.base.contract.Repository;
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AppConfigRepository extends Repository<AppConfiguration> {
    void updateDefaultGasPrice(@NotNull String str, @Nullable Callback<AppConfiguration> callback);

    void updateDefaultAppConfiguration(@Nullable Callback<AppConfiguration> callback);

    public static final class AppConfigRepositoryDefaults {
        /**
         * Bit 1 of the mask i marks the callback as omitted, so it becomes null before forwarding;
         * any non-null obj throws at once, so only plain calls get through.
         */
        public static void updateDefaultAppConfiguration(AppConfigRepository appConfigRepository, Callback callback, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateDefaultAppConfiguration");
            }
            if ((i & 1) != 0) {
                callback = null;
            }
            appConfigRepository.updateDefaultAppConfiguration(callback);
        }

        /**
         * The callback is the second optional position here, so bit value 2 of i (not 1) nulls it;
         * str is forwarded unchanged.
         */
        public static void updateDefaultGasPrice(AppConfigRepository appConfigRepository, String str, Callback callback, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateDefaultGasPrice");
            }
            if ((i & 2) != 0) {
                callback = null;
            }
            appConfigRepository.updateDefaultGasPrice(str, callback);
        }
    }
}
