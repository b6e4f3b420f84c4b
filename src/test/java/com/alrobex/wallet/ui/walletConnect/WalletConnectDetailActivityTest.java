/*
 * Drives the WalletConnect detail screen under Robolectric, with the test itself acting as the
 * dApp peer over a WebSocket to the local relay. connect() imports the wallet from PHRASE and
 * subscribes the peer on a fresh peerId. It then publishes a session request on a fresh topic,
 * launches the activity with a wc: URI for that topic, and approves by sliding; it returns the
 * wallet's peerId, to which later calls are published. The socket listener unwraps each relay
 * frame's payload into the received queue, and next() drains that queue while pumping the main
 * looper through idle(). connect() sets peer, controller, activity and address, so every send, tap
 * and next call must come after it.
 */
package com.alrobex.wallet.ui.walletConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.chain.service.MessageSignerBuilder;
import app.navigation.WalletConnectDetailNavigator;
import app.wallet.interact.WalletInteract;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.weldazo.w3jl.entity.NetworkProvider;
import com.weldazo.w3jl.entity.W3JLWallet;
import com.zoidpay.zoidpaywallet.R;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.walletconnect.impls.WCSession;
import org.web3j.crypto.Keys;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.http.HttpService;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;
import com.alrobex.wallet.ui.home.FromHome;

/** A dApp peer on the local relay of stubs/relay (started here when it is not running yet). */
@RunWith(RobolectricTestRunner.class)
public class WalletConnectDetailActivityTest {
    /** The phrase of the accounts that the local chain (stubs/chain) funds. */
    private static final String PHRASE = "myth like bonus scare over problem client lizard pioneer submit female collect";
    /**
     * Used both as the URL the peer's socket opens and as the default bridge property, so wallet
     * and peer meet on the same relay.
     */
    private static final String RELAY = "ws://127.0.0.1:8700";

    /**
     * Filled on OkHttp's listener thread and polled on the test thread; the blocking queue carries
     * messages across the two threads.
     */
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private WebSocket peer;
    private ActivityController<WalletConnectDetailActivity> controller;
    private Activity activity;
    private String address;

    @BeforeClass
    public static void startRelay() throws Exception {
        // The script path is relative to the working directory, and a non-zero exit fails the
        // whole class before any test runs.
        Process start = new ProcessBuilder("bash", "stubs/relay/start.sh").directory(new File(".")).inheritIO().start();
        assertEquals(0, start.waitFor());
        // A bridge URL already given as a system property is kept; only when none is set is the
        // local relay used.
        if (System.getProperty(WCSession.BRIDGE_URL_PROPERTY) == null) {
            System.setProperty(WCSession.BRIDGE_URL_PROPERTY, RELAY);
        }
    }

    @Test
    public void signsAPersonalMessageRejectsAnotherAndClosesTheSessionOnDisconnect() throws Exception {
        String wallet = connect();
        // Request id 2, published on the wallet's topic; the params are the hex message data and
        // then the signing account.
        send(wallet, "pub", call(2, "personal_sign", "0x68656c6c6f", address));
        tap(activity, waitFor(activity, R.id.twbSign));
        JSONObject answer = next(activity);
        assertEquals(2, answer.getLong("id"));
        byte[] bytes = Numeric.hexStringToByteArray(answer.getString("result"));
        // The 65-byte result is split as r = bytes 0..31, s = bytes 32..63 and v = byte 64;
        // recovering the key from the prefixed "hello" message and comparing its address proves
        // the wallet signed with the imported account.
        Sign.SignatureData signature = new Sign.SignatureData(bytes[64], Arrays.copyOfRange(bytes, 0, 32), Arrays.copyOfRange(bytes, 32, 64));
        assertEquals(address, "0x" + Keys.getAddress(Sign.signedPrefixedMessageToKey("hello".getBytes(StandardCharsets.UTF_8), signature)));

        // Same method with id 4, this time answered by tapping reject, which must yield an error
        // member instead of a result.
        send(wallet, "pub", call(4, "personal_sign", "0x776f726c64", address));
        tap(activity, waitFor(activity, R.id.twbReject));
        JSONObject rejection = next(activity);
        assertEquals(4, rejection.getLong("id"));
        assertTrue(rejection.has("error"));

        // Running the lifecycle through destroy must make the wallet publish a wc_sessionUpdate
        // whose first param carries approved = false.
        controller.pause().stop().destroy();
        JSONObject update = next(activity);
        assertEquals("wc_sessionUpdate", update.getString("method"));
        assertTrue(!update.getJSONArray("params").getJSONObject(0).getBoolean("approved"));
    }

    @Test
    public void sendsTheTransactionAtTheEditedGasPrice() throws Exception {
        // the local chain of stubs/chain (a chain already listening on its port answers as well)
        new ProcessBuilder("bash", "stubs/chain/start.sh").directory(new File(".")).inheritIO().start().waitFor();
        String wallet = connect();
        // A freshly generated key gives a recipient whose balance starts at zero, so the exact
        // balance check below holds; the value 0xde0b6b3a7640000 is 10^18 wei, the
        // 1000000000000000000 asserted there.
        String to = "0x" + Keys.getAddress(Keys.createEcKeyPair());
        send(wallet, "pub", call(3, "eth_sendTransaction", new JSONObject().put("from", address).put("to", to).put("value", "0xde0b6b3a7640000")));

        tap(activity, waitFor(activity, R.id.ftFeeEditKingFisher));
        // The fee dialog is found as the most recent dialog shown, so nothing else may open a
        // dialog between the tap and this line.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) DialogCustomViewExtKt.getCustomView(dialog).findViewById(R.id.edtGasPrice)).setText("3");
        // The edited price is entered in gwei: "3" must come out as 3 × 10^9 = 3000000000 wei in
        // the mined transaction.
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        tap(activity, waitFor(activity, R.id.twbSignTransaction));

        JSONObject answer = next(activity);
        assertEquals(3, answer.getLong("id"));
        // The RPC URL comes from the same system property the wallet reads, defaulting to the
        // local chain's port.
        Web3j chainClient = Web3j.build(new HttpService(System.getProperty(NetworkProvider.RPC_URL_PROPERTY, "http://127.0.0.1:8545")));
        org.web3j.protocol.core.methods.response.Transaction sent =
                chainClient.ethGetTransactionByHash(answer.getString("result")).send().getTransaction().get();
        assertEquals(to, sent.getTo());
        assertEquals(new BigInteger("3000000000"), sent.getGasPrice());
        assertEquals(new BigInteger("1000000000000000000"), chainClient.ethGetBalance(to, DefaultBlockParameterName.LATEST).send().getBalance());
    }

