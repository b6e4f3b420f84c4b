/*
 * Checks the transaction list against a wallet that received 21 native transfers. Home's card
 * leads to a list whose first page holds 20, newest first. A scroll to the end loads the 21st, and
 * tapping the top row opens its details with success status. A second test opens the list through
 * the navigator with a ZPAY token filter and expects the single ZPAY transfer.
 */
package com.alrobex.wallet.ui.transactionList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.navigation.TransactionListNavigator;

import com.alrobex.wallet.model.pojo.transaction.TransactionModel;
import com.alrobex.wallet.ui.home.FromHome;
import com.alrobex.wallet.ui.home.HomeActivity;
import com.alrobex.wallet.ui.transactionView.TransactionViewActivity;
import com.jaychang.srv.SimpleRecyclerView;
import com.zoidpay.zoidpaywallet.R;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The transactions of a wallet that received transfers on the local chain. */
@RunWith(RobolectricTestRunner.class)
public class TransactionListActivityTest {
    @Test
    public void listsNewestFirstLoadsTheNextPageAndOpensTheOneTapped() throws Exception {
        FromHome wallet = FromHome.walletWith(1, 0); // the first transfer
        String newest = "";
        // Sends 2 through 21 coins from account 0, so newest holds the hash of the 21-coin
        // transfer.
        for (int i = 2; i <= 21; i++) {
            newest = FromHome.send(FromHome.account(0), wallet.address, FromHome.COIN.multiply(BigInteger.valueOf(i)), "0x");
        }
        RecyclerView home = FromHome.open(HomeActivity.class).findViewById(R.id.recyclerView);
        // Scrolls home so the transactions card is bound before its text and link are searched.
        home.scrollToPosition(5);
        FromHome.waitUntil(() -> FromHome.shown(home).contains("+21 TOMO"));
        FromHome.tap(last(home, R.id.txtViewAll));
        TransactionListActivity screen = FromHome.next(TransactionListActivity.class);
        SimpleRecyclerView list = screen.findViewById(R.id.recyclerView);
        // The first page holds 20 of the 21 transfers.
        FromHome.waitUntil(() -> list.getItemCount() == 20);
        assertEquals(newest, hash(list, 0));

        // Reaching row 19 loads the next page, whose single entry is the oldest, the first 1-coin
        // transfer.
        list.scrollToPosition(19);
        FromHome.waitUntil(() -> list.getItemCount() == 21);
        assertEquals("1", ((TransactionModel) list.getCell(20).getItem()).getAmount());

        list.scrollToPosition(0);
        FromHome.idle();
        FromHome.tap(list.getChildAt(0).findViewById(R.id.img1));
        TransactionViewActivity detail = FromHome.next(TransactionViewActivity.class);
        FromHome.waitUntil(() -> FromHome.shown(detail.findViewById(R.id.jView)).contains("21 TOMO"));
        assertTrue(FromHome.shown(detail.getWindow().getDecorView()).contains(newest));
        assertEquals(detail.getString(R.string.success), ((TextView) detail.findViewById(R.id.txtStatus)).getText().toString());
    }

    @Test
    public void theTokenFilterKeepsTheTokensTransfers() throws Exception {
        FromHome.walletWith(2, 3);
        HomeActivity home = FromHome.open(HomeActivity.class);
        TransactionFilter filter = new TransactionFilter();
        filter.setType(1);
        filter.setKey(FromHome.ZPAY);
        filter.setLabel("ZPAY");
        new TransactionListNavigator().openTransactionList(home, filter);
        SimpleRecyclerView list = FromHome.next(TransactionListActivity.class).findViewById(R.id.recyclerView);

        FromHome.waitUntil(() -> list.getItemCount() > 0);
        // settle lets any further rows arrive, so the count of 1 is not read too early.
        FromHome.settle();
        assertEquals(1, list.getItemCount());
        assertEquals("ZPAY", ((TransactionModel) list.getCell(0).getItem()).getSymbol());
    }

    private static String hash(SimpleRecyclerView list, int row) {
        return ((TransactionModel) list.getCell(row).getItem()).getHash();
    }

    /**
     * Returns the match in the last direct child that has one, or null when none has it.
     */
    private static View last(ViewGroup root, int id) {
        View found = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i).findViewById(id);
            if (view != null) found = view;
        }
        return found;
    }

}
