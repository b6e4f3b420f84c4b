/*
 * Extends the generic TomoWallet repository with lookups of the selected and active wallet, a
 * wallet listing and two import paths. One import path takes a private key and the other a
 * W3JLWallet with password choices, and each reports back through a nullable callback. The static
 * Defaults helpers fill in an omitted force flag before calling an implementation.
 */
package app.wallet.interact;

import com.weldazo.w3jl.entity.W3JLWallet;
import com.alrobex.wallet.base.contract.Repository;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WalletService extends Repository<TomoWallet> {

    @NotNull
    String getSelectedWalletAddress();

    @NotNull
    List<TomoWallet> getAllWallets(boolean force);

    @Nullable
    TomoWallet getActiveWallet(boolean force);

    void importWallet(@NotNull String privateKey, @NotNull String walletName, @Nullable Repository.Callback<TomoWallet> callback);

    void importWalletFromSource(@NotNull W3JLWallet model, @NotNull String password, boolean storePassword, boolean isActive, @Nullable Repository.Callback<TomoWallet> callback);

    boolean hasActiveWallet();

    final class Defaults {
        /**
         * Bit 1 of mask marks force as omitted, so it becomes false; a non-null marker throws
         * UnsupportedOperationException without calling the service.
         */
        public static List getAllWallets(WalletService walletService, boolean flag, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllWallet");
            } else {
                return walletService.getAllWallets((mask & 1) != 0 ? false : flag);
            }
        }
        
        /**
         * Follows the same rule as getAllWallets: with mask 1 the call becomes
         * getActiveWallet(false), and with mask 0 the caller's flag is kept.
         */
        public static TomoWallet getActiveWallet(WalletService service, boolean flag, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getActiveWallet");
            } else {
            	return service.getActiveWallet((mask & 1) != 0 ? false : flag);
            }
        }
    }
}
