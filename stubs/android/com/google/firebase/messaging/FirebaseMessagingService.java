/*
 * Stand-in for Firebase's messaging service: the real one needs Google's servers to deliver
 * messages and tokens. Here the app's subclass is called directly (by a run or a test) with a
 * RemoteMessage or a token, as the real service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
