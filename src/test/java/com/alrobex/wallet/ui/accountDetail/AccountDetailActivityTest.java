/*
 * Opens the detail screen of the second of two imported wallets while the first is active, checks
 * its address, title and backup and security sections, and checks that switching makes it active
 * and returns to home.
 */
package com.alrobex.wallet.ui.accountDetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import app.wallet.interact.WalletInteract;
import app.wallet.util.AppPreferences;

import com.alrobex.wallet.ui.home.HomeActivity;
import com.weldazo.w3jl.entity.W3JLWallet;
import com.zoidpay.zoidpaywallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailActivityTest {
    private static final String FIRST = "0x2c7536E3605D9C16a7a3D7b1898e529396a65c23";
    private static final String SECOND = "0x7E5F4552091A69125d5DfCb7b8C2659029395Bdf";

    @Test
    public void showsTheWalletAndSwitchesToIt() {
        importKey(FIRST, "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318", "Main");
        importKey(SECOND, "0000000000000000000000000000000000000000000000000000000000000001", "Savings");
        // FIRST is made active so that the switch below has a visible effect.
        AppPreferences.Companion.init(RuntimeEnvironment.getApplication()).setActiveWallet(FIRST);

        // The screen picks its wallet from the address extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountDetailActivity.class)
                .putExtra("address", SECOND);
        AccountDetailActivity activity = Robolectric.buildActivity(AccountDetailActivity.class, intent).setup().get();

        assertEquals(SECOND, ((TextView) activity.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals("Savings", activity.getTitle().toString());
        // Not backed up yet: the backup prompt shows and the key section stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerBackup).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.containerSecurity).getVisibility());

        activity.findViewById(R.id.btnSwitchToWallet).performClick();
        // Compared lower-cased, since stored and given addresses may differ in checksum casing.
        assertEquals(SECOND.toLowerCase(), AppPreferences.Companion.init(activity).getActiveWallet().toLowerCase());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Imports a key as a wallet with an empty phrase through a WalletInteract that is not kept;
     * only what it stores reaches the screen.
     */
    private static void importKey(String address, String key, String name) {
        W3JLWallet source = new W3JLWallet();
        source.setAddress(address);
        source.setPrivateKey(key);
        source.setMnemonic("");
        source.setSource(W3JLWallet.Source.PRIVATE_KEY);
        new WalletInteract(null).importWalletFromSource(source, name, false, true, null);
    }
}
