/*
 * Each test starts from a fresh wallet with 100 coins whose stake was voted and unvoted through
 * MasterNodeRepository. The test records its native balance, then withdraws by sliding the confirm
 * step on WithdrawActivity or on the send screen. assertReturned checks the backend status of the
 * first withdrawal and the fee-sized change in balance. The refusal test expects a toast, an
 * unchanged slider, and at most a fee gone.
 */
package com.alrobex.wallet.ui.tomomaster.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chain.service.MessageSignerBuilder;
import app.chain.service.TransactionCallback;

import com.alrobex.wallet.ui.candidateDetail.ValidatorChain;
import com.alrobex.wallet.ui.home.FromHome;
import com.alrobex.wallet.ui.home.HomeActivity;
import com.alrobex.wallet.ui.sendToken.SendTokenActivity;
import com.alrobex.wallet.ui.sendToken.SendTokenActivityTest;
import com.alrobex.wallet.ui.withdrawalsList.WithdrawalsListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldazo.w3jl.service.MasterNodeRepository;
import com.zoidpay.zoidpaywallet.R;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A stake voted and unvoted by the app's wallet, then withdrawn from the app's start: from the
 * withdrawals list, or by a scanned withdraw link. Runs against the backend stand-in of
 * stubs/backend over the local chain of stubs/chain.
 */
@RunWith(RobolectricTestRunner.class)
public class UnvoteWithdrawTest {

    @Test
    public void aReadyEntryOfTheWithdrawalsListIsWithdrawnAndReadsWithdrawn() throws Exception {
        FromHome wallet = unvotedStake();
        BigInteger before = SendTokenActivityTest.balance(wallet.address);
        HomeActivity home = FromHome.open(HomeActivity.class);
        String ready = home.getString(R.string.ready_to_withdraw);
        RecyclerView rows = home.findViewById(R.id.recyclerView);
        // Scrolls home's list so the card holding the ready-to-withdraw row is bound before it is
        // searched.
        rows.scrollToPosition(4);
        FromHome.waitUntil(() -> FromHome.row(rows, ready) != null);
        FromHome.tap(FromHome.row(rows, ready).findViewById(R.id.txtViewAll));
        ActivityController<WithdrawalsListActivity> listing = FromHome.nextScreen(WithdrawalsListActivity.class);
        ViewGroup entries = listing.get().findViewById(R.id.recyclerView);
        FromHome.waitUntil(() -> FromHome.row(entries, ready) != null);

        FromHome.tap(FromHome.row(entries, ready).findViewById(R.id.containerItem));
        Bundle state = new Bundle(); // the list turns with the entry's sheet open
        listing.saveInstanceState(state).pause().stop().destroy();
        WithdrawalsListActivity list = Robolectric.buildActivity(WithdrawalsListActivity.class, listing.getIntent()).setup(state).get();
        // After idling, the restored sheet is found again by its "withdrawal" tag; requireView
        // throws if the fragment has no view.
        FromHome.idle();
        ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("withdrawal")).requireView().findViewById(R.id.btnWithdraw).performClick();
        WithdrawActivity withdraw = FromHome.next(WithdrawActivity.class);
        slideOnceLoaded(withdraw);

