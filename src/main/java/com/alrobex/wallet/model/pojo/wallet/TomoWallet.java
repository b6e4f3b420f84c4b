/*
 * Holds one wallet's address, private key, mnemonic and metadata, and moves it between Gson JSON
 * and Android Parcels. Gson maps fields through the SerializedName keys. The Parcel path writes
 * and reads the same eight fields by position, so both sides must keep the same order. The static
 * CREATOR rebuilds instances from a Parcel and also offers fromJson, which can strip the secret
 * fields after parsing. String fields start as empty strings, and createFrom starts from
 * WalletType's default.
 */
package com.alrobex.wallet.model.pojo.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TomoWallet implements Parcelable {
    /**
     * Android finds this by the field name CREATOR when unparcelling. It is the only Creator
     * instance because that constructor is private.
     */
    public static final Creator CREATOR = new Creator();

    @SerializedName("address")
    @NotNull
    private String address = "";
    @SerializedName("privateKey")
    @NotNull
    private String privateKey = "";
    @SerializedName("mnemonic")
    @NotNull
    private String mnemonic = "";
    /**
     * Set in the no-argument constructor rather than here, so every construction path, including
     * the Parcel one through this(), starts from WalletType's default.
     */
    @SerializedName("createFrom")
    @NotNull
    private String createFrom;

    @SerializedName("walletName")
    @NotNull
    private String walletName;


    @SerializedName("createAt")
    private long createAt;

    @SerializedName("backupStatus")
    private int backupStatus;

    @SerializedName("migrateStatus")
    private int migrateStatus;

    @NotNull
    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(@NotNull String address) {
        this.address = address;
    }

    @NotNull
    public final String getPrivateKey() {
        return this.privateKey;
    }

    public final void setPrivateKey(@NotNull String privateKey) {
        this.privateKey = privateKey;
    }

    @NotNull
    public final String getMnemonic() {
        return this.mnemonic;
    }

    public final void setMnemonic(@NotNull String mnemonic) {
        this.mnemonic = mnemonic;
    }

    @NotNull
    public final String getCreateFrom() {
        return this.createFrom;
    }

    public final void setCreateFrom(@NotNull String createFrom) {
        this.createFrom = createFrom;
    }

    public final long getCreateAt() {
        return this.createAt;
    }

    public final void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    @NotNull
    public final String getWalletName() {
        return this.walletName;
    }

    public final void setWalletName(@NotNull String walletName) {
        this.walletName = walletName;
    }

    public final int getBackupStatus() {
        return this.backupStatus;
    }

    public final void setBackupStatus(int backupStatus) {
        this.backupStatus = backupStatus;
    }

    public final int getMigrateStatus() {
        return this.migrateStatus;
    }

    public final void setMigrateStatus(int migrateStatus) {
        this.migrateStatus = migrateStatus;
    }

    /**
     * Gson also uses this no-argument constructor, so keys missing from the JSON keep these
     * defaults instead of being left null.
     */
    public TomoWallet() {
        WalletType walletType = WalletType.INSTANCE;
        this.createFrom = walletType.getDefaultCreateFrom();
        this.walletName = "";
    }

    // Private key and mnemonic are masked.
    public String toString() {
        return "TomoWallet(address='" + this.address + "', privateKey='_', mnemonic='_', createFrom='" + this.createFrom + "', createAt=" + this.createAt + ", walletName='" + this.walletName + "', backupStatus=" + this.backupStatus + ", migrateStatus=" + this.migrateStatus + ")";
    }

    /**
     * Gson writes every non-transient field, so unlike toString this output includes privateKey
     * and mnemonic in clear.
     */
    @NotNull
    public final String toJson() {
        String json = (new Gson()).toJson(this);
        return json;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is four strings, a long, a string and two ints, and it must match the
     * reads in the Parcel constructor exactly.
     */
    public void writeToParcel(@Nullable Parcel parcel, int flags) {
        parcel.writeString(this.address);
        parcel.writeString(this.privateKey);
        parcel.writeString(this.mnemonic);
        parcel.writeString(this.createFrom);
        parcel.writeLong(this.createAt);
        parcel.writeString(this.walletName);
        parcel.writeInt(this.backupStatus);
        parcel.writeInt(this.migrateStatus);
    }

    /**
     * Calls this() first so the defaults are in place, then maps any null string read back to an
     * empty string.
     */
    public TomoWallet(@NotNull Parcel parcel) {
        this();
        String value = parcel.readString();
        this.address = value == null ? "" : value;
        value = parcel.readString();
        this.privateKey = value == null ? "" : value;
        value = parcel.readString();
        this.mnemonic = value == null ? "" : value;
        value = parcel.readString();
        // A null here becomes an empty string, not WalletType's default, so a parcelled empty
        // createFrom stays empty.
        this.createFrom = value == null ? "" : value;
        this.createAt = parcel.readLong();
        value = parcel.readString();
        this.walletName = value == null ? "" : value;
        this.backupStatus = parcel.readInt();
        this.migrateStatus = parcel.readInt();
    }

    public static final class Creator implements Parcelable.Creator<TomoWallet> {
        private Creator() {
        }

        @NotNull
        public TomoWallet createFromParcel(@NotNull Parcel parcel) {
            return new TomoWallet(parcel);
        }

        @NotNull
        public TomoWallet[] newArray(int size) {
            return new TomoWallet[size];
        }

        /**
         * Returns null for null, empty or blank input. With isRemoveKey the mnemonic and private key are
         * blanked after parsing, so the result keeps only public fields.
         */
        @Nullable
        public final TomoWallet fromJson(@Nullable String json, boolean isRemoveKey) {
            if (json == null) {
                return null;
            } else {
                Gson gson = new Gson();
                TomoWallet wallet = gson.fromJson(json, TomoWallet.class);
                // The null check covers the case where Gson yields no object, as it does for blank
                // input.
                if (isRemoveKey && wallet != null) {
                    wallet.setMnemonic("");
                    wallet.setPrivateKey("");
                }

                return wallet;
            }
        }
    }
}
