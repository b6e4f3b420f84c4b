/*
 * Holds the wallet app's settings and authentication state as one mutable object that Gson turns
 * into JSON and reads back through the shared Factory. Factory.parse builds an instance from a
 * string and falls back to a fresh default object when the string is empty or Gson throws.
 * markAccessed, clearWalletAddress and reset each stamp lastAccess from the current clock and set
 * status, and each returns this so it can be chained before toJson2. The nested AuthFailRecord
 * keeps the failed-auth counter, lock flag and unlock time, and resetAuthFailRecord clears them in
 * place.
 */
package com.alrobex.wallet.model.pojo.appConfiguration;

import app.wallet.util.AppConstants;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

// Serialized JSON keys are kept short ("a", "b", ...) so stored configurations stay readable.
public final class AppConfiguration {
    /**
     * Single shared instance; the private constructor means no other Factory can be created.
     */
    public static final Factory factory = new Factory();

    public static final class Factory {
        private Factory() {}

        /**
         * An empty src skips Gson entirely, and any Throwable from malformed JSON or a type
         * mismatch is swallowed and replaced by a default instance, so unreadable stored data is
         * dropped instead of failing the caller. Keys missing from the JSON keep their field
         * initializers because Gson builds the object through the class's no-argument constructor.
         * For example, parse("") and parse("{") both give status 0 with notifications and
         * fingerprint enabled.
         */
        @NotNull
        public final AppConfiguration parse(@NotNull String src) {
            AppConfiguration result;
            if (src.length() == 0) {
                result = new AppConfiguration();
            } else {
                try {
                    result = new Gson().fromJson(src, AppConfiguration.class);
                } catch (Throwable thr) {
                    result = new AppConfiguration();
                }
            }
            return result;
        }
    }

    /**
     * Kept under key "l" of the parent; its own keys "a", "b" and "c" are separate from the
     * parent's keys of the same letters.
     */
    public static final class AuthFailRecord {
        @SerializedName("b")
        private int attemptCount;

        @SerializedName("a")
        private boolean locked;

        @SerializedName("c")
        private long unlockTime;

        public final int getAttemptCount() {
            return attemptCount;
        }

        public final boolean getLocked() {
            return locked;
        }

        public final long getUnlockTime() {
            return unlockTime;
        }

        public final void setAttemptCount(int attemptCount) {
            this.attemptCount = attemptCount;
        }

        public final void setLocked(boolean locked) {
            this.locked = locked;
        }

        public final void setUnlockTime(long unlockTime) {
            this.unlockTime = unlockTime;
        }

        @Override
        @NotNull
        public String toString() {
            return "AuthFailRecord(locked=" + locked + ", attemptCount=" + attemptCount + ", unlockTime=" + unlockTime + ")";
        }
    }

    /**
     * Cleared by reset but kept by clearWalletAddress.
     */
    @SerializedName("a")
    @NotNull
    private String pinCode = "";

    /**
     * Cleared by both clearWalletAddress and reset.
     */
    @SerializedName("b")
    @NotNull
    private String walletAddress = "";

    /**
     * Only reset writes this, setting it to the same instant as lastAccess; otherwise it stays 0
     * unless the parsed JSON holds a value.
     */
    @SerializedName("c")
    private long dateCreated;

    /**
     * Epoch milliseconds taken from Calendar by markAccessed, clearWalletAddress and reset, or
     * passed in through setLastAccess.
     */
    @SerializedName("d")
    private long lastAccess;

    /**
     * The status of the app.
     *
     * 1: normal flow
     * 2: logout but keep other records like pinCode ...
     * 3: full reset
     */
    @SerializedName("e")
    private int status;

    /**
     * The type of auth
     */
    @SerializedName("f")
    private int authType;

    /**
     * true: Do auth when launching the app
     *
     * otherwise not
     */
    @SerializedName("g")
    private boolean authToOpenApp;

    /**
     * true: Do auth when sending transaction
     *
     * otherwise not
     */
    @SerializedName("h")
    private boolean authToConfirmTransaction;

    /**
     * true: The wallet has been backed up
     *
     * otherwise not
     */
    @SerializedName("i")
    private boolean walletBackup;

    /**
     * true: Receiving notification
     *
     * otherwise not
     */
    @SerializedName("j")
    private boolean enableNotification = true;

    /**
     * true: auth power on with fingerprint
     *
     * otherwise false
     */
    @SerializedName("n")
    private boolean enableFingerprint = true;

    /**
     * Cleared by reset; clearWalletAddress leaves it as it is.
     */
    @SerializedName("k")
    @NotNull
    private String fcmToken = "";

    /**
     * Replaced as a whole by setAuthFailRecord or cleared in place by resetAuthFailRecord.
     */
    @SerializedName("l")
    @NotNull
    private AuthFailRecord authFailRecord = new AuthFailRecord();

    /**
     * The initial value comes from AppConstants when the object is built; reset does not restore
     * it, so a changed gas price survives a full reset.
     */
    @SerializedName("m")
    @NotNull
    private String defaultGasPrice = AppConstants.INSTANCE.getDefaultGasPrice();

