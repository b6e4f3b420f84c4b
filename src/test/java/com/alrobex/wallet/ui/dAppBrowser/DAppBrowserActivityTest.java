/*
 * Drives the dApp browser the way a page would. ask calls a named method of the Web3View's
 * JavaScript bridge by reflection, signOnScreen slides the sign screen and passes any access gate,
 * and answer polls the last evaluated JavaScript for the reply to a request id. Before each test,
 * setUp imports a wallet from the chain's phrase and opens the browser on URL for network 88 in
 * full mode. Signatures are checked by recovering the signer's address and comparing it with the
 * wallet's lowercase address. Other tests cover a transaction sent to the local chain, history and
 * bookmarks, the history menu, typed addresses and order text.
 */
package com.alrobex.wallet.ui.dAppBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import app.chain.service.EthereumClient;
import app.chain.service.MessageSignerBuilder;
import app.data.saved.SavedItem;
import app.data.saved.SavedItemStore;
import app.navigation.DAppBrowserRouter;
import app.network.NetworkConfig;
import app.wallet.interact.WalletInteract;

import com.alrobex.wallet.ui.dAppBrowser.signmessage.BrowserHeaderFragment;
import com.alrobex.wallet.ui.webSavedItem.WebSavedItemActivity;
import com.alrobex.wallet.ui.home.FromHome;
import com.skydoves.powermenu.PowerMenu;
import com.weldazo.w3jl.entity.W3JLWallet;
import com.zoidpay.zoidpaywallet.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.crypto.StructuredDataEncoder;
import org.web3j.utils.Numeric;

import trust.web3.Web3View;

/** The dApp browser as a page drives it: requests through the Web3View's JavaScript interface. */
@RunWith(RobolectricTestRunner.class)
public class DAppBrowserActivityTest {
    /** The phrase of the accounts that the local chain (stubs/chain) funds. */
    private static final String PHRASE = "myth like bonus scare over problem client lizard pioneer submit female collect";
    /**
     * Loaded in setUp, and expected as the first history entry.
     */
    private static final String URL = "https://dapp.example/";
    /**
     * A one-field Mail message whose domain chain id is 88, matching the networkId in setUp's
     * intent. Its digest is recomputed below with web3j's encoder.
     */
    private static final String TYPED_DATA = "{\"types\":{\"EIP712Domain\":[{\"name\":\"name\",\"type\":\"string\"},"
            + "{\"name\":\"chainId\",\"type\":\"uint256\"}],\"Mail\":[{\"name\":\"contents\",\"type\":\"string\"}]},"
            + "\"primaryType\":\"Mail\",\"domain\":{\"name\":\"Dapp\",\"chainId\":88},\"message\":{\"contents\":\"Hello\"}}";

    private Activity activity;
    private Web3View web3View;
    /**
     * Stored lowercase so it compares with "0x" plus the lowercase hex from Keys.getAddress.
     */
    private String address;

    @Before
    public void setUp() throws Exception {
        // Derives the wallet from the phrase with a null password, blocking until it is built.
        W3JLWallet source = new MessageSignerBuilder().buildSigner().createWalletFromMnemonic(PHRASE, null).blockingGet();
        address = source.getAddress().toLowerCase();
        new WalletInteract(null).importWalletFromSource(source, "Wallet 1", false, true, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DAppBrowserActivity.class)
                .putExtra(DAppBrowserRouter.getDataKey(), "{\"url\":\"" + URL + "\",\"networkId\":\"88\",\"type\":\"full\"}");
        activity = Robolectric.buildActivity(DAppBrowserActivity.class, intent).setup().get();
        web3View = activity.findViewById(R.id.web3View);
    }

    @Test
    public void personalSignIsAnsweredWithTheWalletsSignature() throws Exception {
        // Request id 7 is what answer matches the reply against.
        ask("signPersonalMessage", 7, "0x68656c6c6f");
        signOnScreen();

        // Recovers the public key from the 65-byte signature over the prefixed personal message of
        // those bytes.
        BigInteger key = Sign.signedPrefixedMessageToKey("hello".getBytes(StandardCharsets.UTF_8), signature(answer(7)));
        assertEquals(address, "0x" + Keys.getAddress(key));
    }

