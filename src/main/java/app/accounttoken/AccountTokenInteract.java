/*
 * Stores and reads per-wallet token lists in Realm, where each AccountToken2 keeps its tokens as a
 * JSON array of AccountTokenViewModel in its data field. getCurrentAccountToken builds an id from
 * the selected wallet address and the active provider id. It returns a detached copy of the
 * matching record, or builds a one-token default and saves it through create. create saves through
 * SaveTokenTransaction, update replaces a record by id, and deleteAccountToken removes
 * AccountToken rows by account address. Outcomes go to optional Repository callbacks, all on the
 * one Realm instance opened at construction.
 */
package app.accounttoken;

import com.google.gson.Gson;
import com.alrobex.wallet.base.contract.Repository;
import com.alrobex.wallet.model.pojo.token.AccountToken;
import com.alrobex.wallet.model.pojo.token.AccountToken2;
import com.alrobex.wallet.model.pojo.token.TokenBalance;

import app.wallet.interact.WalletInteract;
import app.candidate.detail.AccountTokenViewModel;
import app.network.NetworkConfig;
import app.wallet.core.util.AppLogger;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.NotImplementedError;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccountTokenInteract implements AccountTokenInteractor {
    /**
     * Opened once when the object is built and shared by every method; a Realm instance may only
     * be used on the thread that opened it.
     */
    private final Realm realm = Realm.getDefaultInstance();

    @Override
    public AccountToken2 readSingle(String key, Long extra) {
        return queryAccountToken(key, extra);
    }

    @Override
    public void create(@NotNull AccountToken2 item, @Nullable Repository.Callback<AccountToken2> callback) {
        try {
            // The parsed list feeds only the log line, but malformed JSON in data throws here, so
            // the item is not saved and the error reaches the callback.
            List list = (List) new Gson().fromJson(item.getData(), new AccountTokenListType().getType());
            AppLogger.Companion logger = AppLogger.Companion;
            // Joins each token as "name: balance" with " - " between entries and a blank line
            // after; limit -1 means no truncation, so "..." is never added.
            logger.log("AccountTokenInteract > create > 39: " + CollectionsKt.joinToString(list, " - ", "", "\n\n", -1, "...", TokenFormatter.INSTANCE));
            // executeTransaction runs synchronously and commits; if the body throws, Realm cancels
            // the transaction and rethrows into the catch below.
            this.realm.executeTransaction(new SaveTokenTransaction(item, callback));
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public void deleteAccountToken(@Nullable String address, @Nullable Repository.Callback<Object> callback) {
        try {
            // Begun by hand rather than through executeTransaction, so the catch block has to
            // cancel it on failure.
            this.realm.beginTransaction();
            RealmQuery query = this.realm.where(AccountToken.class);
            query.equalTo("accountAddress", address);
            RealmResults results = query.findAll();
            if (results != null) {
                results.deleteAllFromRealm();
                this.realm.commitTransaction();
                if (callback != null) {
                    if (address == null) {
                        address = "";
                    }
                    callback.onSuccess(address);
                }
            } else if (callback != null) {
                callback.onError(new Exception("Cannot find Account with address " + address));
            }
        } catch (Exception e) {
            // The failure may come after commit, for example from callback.onSuccess, when there
            // is no open transaction left to cancel.
            if (this.realm.isInTransaction()) {
                this.realm.cancelTransaction();
            }
            AppLogger.Companion.logError("WalletInteract > delete: " + e.getLocalizedMessage());
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    @NotNull
    public AccountToken2 getCurrentAccountToken() {
        int id = NetworkConfig.accessor.getProvider().getId();
        String selectedWalletAddress = new WalletInteract(null).getSelectedWalletAddress();
        // Example: wallet address "w1" on provider id 7 gives "w1-7"; a new default record is
        // stored under this same id.
        String tokenId = String.format("%s-%d", Arrays.copyOf(new Object[]{selectedWalletAddress, Integer.valueOf(id)}, 2));
        RealmQuery query = this.realm.where(AccountToken2.class);
        // Case-insensitive, so a stored id differing only in letter case still counts as found.
        query.equalTo("id", tokenId, Case.INSENSITIVE);
        AccountToken2 token = (AccountToken2) query.findFirst();
        AppLogger.Companion logger = AppLogger.Companion;
        logger.log("AccountTokenInteract > getCurrentAccountToken > 112: " + tokenId);
        logger.log("AccountTokenInteract > getCurrentAccountToken > 112: " + token);
        // When no record exists, a default entry is stored and returned.
        if (token == null) {
            // The AlroBex chain gets its own default token; every other chain gets defaultToken.
            TokenBalance tokenBalance = Intrinsics.areEqual(NetworkConfig.accessor.getProvider().getChain(), "AlroBex") ? TokenBalance.TOMO_MAINNET_CUSTOM : TokenBalance.BTT_LOCAL;
            AccountToken2 newToken = new AccountToken2();
            newToken.setId(tokenId);
            newToken.setAccountAddress(selectedWalletAddress);
            List items = new ArrayList();
            items.add(new AccountTokenViewModel(tokenBalance));
            String json = new Gson().toJson(items);
            newToken.setData(json);
            // Saved with no callback and create catches its own errors, so newToken is returned
            // whether or not the save succeeded.
            create(newToken, null);
            return newToken;
        }
        // copyFromRealm gives an unmanaged copy that can be read and changed outside a
        // transaction; edits reach the database only when passed back to create or update.
        RealmModel copy = this.realm.copyFromRealm(token);
        return (AccountToken2) copy;
    }

    @Nullable
    public AccountToken2 queryAccountToken(@Nullable String key, @Nullable Long extra) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public void update(@NotNull final AccountToken2 item, int updateType, @NotNull Object value, @Nullable final Repository.Callback<AccountToken2> callback) {
        // Only update type 5 is handled; any other type is ignored
        if (updateType == 5) {
            try {
                this.realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public final void execute(Realm transactionRealm) {
                        // Every record with the item's id is removed before the item is passed to
                        // copyToRealmOrUpdate. Removal and write happen within one transaction body.
                        RealmQuery query = transactionRealm.where(AccountToken2.class);
                        // Exact, case-sensitive match, unlike the lookup in
                        // getCurrentAccountToken.
                        query.equalTo("id", item.getId());
                        RealmResults results = query.findAll();
                        AppLogger.Companion logger = AppLogger.Companion;
                        logger.log("AccountTokenInteract > update > 69: " + results);
                        logger.log("AccountTokenInteract > update > 69: " + String.valueOf(item));
                        if (results != null) {
                            results.deleteAllFromRealm();
                        }
                        AccountTokenInteract.this.realm.copyToRealmOrUpdate(item);
                        if (callback != null) {
                            callback.onSuccess(item);
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions from the transaction body arrive here after executeTransaction has
                // cancelled it.
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    }
}