        FromHome.waitUntil(() -> withdraw.findViewById(R.id.containerSignMsgSuccess).getVisibility() == View.VISIBLE);
        assertReturned(wallet, before);
        // A list opened anew with no intent must show the entry with the withdrawed status text.
        ViewGroup reopened = Robolectric.buildActivity(WithdrawalsListActivity.class).setup().get().findViewById(R.id.recyclerView);
        FromHome.waitUntil(() -> FromHome.row(reopened, list.getString(R.string.withdrawed)) != null);
    }

    @Test
    public void aScannedWithdrawLinkSendsTheWithdrawal() throws Exception {
        FromHome wallet = unvotedStake();
        // Element 0 is the wallet's only withdrawal, created by unvotedStake.
        JsonObject entry = withdrawals(wallet).get(0).getAsJsonObject();
        BigInteger before = SendTokenActivityTest.balance(wallet.address);

        SendTokenActivity send = scanWithdrawLink(entry.get("blockNumber").getAsString(), entry.get("index").getAsString());

        FromHome.waitUntil(() -> send.findViewById(R.id.containerSignMsgSuccess).getVisibility() == View.VISIBLE);
        assertEquals("Withdraw " + send.getString(R.string.successfull), ((TextView) send.findViewById(R.id.txtMessageDone)).getText().toString());
        assertReturned(wallet, before);
    }

    @Test
    public void aScannedWithdrawLinkOfAnIndexWithoutStakeShowsTheRefusal() throws Exception {
        FromHome wallet = unvotedStake();
        JsonObject entry = withdrawals(wallet).get(0).getAsJsonObject();
        BigInteger before = SendTokenActivityTest.balance(wallet.address);

        // Index plus one names a slot with no stake, so the backend refuses.
        SendTokenActivity send = scanWithdrawLink(entry.get("blockNumber").getAsString(), String.valueOf(entry.get("index").getAsInt() + 1));

        FromHome.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.VISIBLE, send.findViewById(R.id.slideToAct).getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.containerSignMsgSuccess).getVisibility());
        BigInteger fee = before.subtract(SendTokenActivityTest.balance(wallet.address));
        // Zero is allowed here, unlike in assertReturned, because a refused withdrawal may leave
        // the balance untouched.
        assertTrue(fee.toString(), fee.signum() >= 0 && fee.compareTo(FromHome.COIN.divide(BigInteger.valueOf(100))) < 0);
    }

    /** A new wallet of the app that voted the stake for a candidate and unvoted all of it. */
    private static FromHome unvotedStake() throws Exception {
        FromHome wallet = FromHome.walletWith(100, 0);
        MasterNodeRepository repository = new MessageSignerBuilder().buildRepository();
        // Any send error fails the test through AssertionError; the transaction id is ignored.
        TransactionCallback sent = new TransactionCallback() {
            @Override public void onSuccess(String txId) { }
            @Override public void onError(Exception e) { throw new AssertionError(e); }
        };
        // 20 × 10^9 wei gas price and a 300000 gas limit, used for both calls.
        BigInteger gasPrice = BigInteger.valueOf(20000000000L);
        repository.sendTokenFrom(wallet.privateKey, ValidatorChain.BASALT, ValidatorChain.STAKE, gasPrice, BigInteger.valueOf(300000), sent);
        repository.sendToken(wallet.privateKey, ValidatorChain.BASALT, ValidatorChain.STAKE, gasPrice, BigInteger.valueOf(300000), sent);
        return wallet;
    }

    /** Home's send screen handed a scanned withdraw link of 10 coins for block and index, slid to confirm. */
    private static SendTokenActivity scanWithdrawLink(String block, String index) throws Exception {
        SendTokenActivity send = SendTokenActivityTest.openSend();
        // The submitURL appends api/submit to the app.backend.url property directly, so that
        // property must end with a slash.
        SendTokenActivityTest.scan(send, "alrobex:withdraw?block=" + block + "&index=" + index
                + "&amount=10&submitURL=" + System.getProperty("app.backend.url") + "api/submit");
        slideOnceLoaded(send);
        return send;
    }

    /** Slides the confirm step's slider once its balance has loaded (no access gate is set). */
    private static void slideOnceLoaded(Activity screen) throws Exception {
        String loading = screen.getString(R.string.loading);
        // String.matches needs a whole match, so "|" + loading matches only an empty message or
        // the loading text itself; polling stops once the balance replaces it.
        FromHome.waitUntil(() -> screen.findViewById(R.id.txtMessage) != null
                && !((TextView) screen.findViewById(R.id.txtMessage)).getText().toString().matches("|" + loading));
        FromHome.slide(screen.findViewById(R.id.slideToAct));
        FromHome.idle();
    }

    /** The backend lists the withdrawal as done, and the stake is back less a fee (under 0.01 coin). */
    private static void assertReturned(FromHome wallet, BigInteger before) throws Exception {
        assertEquals("withdrawn", withdrawals(wallet).get(0).getAsJsonObject().get("status").getAsString());
        // The fee is before + STAKE − after: if the stake came back less 0.0004 coin of gas, the
        // fee is 0.0004 coin and passes.
        BigInteger fee = before.add(ValidatorChain.STAKE).subtract(SendTokenActivityTest.balance(wallet.address));
        assertTrue(fee.toString(), fee.signum() > 0 && fee.compareTo(FromHome.COIN.divide(BigInteger.valueOf(100))) < 0);
    }

    private static JsonArray withdrawals(FromHome wallet) throws Exception {
        // The backend's withdrawals for the wallet's address, read as a JSON array.
        return FromHome.backend("api/withdrawals/" + wallet.address, null).getAsJsonArray();
    }
}