    @Test
    public void aTrustedSiteGetsPersonalMessagesSignedAsPersonalMessages() throws Exception {
        // Request 10 is signed by hand with auto-confirm switched on, so request 11 gets no slide
        // and is signed through auto-confirm alone.
        ask("signPersonalMessage", 10, "0x68656c6c6f");
        ((Switch) signFragment().requireView().findViewById(R.id.switcherAutoConfirm)).setChecked(true);
        signOnScreen();
        // Waits for the first reply, so request 11 is asked only after 10 is done.
        answer(10);

        ask("signPersonalMessage", 11, "0x776f726c64");
        BigInteger key = Sign.signedPrefixedMessageToKey("world".getBytes(StandardCharsets.UTF_8), signature(answer(11)));
        assertEquals(address, "0x" + Keys.getAddress(key));
    }

    @Test
    public void typedDataIsAnsweredWithTheEip712Signature() throws Exception {
        ask("signTypedMessage", 8, TYPED_DATA);
        signOnScreen();

        // The EIP-712 digest is recovered against as it is, with no personal-message prefix added.
        byte[] hash = new StructuredDataEncoder(TYPED_DATA).hashStructuredData();
        assertEquals(address, "0x" + Keys.getAddress(Sign.signedMessageHashToKey(hash, signature(answer(8)))));
    }

    @Test
    public void sendTransactionIsSignedSentAndAnsweredWithItsHash() throws Exception {
        // the local chain of stubs/chain (a chain already listening on its port answers as well)
        new ProcessBuilder("bash", "stubs/chain/start.sh").directory(new File(".")).inheritIO().start().waitFor();
        // A fresh random recipient starts with no balance, so afterwards it holds exactly the
        // value sent.
        String to = "0x" + Keys.getAddress(Keys.createEcKeyPair());
        ask("signTransaction", 12, "{\"from\":\"" + address + "\",\"to\":\"" + to + "\",\"value\":\"0xde0b6b3a7640000\"}");
        View screen = signFragment().requireView();
        // Up to 100 rounds of 50 ms, waiting until both the fee and the message text are filled
        // before sliding.
        for (int i = 0; i < 100 && (text(screen, R.id.txtFee).isEmpty() || text(screen, R.id.txtMessage).isEmpty()); i++) {
            Thread.sleep(50); // gas estimate and balance come from the chain
            shadowOf(Looper.getMainLooper()).idle();
        }
        signOnScreen();

        String hash = answer(12);
        EthereumClient client = new MessageSignerBuilder().setNetwork(NetworkConfig.accessor.getProvider()).buildClient();
        // 66 characters is "0x" plus the 64 hex digits of a 32-byte hash.
        assertEquals(66, hash.length());
        // The recipient's balance equals the amount in the request, which shows the transaction
        // reached the chain.
        assertEquals(new BigInteger("1000000000000000000"), client.getAccountBalance(to, null).blockingGet());
    }

    @Test
    public void visitedPagesGoToHistoryAndTheStarToBookmarks() {
        // A received title is what records the page in history.
        shadowOf(web3View).getWebChromeClient().onReceivedTitle(web3View, "Example");
        SavedItemStore store = new SavedItemStore(activity);
        assertEquals(URL, store.getHistory().get(0).getUrl());
        assertTrue(store.getBookmarks().isEmpty());

        tap(activity.findViewById(R.id.btnBrowserBookmark));
        assertEquals(URL, store.getBookmarks().get(0).getUrl());
        // Bookmarking does not add a second history entry.
        assertEquals(1, store.getHistory().size());
    }

    @Test
    public void theHistoryMenuOpensTheSavedPagesAndTheChosenOneLoads() throws Exception {
        tap(activity.findViewById(R.id.btnBrowserMenu));
        Fragment header = ((DAppBrowserActivity) activity).getSupportFragmentManager().findFragmentById(R.id.containerHeader);
        // The menu's header view, which holds the history button, is reached through the private
        // powerMenu field.
        Field menu = BrowserHeaderFragment.class.getDeclaredField("powerMenu");
        menu.setAccessible(true);
        ((PowerMenu) menu.get(header)).getHeaderView().findViewById(R.id.btnBrowserMenuListHistory).performClick();

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebSavedItemActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The history button passes type 2. A missing extra reads as 0 and fails.
        assertEquals(2, opened.intent.getIntExtra("type", 0));
        SavedItem chosen = new SavedItem();
        chosen.setUrl("https://other.example/");
        // Returning a chosen item makes the browser load its URL.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("item", chosen));
        assertEquals("https://other.example/", shadowOf(web3View).getLastLoadedUrl());
    }

