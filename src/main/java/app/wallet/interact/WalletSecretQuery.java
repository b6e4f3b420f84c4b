/*
 * Declares a query that lists wallets, each paired with a Boolean, and another that fetches a
 * wallet's private key through a callback. Static helpers fill in omitted arguments before calling
 * an implementation.
 */
package app.wallet.interact;

import com.alrobex.wallet.base.contract.Repository;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WalletSecretQuery {

    @NotNull
    public List<Pair<TomoWallet, Boolean>> getAllWalletWithSecretInfo(boolean force);

    void getPrivateKey(@NotNull String address, @Nullable Repository.Callback<StringBuilder> callback);

	public final class Defaults {
	    public static List<Pair<TomoWallet, Boolean>> getAllWalletWithSecretInfo(WalletSecretQuery query, boolean flag, int mask, Object marker) {
	        if (marker != null) {
	            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllWalletWithSecretInfo");
	        } else {
	            // Bit 1 of mask means force was omitted, so it becomes false; a non-null marker
	            // throws instead of calling the query.
	            return query.getAllWalletWithSecretInfo((mask & 1) != 0 ? false : flag);
	        }
	    }
	    
	    public static void getPrivateKey(WalletSecretQuery query, String address, Repository.Callback callback, int mask, Object marker) {
	        if (marker != null) {
	        	throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPKey");
	        } else {
	            // Bit 1 here marks an omitted address, which is replaced by an empty string; the
	            // callback is passed through untouched and may be null.
	            query.getPrivateKey((mask & 1) != 0 ? "" : address, callback);
	        }
	    }
	}
}
