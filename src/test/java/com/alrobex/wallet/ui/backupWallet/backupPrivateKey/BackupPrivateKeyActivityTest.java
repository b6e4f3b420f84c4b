/*
 * Imports two wallets from private keys and makes the first one active. It then opens the backup
 * screen for the second through the navigator and checks that the shown key is the second
 * wallet's. A splash activity that is built but never created serves as the launch context and the
 * preferences context. AppStart.next picks up the screen started from it.
 */
package com.alrobex.wallet.ui.backupWallet.backupPrivateKey;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alrobex.wallet.ui.splash.AppStart;
import com.alrobex.wallet.ui.splash.SplashActivity;
import com.weldazo.w3jl.entity.W3JLWallet;
import com.zoidpay.zoidpaywallet.R;

import app.navigation.BackupPrivateKeyNavigator;
import app.wallet.interact.WalletInteract;
import app.wallet.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupPrivateKeyActivityTest {
    private static final String FIRST = "0x2c7536E3605D9C16a7a3D7b1898e529396a65c23";
    private static final String SECOND = "0x7E5F4552091A69125d5DfCb7b8C2659029395Bdf";
    private static final String SECOND_KEY = "0000000000000000000000000000000000000000000000000000000000000001";

    @Test
    public void showsTheKeyOfTheWalletAskedForNotOfTheActiveOne() {
        importKey(FIRST, "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318");
        importKey(SECOND, SECOND_KEY);
        // Only built, not set up: the activity is just a Context to start from and to write
        // preferences through.
        SplashActivity from = Robolectric.buildActivity(SplashActivity.class).get();
        AppPreferences.Companion.init(from).setActiveWallet(FIRST);

        BackupPrivateKeyNavigator.launcher.openBackupPrivateKey(from, SECOND);
        BackupPrivateKeyActivity screen = AppStart.next(BackupPrivateKeyActivity.class);
        String shown = ((TextView) screen.findViewById(R.id.txtPrivateKey)).getText().toString();
        // The key is shown split by spaces. Removing them must give exactly the hex string, with
        // no prefix.
        assertEquals(SECOND_KEY, shown.replace(" ", ""));
    }

    /**
     * Builds a private-key source with an empty mnemonic. It passes the address again as the
     * second argument of importWalletFromSource, with no callback.
     */
    private static void importKey(String address, String key) {
        W3JLWallet source = new W3JLWallet();
        source.setAddress(address);
        source.setPrivateKey(key);
        source.setMnemonic("");
        source.setSource(W3JLWallet.Source.PRIVATE_KEY);
        new WalletInteract(null).importWalletFromSource(source, address, false, true, null);
    }
}
