/*
 * Realm-persisted record pairing a wallet id with an encrypted payload string and a creation
 * timestamp, with plain getters and setters. Both strings start as empty strings rather than null,
 * so a fresh object never returns null from its getters.
 */
package com.alrobex.wallet.model.pojo.wallet;

import io.realm.RealmObject;

import org.jetbrains.annotations.NotNull;

public class EncryptedWallet extends RealmObject {

    @NotNull
    private String id = "";

    @NotNull
    private String encryptedData = "";

    private long createAt;

    @NotNull
    public final String getId() {
        return this.id;
    }

    public final void setId(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public final String getEncryptedData() {
        return this.encryptedData;
    }

    public final void setEncryptedData(@NotNull String encryptedData) {
        this.encryptedData = encryptedData;
    }

    public final long getCreateAt() {
        return this.createAt;
    }

    public final void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints encryptedData in full, whereas TomoWallet.toString masks its secret fields.
        return "EncryptedWallet(id='" + this.id + "', encryptedData='" + this.encryptedData + "', createAt=" + this.createAt + ")";
    }

}
