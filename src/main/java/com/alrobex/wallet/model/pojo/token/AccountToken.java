package com.alrobex.wallet.model.pojo.token;

import io.realm.RealmObject;

import org.jetbrains.annotations.NotNull;

/**
 * Realm-persisted token of one wallet, the form before AccountToken2 (fields as RealmMigration
 * creates them). Only deleted by account address now.
 */
public class AccountToken extends RealmObject {

    @NotNull
    private String id = "";

    @NotNull
    private String accountAddress = "";

    @NotNull
    private String tokenName = "";

    @NotNull
    private String tokenAddress = "";

    @NotNull
    private String accountLastBalance = "";

    private int chainId;

    @NotNull
    private String metadata = "";

    private boolean selected;

    @NotNull
    public final String getAccountAddress() {
        return this.accountAddress;
    }
}
