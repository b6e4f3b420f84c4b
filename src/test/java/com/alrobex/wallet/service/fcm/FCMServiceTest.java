/*
 * Drives FCMService with pushes built as RemoteMessage bundles and checks where a tap on the
 * resulting in-app banner leads, and that a new push token is stored and reaches the backend
 * together with the device's wallets. deliverAndTap opens a screen, delivers the push, idles the
 * main looper so the banner appears, finds it by its title with findText, taps it and returns the
 * next started activity; click_action selects the destination and an optional extra carries its
 * data.
 */
package com.alrobex.wallet.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrobex.wallet.ui.advanceSetting.AdvanceSettingActivity;
import com.alrobex.wallet.ui.candidateDetail.CandidateDetailActivity;
import com.alrobex.wallet.ui.dAppBrowser.DAppBrowserActivity;
import com.alrobex.wallet.ui.notification.NotificationDetailActivity;
import com.alrobex.wallet.ui.sendToken.SendTokenActivity;
import com.alrobex.wallet.ui.transactionView.TransactionViewActivity;
import com.alrobex.wallet.ui.withdrawalsList.WithdrawalsListActivity;
import com.google.firebase.messaging.RemoteMessage;

import app.wallet.interact.WalletInteract;
import app.wallet.util.AppPreferences;
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi;
import com.google.gson.JsonElement;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    private static final String CANDIDATE = "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23";

    @Test
    public void withdrawPushShowsABannerWhoseTapOpensTheWithdrawals() {
        Intent next = deliverAndTap("withdraw", null, null);
        assertEquals(WithdrawalsListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachKindOfPushOpensTheScreenItNamesWithItsData() {
        Intent next = deliverAndTap("masternode", "masternode", CANDIDATE);
        assertEquals(CandidateDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CANDIDATE, next.getStringExtra("masternode"));

        // The notification JSON is unpacked: only its notificationId, n2, reaches the detail
        // screen, under the router's data key.
        next = deliverAndTap("notification", "notification", "{\"notificationId\":\"n2\"}");
        assertEquals(NotificationDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n2", next.getStringExtra(app.navigation.NotificationDetailRouter.getDataKey()));

        // Unlike the notification, the transaction payload is passed on as the same JSON string.
        next = deliverAndTap("in-tx", "transaction", "{\"hash\":\"0x01\"}");
        assertEquals(TransactionViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"hash\":\"0x01\"}", next.getStringExtra("transaction"));

        next = deliverAndTap("confirm-tx", "transactionData", "{\"deepLink\":\"alrobex:" + CANDIDATE + "?amount=1\"}");
        assertEquals(SendTokenActivity.class.getName(), next.getComponent().getClassName());

        next = deliverAndTap("open-by-deeplink", "deeplinkData", "{\"deepLink\":\"alrobex://dapp?url=https://swap.example/\"}");
        assertEquals(DAppBrowserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newTokenIsStoredAndSignsTheDeviceInWithItsWallets() throws Exception {
        // A random checksummed address, so the backend cannot already hold it from an earlier run.
        String watched = org.web3j.crypto.Keys.toChecksumAddress(org.web3j.crypto.Keys.getAddress(org.web3j.crypto.Keys.createEcKeyPair()));
        new WalletInteract(null).importWallet(watched, "Watched", null);

        Robolectric.setupService(FCMService.class).onNewToken("token-1");
        // The token is expected to be stored by the time onNewToken returns, under the fcmToken
        // preference key, while the backend sign-in is checked by polling below.
        assertEquals("token-1", AppPreferences.Companion.init(RuntimeEnvironment.getApplication()).getPreferences().getString("fcmToken", ""));

        // The backend knows the device with that wallet once the sign-in has arrived: signing out
        // another address answers with the wallets it still holds.
        AtomicReference<JsonElement> answer = new AtomicReference<>();
        // At most 50 rounds; each sends the request, then idles the main looper five times 40 ms
        // apart, for at most 50 × 5 × 40 ms = 10 s of sleeping. Errors are ignored and lead to
        // another round.
        for (int i = 0; i < 50 && (answer.get() == null || !answer.get().toString().contains(watched.toLowerCase())); i++) {
            new TomoBlackApi().unRegisterFCMToken(CANDIDATE).subscribe(answer::set, error -> { });
            for (int j = 0; j < 5; j++) {
                Thread.sleep(40);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertNotNull(answer.get());
        assertTrue(answer.get().toString().contains(watched.toLowerCase()));
    }

    /** Delivers a push of the given kind to the service while a screen is in front, taps its banner. */
    private static Intent deliverAndTap(String kind, String key, String value) {
        // A fully set up activity acts as the screen in front, so the banner lands in its window's
        // decor view.
        AdvanceSettingActivity screen = Robolectric.buildActivity(AdvanceSettingActivity.class).setup().get();
        Bundle message = new Bundle();
        // The gcm.notification.* keys are read by RemoteMessage as the notification's title, body
        // and click action; the title is also the text the banner is found by.
        message.putString("gcm.notification.title", "Push " + kind);
        message.putString("gcm.notification.body", "Tap to open");
        message.putString("gcm.notification.click_action", kind);
        message.putString("address", CANDIDATE);
        if (key != null) message.putString(key, value);

        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(message));
        // Runs the work the service posted to the main thread before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idle();

        View banner = findText((ViewGroup) screen.getWindow().getDecorView(), "Push " + kind);
        assertNotNull(banner);
        ((View) banner.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity also removes the start it returns, so each call to deliverAndTap
        // sees only its own.
        return shadowOf(screen.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string;
     * returns the first match, or null.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
