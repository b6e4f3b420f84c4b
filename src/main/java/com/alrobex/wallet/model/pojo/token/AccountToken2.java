package com.alrobex.wallet.model.pojo.token;

import io.realm.RealmObject;

import org.jetbrains.annotations.NotNull;

/**
 * Realm-persisted token list of one wallet on one network: id is "<address>-<network id>", data the
 * JSON list of AccountTokenViewModel.
 */
public class AccountToken2 extends RealmObject {

    @NotNull
    private String id = "";

    @NotNull
    private String accountAddress = "";

    @NotNull
    private String data = "";

    @NotNull
    public final String getId() {
        return this.id;
    }

    public final void setId(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public final String getAccountAddress() {
        return this.accountAddress;
    }

    public final void setAccountAddress(@NotNull String accountAddress) {
        this.accountAddress = accountAddress;
    }

    @NotNull
    public final String getData() {
        return this.data;
    }

    public final void setData(@NotNull String data) {
        this.data = data;
    }
}
