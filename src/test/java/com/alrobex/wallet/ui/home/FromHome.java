package com.alrobex.wallet.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.wallet.interact.WalletInteract;
import app.wallet.util.AppPreferences;

import com.alrobex.wallet.ui.splash.SplashActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldazo.w3jl.entity.W3JLWallet;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Keys;
import org.web3j.utils.Numeric;

/**
 * The app started from home (splash, then the screen it opens) with a new wallet of its own key,
 * funded on the local chain of stubs/chain by an account the chain unlocks; the backend stand-in
 * of stubs/backend reads that chain.
 */
public final class FromHome {
    public static final String ZPAY = "0xe1a9a5fae06696d314994a9d6915c12a63ad055d";
    public static final BigInteger COIN = BigInteger.TEN.pow(18);

    public final String address;
    public final String privateKey;

    private FromHome(String privateKey) {
        this.privateKey = privateKey;
        this.address = Credentials.create(privateKey).getAddress();
    }

    /** A stored, active wallet holding coins and ZPAY tokens (whole units) sent to it from the chain's account. */
    public static FromHome walletWith(long coins, long tokens) throws Exception {
        // starts the stand-ins unless they run already (a start then fails on the busy port)
        for (String script : new String[]{"stubs/chain/start.sh", "stubs/backend/start.sh"}) {
            new ProcessBuilder("bash", script).directory(new File("."))
                    .redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null")))
                    .redirectError(ProcessBuilder.Redirect.to(new File("/dev/null"))).start().waitFor();
        }
        FromHome wallet = new FromHome(Numeric.toHexStringNoPrefixZeroPadded(Keys.createEcKeyPair().getPrivateKey(), 64));
        if (coins > 0) send(account(0), wallet.address, COIN.multiply(BigInteger.valueOf(coins)), "0x");
        if (tokens > 0) {
            send(account(0), ZPAY, BigInteger.ZERO, "0xa9059cbb" + word(wallet.address) + word(COIN.multiply(BigInteger.valueOf(tokens))));
        }
        W3JLWallet source = new W3JLWallet();
        source.setAddress(wallet.address);
        source.setPrivateKey(wallet.privateKey);
        source.setMnemonic("");
        source.setSource(W3JLWallet.Source.PRIVATE_KEY);
        new WalletInteract(null).importWalletFromSource(source, "Wallet 1", true, true, null);
        AppPreferences.Companion.init(RuntimeEnvironment.getApplication()).setActiveWallet(wallet.address);
        return wallet;
    }

    /** Starts the app at its splash and follows it to the screen it opens (home). */
    public static <T extends Activity> T open(Class<T> expected) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        return next(expected);
    }

    /** Runs the main looper until the condition holds (work on the network threads posts back to it). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached in 15 s");
    }

    /** The device has a back camera and the app may use it. */
    public static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** A finger's tap: the screens listen to touches (press, release) rather than clicks. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** A finger's slide from the start of a slider to past its end, which confirms on the screens' sliders. */
    public static void slide(View slider) {
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth() + 100, 10, 0));
    }

    /** The next screen the app started from this one, built and shown as Android would. */
    public static <T extends Activity> T next(Class<T> expected) {
        return nextScreen(expected).get();
    }

    /** As next, with the screen's controller, for a test that saves and makes it again. */
    public static <T extends Activity> ActivityController<T> nextScreen(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Lets the screen work two seconds (home loads again one second after it opens). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The texts on screen under view. */
    public static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The row of a list that shows text. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    public static String account(int index) throws Exception {
        return rpc("eth_accounts", new JsonArray()).getAsJsonArray().get(index).getAsString();
    }

    /** Sends a transaction from an account the chain holds the key of; returns its hash. */
    public static String send(String from, String to, BigInteger value, String data) throws Exception {
        JsonObject tx = new JsonObject();
        tx.addProperty("from", from);
        tx.addProperty("to", to);
        tx.addProperty("value", Numeric.toHexStringWithPrefix(value));
        tx.addProperty("data", data);
        tx.addProperty("gas", "0x30d40");
        JsonArray params = new JsonArray();
        params.add(tx);
        return rpc("eth_sendTransaction", params).getAsString();
    }

    public static JsonElement rpc(String method, JsonArray params) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("jsonrpc", "2.0");
        body.addProperty("id", 1);
        body.addProperty("method", method);
        body.add("params", params);
        Request request = new Request.Builder().url(System.getProperty("app.rpc.url", "http://127.0.0.1:8545"))
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (reply.has("error")) throw new AssertionError(reply.get("error").toString());
            return reply.get("result");
        }
    }

    /** The backend stand-in's answer to path: a GET, or a POST of body when one is given. */
    public static JsonElement backend(String path, JsonObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(System.getProperty("app.backend.url", "http://127.0.0.1:8600/") + path);
        if (body != null) request.post(RequestBody.create(body.toString(), MediaType.get("application/json")));
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string());
        }
    }

    public static String word(String hex) {
        return word(Numeric.toBigInt(hex));
    }

    public static String word(BigInteger value) {
        return Numeric.toHexStringNoPrefixZeroPadded(value, 64);
    }
}