    /**
     * Builds a new Gson on each call and writes every field under its short key; the output is the
     * format Factory.parse reads back.
     */
    @NotNull
    public final String toJson2() {
        return new Gson().toJson(this);
    }

    /**
     * Records a normal access: it sets lastAccess to now and status to 1 and touches nothing else.
     */
    @NotNull
    public final AppConfiguration markAccessed() {
        Calendar calendar = Calendar.getInstance();
        lastAccess = calendar.getTimeInMillis();
        status = 1;
        return this;
    }

    /**
     * Drops only the wallet address and sets status 2; the PIN, auth settings, token and fail
     * record stay as they are.
     */
    @NotNull
    public final AppConfiguration clearWalletAddress() {
        walletAddress = "";
        Calendar calendar = Calendar.getInstance();
        lastAccess = calendar.getTimeInMillis();
        status = 2;
        return this;
    }

    /**
     * The chained assignment gives dateCreated and lastAccess the same timestamp. authType,
     * enableFingerprint, defaultGasPrice and authFailRecord are left untouched, while
     * enableNotification goes back to true.
     */
    @NotNull
    public final AppConfiguration reset() {
        pinCode = "";
        walletAddress = "";
        fcmToken = "";
        Calendar calendar = Calendar.getInstance();
        lastAccess = dateCreated = calendar.getTimeInMillis();
        authToOpenApp = false;
        walletBackup = false;
        authToConfirmTransaction = false;
        enableNotification = true;
        status = 3;
        return this;
    }

    @NotNull
    public final AuthFailRecord getAuthFailRecord() {
        return authFailRecord;
    }

    public final boolean isAuthToConfirmTransaction() {
        return authToConfirmTransaction;
    }

    public final boolean isAuthToOpenApp() {
        return authToOpenApp;
    }

    public final int getAuthType() {
        return authType;
    }

    @NotNull
    public final String getDefaultGasPrice() {
        return defaultGasPrice;
    }

    public final boolean isEnableFingerprint() {
        return enableFingerprint;
    }

    public final boolean isEnableNotification() {
        return enableNotification;
    }

    @NotNull
    public final String getPinCode() {
        return pinCode;
    }

    public final int getStatus() {
        return status;
    }

    public final boolean isWalletBackup() {
        return walletBackup;
    }

    /**
     * Always unlocks and zeroes unlockTime, but zeroes attemptCount only when unlock is false. For
     * example, {locked=true, attemptCount=5, unlockTime=T} becomes {false, 5, 0} with unlock=true
     * and {false, 0, 0} with unlock=false.
     */
    public final void resetAuthFailRecord(boolean unlock) {
        authFailRecord.setLocked(false);
        if (!unlock) {
            authFailRecord.setAttemptCount(0);
        }
        authFailRecord.setUnlockTime(0L);
    }

    /**
     * Keeps a reference to the given record, so later changes to that object show up here.
     */
    public final void setAuthFailRecord(@NotNull AuthFailRecord value) {
        authFailRecord = value;
    }

    public final void setAuthToConfirmTransaction(boolean value) {
        authToConfirmTransaction = value;
    }

    public final void setAuthToOpenApp(boolean value) {
        authToOpenApp = value;
    }

    public final void setAuthType(int value) {
        authType = value;
    }

    public final void setDefaultGasPrice(@NotNull String value) {
        defaultGasPrice = value;
    }

    public final void setEnableFingerprint(boolean value) {
        enableFingerprint = value;
    }

    public final void setEnableNotification(boolean value) {
        enableNotification = value;
    }

    /**
     * Prints one field per line, including pinCode and fcmToken as they are stored.
     */
    @Override
    @NotNull
    public String toString() {
        return "AppConfiguration(pinCode='" + pinCode + "', \n" +
                "walletAddress='" + walletAddress + "',  \n" +
                "dateCreated=" + dateCreated + ",  \n" +
                "lastAccess=" + lastAccess + ",  \n" +
                "status=" + status + ",  \n" +
                "authType=" + authType + ",  \n" +
                "authToOpenApp=" + authToOpenApp + ",  \n" +
                "authToConfirmTransaction=" + authToConfirmTransaction + ",  \n" +
                "walletBackup=" + walletBackup + ",  \n" +
                "enableNotification=" + enableNotification + ",  \n" +
                "enableFingerprint=" + enableFingerprint + ",  \n" +
                "fcmToken='" + fcmToken + "',  \n" +
                "authFailRecord=" + authFailRecord + ",  \n" +
                "defaultGasPrice='" + defaultGasPrice + "')";
    }

    public final void setFcmToken(@NotNull String value) {
        fcmToken = value;
    }

    /**
     * The other writers of lastAccess store epoch milliseconds.
     */
    public final void setLastAccess(long value) {
        lastAccess = value;
    }

    public final void setPinCode(@NotNull String value) {
        pinCode = value;
    }

    /**
     * Accepts any int; the methods above write only 1, 2 or 3, and a new instance starts at 0.
     */
    public final void setStatus(int value) {
        status = value;
    }

    public final void setWalletAddress(@NotNull String value) {
        walletAddress = value;
    }

    public final void setWalletBackup(boolean value) {
        walletBackup = value;
    }
}
