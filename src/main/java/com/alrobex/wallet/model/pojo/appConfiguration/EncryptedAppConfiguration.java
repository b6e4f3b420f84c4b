/*
 * A Realm-persisted object that pairs an id string with one string payload named encryptedData;
 * the class only stores and returns that text and does no encryption itself. Realm needs the
 * public no-argument constructor to create instances.
 */
package com.alrobex.wallet.model.pojo.appConfiguration;

import io.realm.RealmObject;

import org.jetbrains.annotations.NotNull;

public class EncryptedAppConfiguration extends RealmObject {
    @NotNull
    private String encryptedData = "";
    /**
     * Used as is until setId replaces it.
     */
    @NotNull
    private String id = "0x0";

    public EncryptedAppConfiguration() {}

    @NotNull
    public final String getEncryptedData() {
        return encryptedData;
    }

    @NotNull
    public final String getId() {
        return id;
    }

    public final void setEncryptedData(@NotNull String encryptedData) {
        this.encryptedData = encryptedData;
    }

    public final void setId(@NotNull String id) {
        this.id = id;
    }

    @Override
    @NotNull
    public String toString() {
        return "EncryptedAppConfiguration(id=" + id + ", encryptedData='" + encryptedData + "')";
    }
}
