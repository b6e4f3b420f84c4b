/*
 * Drives the send screen end to end against the local chain. sendScreen opens home, taps its send
 * button and takes the started SendTokenActivity. scan then hands decoded text straight to the
 * screen's QRCodeReaderView listener, and the tests read the results back over JSON-RPC. Each step
 * polls with FromHome.waitUntil, because the screen fills its views from background work. Two
 * tests rebuild a screen from a saved Bundle to see what a configuration change keeps.
 */
package com.alrobex.wallet.ui.sendToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrobex.wallet.ui.home.FromHome;
import com.alrobex.wallet.ui.home.HomeActivity;
import com.alrobex.wallet.ui.transactionExecute.TransactionExecuteActivity;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zoidpay.zoidpaywallet.R;

import java.lang.reflect.Field;
import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.web3j.crypto.Keys;
import org.web3j.utils.Numeric;

/** Sending from home's send button, the recipient scanned as the camera would read it. */
@RunWith(RobolectricTestRunner.class)
public class SendTokenActivityTest {
    @Test
    public void aScannedPaymentLinkIsSentAndBothBalancesChange() throws Exception {
        FromHome wallet = FromHome.walletWith(5, 0);
        // A newly generated key pair gives a recipient with no prior balance, so its balance
        // afterwards is exactly what was sent.
        String to = "0x" + Keys.getAddress(Keys.createEcKeyPair());
        SendTokenActivity send = openSend();

        // The link carries both recipient and amount=1.5, and the screen reaches the amount step
        // with the field prefilled, as asserted below.
        scan(send, "alrobex:" + to + "?amount=1.5");
        // Waiting on the balance text as well makes sure the balance has loaded before Continue is
        // pressed.
        FromHome.waitUntil(() -> send.findViewById(R.id.edtAmount) != null && text(send, R.id.txtBalance).contains("5"));
        assertEquals("1.5", ((EditText) send.findViewById(R.id.edtAmount)).getText().toString());
        send.findViewById(R.id.btnContinue).performClick();

        ActivityController<TransactionExecuteActivity> executing = FromHome.nextScreen(TransactionExecuteActivity.class);
        TransactionExecuteActivity execute = executing.get();
        FromHome.waitUntil(() -> text(execute, R.id.txtTransactionStatus).equals(execute.getString(R.string.completed)));
        Bundle state = new Bundle(); // the screen comes back from its saved state, as after a turn
        // Rebuilding the finished screen from its Bundle with the same intent must not send again:
        // after settling, the recipient still holds exactly 1.5 coin, not 3.
        executing.saveInstanceState(state).pause().stop().destroy();
        Robolectric.buildActivity(TransactionExecuteActivity.class, executing.getIntent()).create(state);
        FromHome.settle();
        // 1.5 coin in 18-decimal base units is 1.5 × 10^18 = 1500000000000000000.
        assertEquals(new BigInteger("1500000000000000000"), balance(to));
        // Strictly below 5 − 1.5 = 3.5 coin, because the gas fee also comes off the sender.
        assertEquals(-1, balance(wallet.address).compareTo(new BigInteger("3500000000000000000")));
    }

    @Test
    public void aTokenChosenForAScannedAddressIsSent() throws Exception {
        FromHome.walletWith(1, 5);
        String to = "0x" + Keys.getAddress(Keys.createEcKeyPair());
        SendTokenActivity send = openSend();

        // A bare address with no scheme or amount leads to the token choice list instead of the
        // amount step.
        scan(send, to);
        FromHome.waitUntil(() -> send.findViewById(R.id.recyclerToken) != null
                && FromHome.row(send.findViewById(R.id.recyclerToken), "ZPAY") != null);
        FromHome.tap(FromHome.row(send.findViewById(R.id.recyclerToken), "ZPAY").findViewById(R.id.container));
        FromHome.waitUntil(() -> text(send, R.id.txtBalance).contains("5 ZPAY"));
        ((EditText) send.findViewById(R.id.edtAmount)).setText("2");
        send.findViewById(R.id.btnContinue).performClick();

        TransactionExecuteActivity execute = FromHome.next(TransactionExecuteActivity.class);
        FromHome.waitUntil(() -> text(execute, R.id.txtTransactionStatus).equals(execute.getString(R.string.completed)));
        // Reads the recipient's token balance with eth_call on the ZPAY contract at the latest
        // block; the call data is the fixed selector followed by the address as FromHome.word
        // renders it.
        JsonArray call = new JsonArray();
        JsonObject balanceOf = new JsonObject();
        balanceOf.addProperty("to", FromHome.ZPAY);
        balanceOf.addProperty("data", "0x70a08231" + FromHome.word(to));
        call.add(balanceOf);
        call.add("latest");
        assertEquals(FromHome.COIN.multiply(BigInteger.valueOf(2)), Numeric.toBigInt(FromHome.rpc("eth_call", call).getAsString()));
    }