    @Test
    public void aTypedAddressLoadsOverHttpsWithWww() {
        EditText urlBar = activity.findViewById(R.id.edtUrl);
        urlBar.setText("example.com");
        urlBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://www.example.com", shadowOf(web3View).getLastLoadedUrl());
    }

    @Test
    public void cancelOrderShowsThePairAmountAndPrice() throws Exception {
        String order = "{\"action\":\"CANCEL\",\"pair\":\"ALX/USDT\",\"amount\":2.0,\"price\":0.5,\"side\":\"SELL\"}";
        // The order JSON is Base64 encoded without line breaks, prefixed, then sent below as hex
        // bytes.
        String text = "TOMOX_ORDER:" + Base64.encodeToString(order.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        ask("signMessage", 9, Numeric.toHexString(text.getBytes(StandardCharsets.UTF_8)));

        View screen = signFragment().requireView();
        // The amount shows the pair's first token. The price is quote per base, so ALX/USDT gives
        // 0.5 USDT/ALX.
        assertEquals("2.0 ALX", ((TextView) screen.findViewById(R.id.txtOrderAmount)).getText().toString());
        assertEquals("0.5 USDT/ALX", ((TextView) screen.findViewById(R.id.txtOrderPrice)).getText().toString());
    }

    /**
     * Looks up the bridge registered under BRIDGE_NAME and calls its (long, String) method by
     * name. It then idles the main looper so the posted sign screen appears.
     */
    private void ask(String request, long id, String data) throws Exception {
        Object bridge = shadowOf(web3View).getJavascriptInterface(Web3View.BRIDGE_NAME);
        Method method = bridge.getClass().getMethod(request, long.class, String.class);
        method.setAccessible(true);
        method.invoke(bridge, id, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment signFragment() {
        Fragment fragment = ((DAppBrowserActivity) activity).getSupportFragmentManager().findFragmentById(R.id.signFragmentFrameLayout);
        // Fails clearly when no sign screen was opened for the request.
        assertNotNull(fragment);
        return fragment;
    }

    /** Slides the sign screen's slider to the end and passes the access gate when it opens. */
    private void signOnScreen() {
        FromHome.slide(signFragment().requireView().findViewById(R.id.slideToAct));
        // If sliding started an activity for result, it is answered with RESULT_OK and no data.
        // Otherwise nothing is done.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult gate = shadow.getNextStartedActivityForResult();
        if (gate != null) {
            shadow.receiveResult(gate.intent, Activity.RESULT_OK, null);
        }
    }

    /** Waits for the answer of request id that the Web3View posts back to the page. */
    private String answer(long id) throws Exception {
        // Matches only a reply of the form answer(id, "0x" hex, null), so a reply carrying an
        // error never matches.
        Pattern pattern = Pattern.compile("answer\\(" + id + ", \"(0x[0-9a-f]+)\", null\\)");
        // Up to 200 rounds, each sleeping 40 ms and advancing the main looper 100 ms. Only the
        // latest evaluated script is inspected in each round.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(40); // the auto-sign countdown runs on a timer thread
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            String script = shadowOf(web3View).getLastEvaluatedJavascript();
            Matcher matcher = pattern.matcher(script == null ? "" : script);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        throw new AssertionError("no answer to request " + id + ": " + shadowOf(web3View).getLastEvaluatedJavascript());
    }

    /**
     * Splits a 65-byte signature into r (bytes 0 to 31), s (bytes 32 to 63) and v (byte 64). A
     * shorter input throws.
     */
    private static Sign.SignatureData signature(String hex) {
        byte[] bytes = Numeric.hexStringToByteArray(hex);
        return new Sign.SignatureData(bytes[64], Arrays.copyOfRange(bytes, 0, 32), Arrays.copyOfRange(bytes, 32, 64));
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Besides tapping, this checks the tap did not close the browser.
     */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(activity.isFinishing());
    }
}
