/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is logged along with its data
 * entries and then handed to InAppNotificationRouter. Each new token is saved in AppPreferences
 * and then registered with TomoBlackApi, together with the addresses and names of all stored
 * wallets joined as comma-separated lists. Registration responses are discarded through
 * ResponseIgnorer, and registration errors are turned into an empty JSON object by ErrorFallback.
 */
package com.alrobex.wallet.service.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alrobex.wallet.base.MainApplication;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi;

import app.wallet.interact.WalletInteract;
import app.wallet.core.util.AppLogger;
import app.wallet.util.AppPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class FCMService extends FirebaseMessagingService {

    @Override
    public void onDeletedMessages() {
        AppLogger.Companion.log("onMessage deleted!");
    }

    @Override
    public void onMessageReceived(@NotNull RemoteMessage remoteMessage) {
        AppLogger.Companion logger = AppLogger.Companion;
        StringBuilder receivedText = new StringBuilder();
        receivedText.append("onMessageReceived: ");
        receivedText.append(remoteMessage);
        logger.log(receivedText.toString());
        Map<String, String> data = remoteMessage.getData();
        AppLogger.Companion separatorLogger = AppLogger.Companion;
        String separator = "==============";
        separatorLogger.log(separator);
        String line;
        AppLogger.Companion entryLogger;
        // The update clause logs the line built in the loop body, so each data entry is logged
        // once, as '>>> key - value', after it is formatted.
        for(Iterator iterator = data.entrySet().iterator(); iterator.hasNext(); entryLogger.log(line)) {
            Entry entry = (Entry) iterator.next();
            entryLogger = AppLogger.Companion;
            StringBuilder lineText = new StringBuilder();
            lineText.append(">>> ");
            lineText.append(entry.getKey());
            lineText.append(" - ");
            lineText.append(entry.getValue());
            line = lineText.toString();
        }

        AppLogger.Companion.log(separator);
        Log.d("TTDN", "onMessageReceived: " + remoteMessage);

        InAppNotificationRouter router = new InAppNotificationRouter(remoteMessage);
        router.handleMessage();
    }

    @Override
    public void onNewToken(@NotNull String token) {
        try {
            // The token is stored before the network call, so it is kept even if the registration
            // below throws.
            AppPreferences.Companion.init(MainApplication.getInstance()).setFcmToken(token);
            Log.d("TTDN", "onNewToken=" + token);
            String address = (new WalletInteract(null)).getSelectedWalletAddress();
            AppLogger.Companion.log("registerFCM: address=[" + address + "] " + token);
            TomoBlackApi restfulApi = new TomoBlackApi();
            List<String> walletAddresses = new ArrayList<String>();
            List walletNames = new ArrayList<String>();
            List wallets = (new WalletInteract(null)).getAllWallets(true);

            for(Object element : wallets) {
                TomoWallet wallet = (TomoWallet) element;
                walletAddresses.add(wallet.getAddress());
                // An empty name is replaced rather than skipped, so each name stays at the same
                // index as its address in the two joined lists.
                walletNames.add(wallet.getWalletName().length() == 0 ? "Unknown name" : wallet.getWalletName());
            }

            // A limit of -1 means joinToString never truncates. subscribe() without callbacks is
            // enough because the response is ignored and errors are already replaced by a value.
            restfulApi.registerFCMToken(token, CollectionsKt.joinToString(walletAddresses, ",", "", "", -1, "...", null), CollectionsKt.joinToString(walletNames, ",", "", "", -1, "...", null))
                    .doOnNext(ResponseIgnorer.instance)
                    .onErrorReturn(ErrorFallback.instance).subscribe();
        } catch (Throwable ignored) {
            // Registration failures are ignored.
        }
    }
}
