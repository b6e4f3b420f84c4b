/*
 * Each test funds a fresh wallet on the local chain through FromHome, starts the app from splash
 * to HomeActivity and polls the main looper with waitUntil until the expected texts appear in
 * home's list. The network test follows the restart that a network choice causes, from splash back
 * to home. The backend test points the app at a closed port through the app.backend.url property
 * and restores the old value afterwards. find is a depth-first search used to reach views inside a
 * dialog's window.
 */
package com.alrobex.wallet.ui.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alrobex.wallet.ui.dAppBrowser.DAppBrowserActivity;
import com.alrobex.wallet.ui.splash.SplashActivity;
import com.zoidpay.zoidpaywallet.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home as the app opens it, over a wallet funded on the local chain (stubs/chain, stubs/backend). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void showsTheBalanceTheTokenAndTheTransaction() throws Exception {
        // Five whole coins and seven whole ZPAY tokens; FromHome scales both by ten to the
        // eighteenth, so home is expected to show them as "5" and "7".
        FromHome.walletWith(5, 7);
        RecyclerView list = FromHome.open(HomeActivity.class).findViewById(R.id.recyclerView);

        FromHome.waitUntil(() -> FromHome.shown(list).containsAll(asList("ZPAY", "7", "TOMO", "5")));
        // shown only collects text views that exist and are shown, so the list is scrolled to
        // position 5 to bring the transaction rows into view before looking for them.
        list.scrollToPosition(5);
        FromHome.waitUntil(() -> FromHome.shown(list).containsAll(asList("Received TOMO", "+5 TOMO", "Received ZPAY", "+7 ZPAY")));
    }

    @Test
    public void switchingTheNetworkReloadsHomeOnIt() throws Exception {
        FromHome.walletWith(5, 0);
        HomeActivity home = FromHome.open(HomeActivity.class);
        FromHome.tap(home.findViewById(R.id.layoutNetwork));
        Dialog picker = ShadowDialog.getLatestDialog();
        // find walks the dialog's decor view depth first and returns the first RecyclerView in it,
        // here the list of networks.
        RecyclerView choices = find(picker.getWindow().getDecorView(), RecyclerView.class);
        // Position 1 is the second choice; picking it makes the app start splash again, which the
        // next lines follow.
        choices.findViewHolderForAdapterPosition(1).itemView.performClick(); // "Ethereum"

        FromHome.next(SplashActivity.class);
        // The idle lets splash post its start of home before next reads the started intent.
        FromHome.idle();
        RecyclerView list = FromHome.next(HomeActivity.class).findViewById(R.id.recyclerView);
        FromHome.waitUntil(() -> FromHome.shown(list).containsAll(asList("ETH", "5")));
    }

    @Test
    public void aFailedBackendLeavesTheTokensShownBefore() throws Exception {
        FromHome.walletWith(0, 3);
        RecyclerView before = FromHome.open(HomeActivity.class).findViewById(R.id.recyclerView);
        FromHome.waitUntil(() -> FromHome.shown(before).containsAll(asList("ZPAY", "3")));
        // The wait above only proves the tokens are on screen; settle keeps the looper running for
        // two more seconds so home can store them.
        FromHome.settle(); // home's first pass stores the wallet's tokens
        String backend = System.getProperty("app.backend.url");
        System.setProperty("app.backend.url", "http://127.0.0.1:9/"); // nothing listens there
        try {
            // A second start from splash, now with the backend unreachable; the tokens must still
            // be shown from what the first pass stored.
            RecyclerView list = FromHome.open(HomeActivity.class).findViewById(R.id.recyclerView);
            FromHome.settle();
            assertTrue(FromHome.shown(list).containsAll(asList("ZPAY", "3")));
        } finally {
            // Restoring in finally puts the URL back for later tests even when the assertion
            // fails.
            System.setProperty("app.backend.url", backend);
        }
    }

    @Test
    public void theDAppsRowOpensADAppAndTheBrowser() throws Exception {
        FromHome.walletWith(0, 0);
        HomeActivity home = FromHome.open(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The browser row shows its label in upper case, so the expected text is the string
        // resource upper-cased.
        String browser = home.getString(R.string.dapp_browser).toUpperCase();
        // Position 6 brings the dApps row into view so its entries are laid out and can be found.
        list.scrollToPosition(6);
        FromHome.waitUntil(() -> FromHome.shown(list).containsAll(asList("Swap", "Explorer", browser)));
        ViewGroup apps = list.findViewById(R.id.containerApplication);

        // row returns the first child of the container whose shown texts include the label.
        FromHome.tap(FromHome.row(apps, "Swap").findViewById(R.id.layoutDAppItem));
        // The tap starts DAppBrowserActivity, and the test expects its ARGS_DATA extra to carry
        // the dApp's address.
        assertTrue(FromHome.next(DAppBrowserActivity.class).getIntent().getStringExtra("ARGS_DATA").contains("https://swap.example/"));
        FromHome.tap(FromHome.row(apps, browser).findViewById(R.id.layoutDAppItem));
        FromHome.next(DAppBrowserActivity.class);
    }

    /**
     * Returns the view itself when it has the type, otherwise the first match among its children
     * in order, or null when there is none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