    /** Imports the wallet, opens the screen for a peer's session request and approves it; returns the wallet's topic. */
    private String connect() throws Exception {
        W3JLWallet source = new MessageSignerBuilder().buildSigner().createWalletFromMnemonic(PHRASE, null).blockingGet();
        // Lower-cased because Keys.getAddress yields lower-case hex, and every address comparison
        // in this class is made in that form.
        address = source.getAddress().toLowerCase();
        new WalletInteract(null).importWalletFromSource(source, "Wallet 1", false, true, null);

        // Fresh ids on each run keep messages from other sessions on the shared relay out of this
        // peer's queue.
        String topic = UUID.randomUUID().toString();
        String peerId = UUID.randomUUID().toString();
        peer = new OkHttpClient().newWebSocket(new Request.Builder().url(RELAY).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    // Each relay frame is an object with topic, type and payload, where the
                    // payload is itself a JSON string that must be parsed a second time.
                    received.add(new JSONObject(new JSONObject(text).getString("payload")));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Subscribing before the request is published ensures the wallet's approval, addressed to
        // this peerId, cannot be missed.
        send(peerId, "sub", "");
        JSONObject meta = new JSONObject().put("name", "Test dApp").put("url", "https://dapp.example").put("icons", new JSONArray());
        // The chainId 88 sent here is asserted to come back unchanged in the approval.
        send(topic, "pub", call(1, "wc_sessionRequest", new JSONObject().put("peerId", peerId).put("peerMeta", meta).put("chainId", 88)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletConnectDetailActivity.class)
                .putExtra(WalletConnectDetailNavigator.launcher.getDataKey(), "wc:" + topic + "@1?bridge=https%3A%2F%2Fbridge.example.org&key=00");
        controller = Robolectric.buildActivity(WalletConnectDetailActivity.class, intent).setup();
        activity = controller.get();

        View approve = waitFor(activity, R.id.twsApprove);
        assertEquals("Test dApp", ((TextView) activity.findViewById(R.id.txtDappName6)).getText().toString());
        FromHome.slide(approve);
        JSONObject approval = next(activity).getJSONObject("result");
        assertTrue(approval.getBoolean("approved"));
        assertEquals(address, approval.getJSONArray("accounts").getString(0).toLowerCase());
        assertEquals(88, approval.getInt("chainId"));
        // The wallet's own peerId is the topic on which later calls must be published.
        return approval.getString("peerId");
    }

    @After
    public void closePeer() {
        // Code 1000 is a normal WebSocket closure; peer is null when connect() failed before
        // opening the socket.
        if (peer != null) peer.close(1000, null);
    }

    private void send(String topic, String type, String payload) throws JSONException {
        peer.send(new JSONObject().put("topic", topic).put("type", type).put("payload", payload).toString());
    }

    private static String call(long id, String method, Object... params) throws JSONException {
        // The varargs become the params array in order, so a JSONObject argument is sent as a
        // single object element.
        return new JSONObject().put("id", id).put("jsonrpc", "2.0").put("method", method).put("params", new JSONArray(params)).toString();
    }

    private JSONObject next(Activity activity) throws Exception {
        // Up to 100 rounds of a 50 ms real-time poll followed by an idle of the looper, which
        // gives about 5 seconds of wall time before failing.
        for (int i = 0; i < 100; i++) {
            JSONObject message = received.poll(50, TimeUnit.MILLISECONDS);
            if (message != null) return message;
            idle(activity);
        }
        throw new AssertionError("the peer got no message");
    }

    private static View waitFor(Activity activity, int id) throws Exception {
        // Up to 100 tries, each sleeping 50 ms of real time and then advancing the looper by 50
        // ms.
        for (int i = 0; i < 100; i++) {
            View view = activity.findViewById(id);
            if (view != null) return view;
            Thread.sleep(50);
            idle(activity);
        }
        // The resource entry name makes the failure message show which view never appeared.
        throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
    }

    /** Runs what is posted to the main thread and passes the access gate when it opens. */
    private static void idle(Activity activity) {
        // Advances the paused main looper's clock by 50 ms and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowActivity shadow = shadowOf(activity);
        // Only the next pending activity started for result is answered per call, so repeated
        // idles are needed when several are chained.
        ShadowActivity.IntentForResult gate = shadow.getNextStartedActivityForResult();
        if (gate != null) {
            shadow.receiveResult(gate.intent, Activity.RESULT_OK, null);
        }
    }

    private static void tap(Activity activity, View view) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP with the same timestamps at (1, 1) inside the view form a click at the
        // view's top-left corner, with no meta keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling afterwards runs the work the click posted to the main thread.
        idle(activity);
    }
}
