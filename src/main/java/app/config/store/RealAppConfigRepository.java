/*
 * Keeps a single app configuration record encrypted in Realm. Each write turns the configuration
 * into JSON with toJson2, passes it through the decryptor's createRequest, and saves the Base64
 * form as an EncryptedAppConfiguration through copyToRealmOrUpdate. readSingle reverses this, and
 * returns a new, unsaved configuration when nothing is stored or the stored data yields no text.
 * Most public helpers read the current record and then call update with an integer field code that
 * selects which setter runs. The Realm instance and the decryptor built from the constructor's
 * address are shared by every method and by the anonymous transactions, which reach them through
 * the static accessors.
 */
package app.config.store;

import com.alrobex.wallet.base.MainApplication;
import com.alrobex.wallet.base.contract.Repository;
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration;
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration.AuthFailRecord;
import com.alrobex.wallet.model.pojo.appConfiguration.EncryptedAppConfiguration;

import crypto.model.EncryptedModel;
import crypto.model.JsonRpcClientBuilder;
import app.rpc.JsonRpcClient;
import app.wallet.util.AppConstants;
import app.wallet.core.util.AppLogger;
import app.wallet.util.DateUtils;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.Calendar;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RealAppConfigRepository implements AppConfigRepository {
    /**
     * Taken once per repository from Realm.getDefaultInstance and used for every query and
     * transaction; Realm instances are tied to the thread that opened them.
     */
    private final Realm realm;
    private final MainApplication application;
    /**
     * Used both to produce stored records (createRequest) and to read them back (serialize), so
     * both directions depend on the password given at construction.
     */
    private final JsonRpcClient decryptor;

    /**
     * address becomes the cipher's password and may be null.
     */
    public RealAppConfigRepository(@Nullable String address) {
        this.realm = Realm.getDefaultInstance();
        this.application = com.alrobex.wallet.base.MainApplication.getInstance();
        JsonRpcClientBuilder builder = new JsonRpcClientBuilder();
        builder.setContext(this.application);
        // A null address is passed straight to the builder; the same password must be used for a
        // later readSingle to turn stored data back into text.
        builder.setPassword(address);
        builder.setWalletName(AppConstants.INSTANCE.getWalletName());
        JsonRpcClient client = builder.build();
        this.decryptor = client;
    }

    @Override
    public void updateDefaultGasPrice(@NotNull String gasPrice, @Nullable com.alrobex.wallet.base.contract.Repository.Callback<com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration> callback) {
        String str = "gasPrice";
        Intrinsics.checkParameterIsNotNull(gasPrice, str);
        // Reads the current configuration with default query arguments; the result is mutated and
        // persisted by update.
        AppConfiguration item = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(this, null, null, 3, null);
        if (item == null) {
            Intrinsics.throwNpe();
        }
        // Field code 13 makes update call setDefaultGasPrice with the given string.
        int i2 = 13;
        update(item, i2, gasPrice, callback);
    }

    @Override
    public void updateDefaultAppConfiguration(@Nullable com.alrobex.wallet.base.contract.Repository.Callback<com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration> callback) {
        AppConfiguration item = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(this, null, null, 3, null);
        if (item == null) {
            Intrinsics.throwNpe();
        }
        int i3 = 1;
        int i4 = 0;
        // Code 1 makes update discard item and persist a new reset configuration; the Integer 0
        // only satisfies the non-null value check and is not read.
        update(item, i3, Integer.valueOf(i4), callback);
    }

    @Override
    public void create(@NotNull final AppConfiguration item, @Nullable final com.alrobex.wallet.base.contract.Repository.Callback<com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration> callback) {
        String str = "item";
        Intrinsics.checkParameterIsNotNull(item, str);
        try {
            Realm.Transaction transaction = new Realm.Transaction() {
                @Override
                public final void execute(Realm realm) {
                    // The whole item is serialized and encrypted, so any earlier stored record is
                    // replaced, not merged.
                    EncryptedModel model = RealAppConfigRepository.getDecryptor(RealAppConfigRepository.this).createRequest(item.toJson2());
                    EncryptedAppConfiguration encryptedItem = new EncryptedAppConfiguration();
                    encryptedItem.setEncryptedData(model.toBase64());
                    // copyToRealmOrUpdate inserts or overwrites the EncryptedAppConfiguration
                    // inside the open transaction.
                    realm.copyToRealmOrUpdate(encryptedItem);
                    if (callback != null) {
                        // onSuccess runs inside the transaction, before the commit.
                        callback.onSuccess(item);
                    }
                }
            };
            // Realm cancels the transaction and rethrows if execute throws, including an exception
            // from onSuccess, so the catch below logs it and reports it through onError.
            this.realm.executeTransaction(transaction);
        } catch (Exception e) {
            AppLogger.Companion.e(e);
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    @NotNull
    public String getGasPrice() {
        AppConfiguration item = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(this, null, null, 3, null);
        if (item == null) {
            Intrinsics.throwNpe();
        }
        // Reads the record fresh on every call, so it reflects the last persisted update.
        return item.getDefaultGasPrice();
    }

    @NotNull
    public AuthFailRecord incrementAttemptCounter() {
        AppConfiguration item = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(this, null, null, 3, null);
        if (item == null) {
            Intrinsics.throwNpe();
        }
        AuthFailRecord record = item.getAuthFailRecord();
        // The counter grows by one per call and is never reset here; only the values 5, 10 and 15
        // or anything above 15 lock.
        record.setAttemptCount(record.getAttemptCount() + 1);
        long currentTime = DateUtils.Companion.currentTimeMillis();
        // Lock for 1, 5 or 10 minutes after 5, 10 or 15 failed attempts
        switch (record.getAttemptCount()) {
            case 5:
                // Duration in milliseconds: a fifth failure at time T gives an unlock time of T +
                // 60000, one minute later.
                int lockDuration = 60000;
                record.setLocked(true);
                record.setUnlockTime(currentTime + lockDuration);
                break;
            case 10:
                lockDuration = 300000;
                record.setLocked(true);
                record.setUnlockTime(currentTime + lockDuration);
                break;
            case 15:
                lockDuration = 600000;
                record.setLocked(true);
                record.setUnlockTime(currentTime + lockDuration);
                break;
            default:
                // Counts from 1 to 4, 6 to 9 and 11 to 14 clear the lock, so an earlier lock is
                // lifted as soon as the next failure is counted.
                if (record.getAttemptCount() < 15) {
                    record.setLocked(false);
                    record.setUnlockTime(0);
                    break;
                } else {
                    // Every failure past the fifteenth relocks for ten minutes from now; for
                    // example a sixteenth failure at T sets the unlock time to T + 600000.
                    lockDuration = 600000;
                    record.setLocked(true);
                    record.setUnlockTime(currentTime + lockDuration);
                    break;
                }
        }
        // Persists the changed record under field code 10, which update applies with
        // setAuthFailRecord; no callback is passed.
        Repository.RepositoryDefaultsKt.updateWithDefaults(this, item, 10, record, null, 8, null);
        return record;
    }

    @Override
    @Nullable
    public AppConfiguration readSingle(@Nullable String query, @Nullable Long callback) {
        RealmQuery realmQuery = this.realm.where(EncryptedAppConfiguration.class);
        AppConfiguration configuration;
        EncryptedAppConfiguration encryptedItem = (EncryptedAppConfiguration) realmQuery.findFirst();
        // With no stored record a reset configuration is returned, but it is not saved until a
        // later create or update.
        if (encryptedItem == null) {
            configuration = new AppConfiguration();
            configuration.reset();
            return configuration;
        }
        // Decrypt the stored configuration, falling back to a fresh one when nothing usable is stored
        EncryptedModel encryptedModel = EncryptedModel.Factory.fromBase64(encryptedItem.getEncryptedData());
        // A null or empty payload gives a new configuration with the wallet address cleared
        // instead of an attempt at decryption.
        if (encryptedModel.getData() == null) {
            configuration = new AppConfiguration();
            configuration.clearWalletAddress();
        } else {
            byte[] data = encryptedModel.getData();
            if (data == null) {
                Intrinsics.throwNpe();
            }
            if (data.length == 0) {
                configuration = new AppConfiguration();
                configuration.clearWalletAddress();
            } else {
                StringBuilder builder;
                // serialize turns the encrypted model back into text; an empty result means
                // nothing usable was recovered.
                builder = this.decryptor.serialize(encryptedModel);
                if (builder.length() == 0) {
                    configuration = new AppConfiguration();
                    // This fallback calls markAccessed instead of reset or clearWalletAddress, so
                    // the three empty cases build configurations in different ways.
                    configuration.markAccessed();
                } else {
                    AppConfiguration.Factory factory = AppConfiguration.factory;
                    String stringBuilder = builder.toString();
                    Intrinsics.checkExpressionValueIsNotNull(stringBuilder, "c.toString()");
                    // Parses the JSON written by toJson2 in create or update back into a
                    // configuration.
                    configuration = (AppConfiguration) factory.parse(stringBuilder);
                    // Clears the builder's contents once parsed so the plaintext JSON does not
                    // stay in it.
                    StringsKt.clear((builder));
                }
            }
        }
        return configuration;
    }

    public void disableFlag() {
        AppConfiguration item = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(this, null, null, 3, null);
        if (item == null) {
            Intrinsics.throwNpe();
        }
        // Code 11 makes update call resetAuthFailRecord(false); the value 0 is passed only to
        // satisfy the non-null check and is not read.
        int i2 = 11;
        Repository.RepositoryDefaultsKt.updateWithDefaults(this, item, i2, 0, null, 8, null);
    }

    public void enableFlag() {
        AppConfiguration item = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(this, null, null, 3, null);
        if (item == null) {
            Intrinsics.throwNpe();
        }
        // Code 12 makes update call resetAuthFailRecord(true); the value 0 is again unused.
        int i2 = 12;
        Repository.RepositoryDefaultsKt.updateWithDefaults(this, item, i2, 0, null, 8, null);
    }

    @Override
    public void update(@NotNull AppConfiguration item, int i, @NotNull Object value, @Nullable com.alrobex.wallet.base.contract.Repository.Callback<com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration> callback) {
        String str = "item";
        Intrinsics.checkParameterIsNotNull(item, str);
        String str2 = "value";
        Intrinsics.checkParameterIsNotNull(value, str2);
        try {
            // The holder lets code 1 swap in a new configuration while the anonymous transaction
            // still reads the current object.
            Ref.ObjectRef<AppConfiguration> ref = new Ref.ObjectRef<>();
            ref.element = item;
            switch (i) {
                case 1:
                    // Only this case replaces the object; all other codes mutate item in place, so
                    // the caller's instance also changes.
                    ref.element = new AppConfiguration();
                    ((AppConfiguration) ref.element).reset();
                    break;
                case 2:
                    item.setWalletAddress((String) value);
                    break;
                case 3:
                    item.setPinCode((String) value);
                    break;
                case 4:
                    item.setStatus((Integer) value);
                    break;
                case 5:
                    item.setWalletBackup((Boolean) value);
                    break;
                case 6:
                    item.setAuthToOpenApp((Boolean) value);
                    break;
                case 7:
                    item.setEnableNotification((Boolean) value);
                    break;
                case 8:
                    item.setFcmToken((String) value);
                    break;
                case 9:
                    item.setAuthToConfirmTransaction((Boolean) value);
                    break;
                case 10:
                    item.setAuthFailRecord((AuthFailRecord) value);
                    break;
                case 11:
                    item.resetAuthFailRecord(false);
                    break;
                case 12:
                    item.resetAuthFailRecord(true);
                    break;
                case 13:
                    item.setDefaultGasPrice((String) value);
                    break;
                case 14:
                    item.setEnableFingerprint((Boolean) value);
                    break;
            }
            ((AppConfiguration) ref.element).setLastAccess(Calendar.getInstance().getTimeInMillis());
            Realm.Transaction transaction = new Realm.Transaction() {
                @Override
                public final void execute(Realm realm) {
                    // Serialization runs inside the transaction, so the stored record reflects
                    // every change made above.
                    String json = ((AppConfiguration) ref.element).toJson2();
                    EncryptedModel model = RealAppConfigRepository.getDecryptor(RealAppConfigRepository.this).createRequest(json);
                    EncryptedAppConfiguration encryptedItem = new EncryptedAppConfiguration();
                    encryptedItem.setEncryptedData(model.toBase64());
                    // Writes one EncryptedAppConfiguration, replacing any earlier one through
                    // copyToRealmOrUpdate, which is why readSingle only ever needs findFirst.
                    RealAppConfigRepository.getRealm(RealAppConfigRepository.this).copyToRealmOrUpdate(encryptedItem);
                    if (callback != null) {
                        // Receives the saved object, which for code 1 is the new configuration,
                        // not the item passed in.
                        callback.onSuccess(ref.element);
                    }
                }
            };
            this.realm.executeTransaction(transaction);
        } catch (Exception e) {
            AppLogger.Companion.e(e);
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public void setBiometricEnabled(boolean enabled, @Nullable com.alrobex.wallet.base.contract.Repository.Callback<com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration> callback) {
        AppConfiguration item = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(this, null, null, 3, null);
        if (item == null) {
            Intrinsics.throwNpe();
        }
        // Code 9 is applied by update with setAuthToConfirmTransaction, the Boolean being boxed to
        // fit the Object parameter.
        int i2 = 9;
        update(item, i2, enabled, callback);
    }

    public void setNotificationsEnabled(boolean enabled, @Nullable com.alrobex.wallet.base.contract.Repository.Callback<com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration> callback) {
        AppConfiguration item = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(this, null, null, 3, null);
        if (item == null) {
            Intrinsics.throwNpe();
        }
        // Code 6 is applied by update with setAuthToOpenApp.
        int i2 = 6;
        update(item, i2, enabled, callback);
    }

    public void setPinEnabled(boolean enabled, @Nullable com.alrobex.wallet.base.contract.Repository.Callback<com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration> callback) {
        AppConfiguration item = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(this, null, null, 3, null);
        if (item == null) {
            Intrinsics.throwNpe();
        }
        // Code 14 is applied by update with setEnableFingerprint.
        int i2 = 14;
        update(item, i2, enabled, callback);
    }

    public void setLockEnabled(boolean enabled, @Nullable com.alrobex.wallet.base.contract.Repository.Callback<com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration> callback) {
        AppConfiguration item = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(this, null, null, 3, null);
        if (item == null) {
            Intrinsics.throwNpe();
        }
        // Code 7 is applied by update with setEnableNotification.
        int i2 = 7;
        update(item, i2, enabled, callback);
    }

    public void setAddress(@NotNull String address, @Nullable com.alrobex.wallet.base.contract.Repository.Callback<com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration> callback) {
        String str = "address";
        Intrinsics.checkParameterIsNotNull(address, str);
        AppConfiguration item = (AppConfiguration) Repository.RepositoryDefaultsKt.readSingleWithDefaults(this, null, null, 3, null);
        if (item == null) {
            Intrinsics.throwNpe();
        }
        // Code 2 is applied by update with setWalletAddress; this changes only the stored field,
        // not the password the decryptor was built with.
        int i2 = 2;
        update(item, i2, address, callback);
    }

    public RealAppConfigRepository(String str, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 of i marks the address as omitted, so the main constructor gets null.
        this((i & 1) != 0 ? null : str);
    }

    /**
     * Lets the anonymous transaction in update reach the repository's Realm.
     */
    public static final Realm getRealm(RealAppConfigRepository repository) {
        return repository.realm;
    }

    /**
     * Lets both anonymous transactions reach the shared decryptor.
     */
    public static final JsonRpcClient getDecryptor(RealAppConfigRepository repository) {
        return repository.decryptor;
    }
}