    @Test
    public void anAmountAboveTheBalanceIsRefused() throws Exception {
        FromHome.walletWith(5, 0);
        SendTokenActivity send = openSend();

        scan(send, "alrobex:0x" + Keys.getAddress(Keys.createEcKeyPair()) + "?amount=50");
        FromHome.waitUntil(() -> text(send, R.id.txtBalance).contains("5"));
        send.findViewById(R.id.btnContinue).performClick();

        // The refusal appears in txtError, and no further screen start is recorded.
        assertEquals(send.getString(R.string.insufficient_amount), text(send, R.id.txtError));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aTurnDuringTheAmountStepStartsTheScanAgain() throws Exception {
        FromHome.walletWith(5, 0);
        ActivityController<SendTokenActivity> sending = sendScreen();
        scan(sending.get(), "alrobex:0x" + Keys.getAddress(Keys.createEcKeyPair()) + "?amount=1.5");
        FromHome.waitUntil(() -> sending.get().findViewById(R.id.edtAmount) != null);

        Bundle state = new Bundle();
        sending.saveInstanceState(state).pause().stop().destroy();
        SendTokenActivity again = Robolectric.buildActivity(SendTokenActivity.class, sending.getIntent()).setup(state).get();

        // The reader view comes back after recreation, so the amount step is not restored and the
        // flow starts again at the scan.
        FromHome.waitUntil(() -> find(again.getWindow().getDecorView()) != null);
    }

    /** Home's send button, once home has loaded and stored the wallet's tokens. */
    public static SendTokenActivity openSend() throws InterruptedException {
        return sendScreen().get();
    }

    private static ActivityController<SendTokenActivity> sendScreen() throws InterruptedException {
        // Camera permission is granted first, since the send screen opens on the scanner.
        FromHome.grantCamera();
        HomeActivity home = FromHome.open(HomeActivity.class);
        FromHome.settle();
        home.findViewById(R.id.fabSend).performClick();
        return FromHome.nextScreen(SendTokenActivity.class);
    }

    /** Hands the scanner's reader the text, as the camera does once it decodes a code. */
    public static void scan(SendTokenActivity send, String text) throws Exception {
        FromHome.waitUntil(() -> find(send.getWindow().getDecorView()) != null);
        QRCodeReaderView reader = find(send.getWindow().getDecorView());
        // The listener sits in a field of the library's view, so it is found by type through
        // reflection; every field of that type is invoked.
        for (Field field : QRCodeReaderView.class.getDeclaredFields()) {
            if (field.getType() == QRCodeReaderView.OnQRCodeReadListener.class) {
                field.setAccessible(true);
                ((QRCodeReaderView.OnQRCodeReadListener) field.get(reader)).onQRCodeRead(text, new PointF[0]);
            }
        }
        FromHome.idle();
    }

    /**
     * Returns an empty string while the view is absent, so conditions can poll before layout.
     */
    static String text(android.app.Activity screen, int id) {
        View view = screen.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    public static BigInteger balance(String address) throws Exception {
        JsonArray params = new JsonArray();
        params.add(address);
        params.add("latest");
        return Numeric.toBigInt(FromHome.rpc("eth_getBalance", params).getAsString());
    }

    /**
     * Depth-first search returning the first QRCodeReaderView in child order, or null; non-group
     * views skip the loop at once.
     */
    private static QRCodeReaderView find(View view) {
        if (view instanceof QRCodeReaderView) return (QRCodeReaderView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            QRCodeReaderView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
