/*
 * Holds the fixed names of the analytics events the app records, each a private string constant
 * that callers read through a getter on the single Companion instance. The same Companion also
 * gives out the Amplitude client, fetched lazily and cached in a static field so that callers
 * share one object once it is set. The constants never change at run time; the cached client is
 * the only mutable state here.
 */
package app.analytics.events;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;

/**
 * Final, so it cannot be subclassed; its members are reached through the static Companion field
 * rather than through instances.
 */
public final class EventNames {
    /**
     * These values are the exact event names that get recorded, so editing one makes later events
     * appear under a different name from those already logged. The field names and values follow
     * different casing, so search by value when matching recorded events.
     */
    private static final String txSelectToken = "Tx_Select_Token";
    private static final String txMsg = "Tx_Msg";
    private static final String txSuccess = "Tx_Success";
    private static final String txError = "Tx_Error";
    private static final String txFail = "Tx_Fail";
    private static final String txCreate = "Tx_Create";
    private static final String txOnAutoConfirm = "Tx_On_Auto_Confirm";
    private static final String txOffAutoConfirm = "Tx_Off_Auto_Confirm";
    private static final String scanQr = "Scan_QR";
    private static final String openApp = "Open_App";
    private static final String walletInfo = "Wallet_Info";
    private static final String accessAppTs = "Access_App_Ts";
    /**
     * StaticFieldLeak warns about static fields whose objects may hold an Android Context; this
     * reference keeps the client for the life of the process once it is set, and the annotation
     * silences that lint check for it.
     */
    @android.annotation.SuppressLint(value = {"StaticFieldLeak"})
    private static AmplitudeClient amplitude;
    /**
     * Although these constants sit below the client field, they are compile-time constant strings,
     * so field order has no effect on when they are available.
     */
    private static final String skipBackup = "Skip_Backup";
    private static final String startBackup = "Start_Backup";
    private static final String completedBackup = "Completed_Backup";
    private static final String createWallet = "Create_Wallet";
    private static final String importAddress = "Import_Address";
    private static final String importPrivatekey = "Import_Privatekey";
    private static final String importMnemonic = "Import_Mnemonic";
    private static final String showPrivatekey = "Show_Privatekey";
    private static final String clickAddress = "Click_Address";
    private static final String clickScan = "Click_Scan";
    private static final String clickToken = "Click_Token";
    private static final String clickSend = "Click_Send";
    private static final String clickUnvote = "Click_Unvote";
    private static final String clickVote = "Click_Vote";
    private static final String suggestBtnClick = "Suggest_Btn_Click";
    private static final String openDappBrowser = "Open_DappBrowser";
    private static final String openApplication = "Open_Application";
    private static final String openUrl = "Open_URL";
    private static final String setPasscode = "Set_Passcode";
    private static final String viewReward = "View_Reward";
    private static final String viewTomoMaster = "View_TomoMaster";
    private static final String viewMasterNode = "View_MasterNode";
    private static final String viewTransactions = "View_Transactions";
    private static final String viewTransactionDetail = "View_Transaction_Detail";
    private static final String txAddress = "Tx_Address";
    /**
     * The only Companion instance, because its constructor is private; every getter and the cached
     * client are reached through it.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * Private so that no second Companion can be created outside this class.
         */
        private Companion() {
        }

        /**
         * Each getter returns its literal directly, so the NotNull annotation always holds and
         * every call yields the same interned String.
         */
        @org.jetbrains.annotations.NotNull
        public final java.lang.String getTxSelectToken() {
            return txSelectToken;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getTxMsg() {
            return txMsg;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getTxSuccess() {
            return txSuccess;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getTxError() {
            return txError;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getTxFail() {
            return txFail;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getTxCreate() {
            return txCreate;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getTxOnAutoConfirm() {
            return txOnAutoConfirm;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getTxOffAutoConfirm() {
            return txOffAutoConfirm;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getScanQr() {
            return scanQr;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getOpenApp() {
            return openApp;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getWalletInfo() {
            return walletInfo;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getAccessAppTs() {
            return accessAppTs;
        }

        /**
         * Marked nullable because the field stays null whenever Amplitude.getInstance() returns
         * null. In that case the next call tries again rather than keeping the null. Once a
         * non-null client is stored, every later call returns that same object.
         */
        @org.jetbrains.annotations.Nullable
        public final AmplitudeClient getAmplitude() {
            // Lazily fetches the shared analytics client on first use
            if (amplitude == null) {
                amplitude = Amplitude.getInstance();
            }
            return amplitude;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getSkipBackup() {
            return skipBackup;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getStartBackup() {
            return startBackup;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getCompletedBackup() {
            return completedBackup;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getCreateWallet() {
            return createWallet;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getImportAddress() {
            return importAddress;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getImportPrivatekey() {
            return importPrivatekey;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getImportMnemonic() {
            return importMnemonic;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getShowPrivatekey() {
            return showPrivatekey;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getClickAddress() {
            return clickAddress;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getClickScan() {
            return clickScan;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getClickToken() {
            return clickToken;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getClickSend() {
            return clickSend;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getClickUnvote() {
            return clickUnvote;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getClickVote() {
            return clickVote;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getSuggestBtnClick() {
            return suggestBtnClick;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getOpenDappBrowser() {
            return openDappBrowser;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getOpenApplication() {
            return openApplication;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getOpenUrl() {
            return openUrl;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getSetPasscode() {
            return setPasscode;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getViewReward() {
            return viewReward;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getViewTomoMaster() {
            return viewTomoMaster;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getViewMasterNode() {
            return viewMasterNode;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getViewTransactions() {
            return viewTransactions;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getViewTransactionDetail() {
            return viewTransactionDetail;
        }

        @org.jetbrains.annotations.NotNull
        public final java.lang.String getTxAddress() {
            // Callers should take names from these getters instead of retyping the literals, since
            // a typo in a literal records a new event name rather than failing.
            return txAddress;
        }
    }
}
