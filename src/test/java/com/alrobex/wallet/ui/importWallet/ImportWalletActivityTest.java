/*
 * Drives the import screen from two entry points, the last onboarding page and settings, with a
 * phrase, a private key and a bare address. After each import the test waits for the screen to
 * finish, follows the screen the app starts next and reads the active wallet from WalletInteract.
 * activeWallet lower-cases the address so that mixed-case expected values compare after
 * lower-casing. The last test checks that a malformed key leaves the import button disabled, shows
 * the error and stores no wallet.
 */
package com.alrobex.wallet.ui.importWallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alrobex.wallet.ui.accountDetail.AccountDetailActivity;
import com.alrobex.wallet.ui.appSetting.AppSettingActivity;
import com.alrobex.wallet.ui.home.HomeActivity;
import com.alrobex.wallet.ui.splash.AppStart;
import com.zoidpay.zoidpaywallet.R;

import app.wallet.interact.WalletInteract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportWalletActivityTest {
    /**
     * The test expects this phrase to import as the address in FUNDED.
     */
    private static final String FUNDED_PHRASE =
            "myth like bonus scare over problem client lizard pioneer submit female collect";
    private static final String FUNDED = "0xef948b9baf6b7969d41974f928a8d2c765034d88";
    private static final String KEY = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318";
    /**
     * Expected address for KEY; both of these constants are written in mixed case, so they are
     * lower-cased before comparison.
     */
    private static final String KEY_ADDRESS = "0x2c7536E3605D9C16a7a3D7b1898e529396a65c23";
    private static final String WATCHED = "0x7E5F4552091A69125d5DfCb7b8C2659029395Bdf";

    /**
     * Selects the import kind first, then enters the text, then presses import, so the text is
     * entered under the chosen kind.
     */
    private static void type(ImportWalletActivity screen, int kind, String input) {
        ((RadioButton) screen.findViewById(kind)).setChecked(true);
        ((TextView) screen.findViewById(R.id.edtImport)).setText(input);
        screen.findViewById(R.id.btnImport).performClick();
    }

    private static String activeWallet() {
        return new WalletInteract(null).getActiveWallet(false).getAddress().toLowerCase();
    }

    @Test
    public void fundedPhraseFromOnboardingBecomesTheActiveWallet() throws Exception {
        // Starts from the last onboarding page; its import button opens the import screen.
        AppStart.lastOnboardingPage().findViewById(R.id.btnImportWallet).performClick();
        ImportWalletActivity screen = AppStart.next(ImportWalletActivity.class);
        type(screen, R.id.rbImportPhrase, FUNDED_PHRASE);
        // waitFor polls until the import screen is finishing, after which the app is expected to
        // have started home.
        AppStart.waitFor(screen::isFinishing);
        AppStart.started(HomeActivity.class);
        assertEquals(FUNDED, activeWallet());
    }

    @Test
    public void keyAndAddressFromSettingsBecomeTheActiveWallet() throws Exception {
        // A wallet is stored first, so both imports from settings are added beside an existing one
        // and become active only through the switch on account detail.
        new WalletInteract(null).importWallet("0x8ba1f109551bD432803012645Ac136ddd64DBA72", "Wallet 1", null);
        assertEquals(KEY_ADDRESS.toLowerCase(), importFromSettings(R.id.rbImportPrivateKey, "0x" + KEY));
        assertEquals(WATCHED.toLowerCase(), importFromSettings(R.id.rbImportAddress, WATCHED));
    }

    private static String importFromSettings(int kind, String input) throws Exception {
        // Settings is built again for each import, so each call starts from a new screen.
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        View button = settings.findViewById(R.id.btnImportWallet);
        long now = SystemClock.uptimeMillis();
        // The button is pressed with raw down and up touches rather than performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ImportWalletActivity screen = AppStart.next(ImportWalletActivity.class);
        type(screen, kind, input);
        AppStart.waitFor(screen::isFinishing);
        // After import the app opens account detail; its switch button makes the imported wallet
        // the active one.
        AppStart.next(AccountDetailActivity.class).findViewById(R.id.btnSwitchToWallet).performClick();
        return activeWallet();
    }

    @Test
    public void malformedKeyIsRefused() {
        ImportWalletActivity screen = Robolectric.buildActivity(ImportWalletActivity.class).setup().get();
        // Dropping the first hex digit leaves 63 digits, one short of the 64 that make a 32-byte
        // key.
        type(screen, R.id.rbImportPrivateKey, "0x" + KEY.substring(1));
        assertFalse(screen.findViewById(R.id.btnImport).isEnabled());
        TextView error = screen.findViewById(R.id.txtImportError);
        assertEquals(screen.getString(R.string.invalid_private_key), error.getText().toString());
        assertTrue(new WalletInteract(null).getAllWallets(false).isEmpty());
    }
}
