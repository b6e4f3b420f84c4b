/*
 * Drives the path from home to settings to a wallet's detail screen and checks a rename and a
 * delete there. settings opens home through FromHome, taps its home menu item and builds the
 * settings screen from the intent that tap started; detail clicks a wallet's row in the settings
 * list and returns the detail screen that opens. Results are checked on screen and through new
 * WalletInteract instances.
 */
package com.alrobex.wallet.ui.accountDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import app.wallet.interact.WalletInteract;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.alrobex.wallet.ui.appSetting.AppSettingActivity;
import com.alrobex.wallet.ui.home.FromHome;
import com.alrobex.wallet.ui.home.HomeActivity;
import com.weldazo.w3jl.entity.W3JLWallet;
import com.zoidpay.zoidpaywallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A wallet's detail, opened from its row in the settings that home's menu button opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountFromHomeTest {
    private static final String SECOND = "0x7E5F4552091A69125d5DfCb7b8C2659029395Bdf";

    @Test
    public void aRenamedWalletShowsItsNewNameInTheSettingsList() throws Exception {
        // FromHome.walletWith(0, 0) supplies the wallet whose address picks the row to open.
        FromHome wallet = FromHome.walletWith(0, 0);
        ActivityController<AppSettingActivity> settings = settings();
        AccountDetailActivity detail = detail(settings.get(), wallet.address);

        FromHome.tap(detail.findViewById(R.id.edtWalletName));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Holidays");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        // The title changes only once the rename completes, so the test waits for it before
        // checking storage.
        FromHome.waitUntil(() -> "Holidays".equals(detail.getTitle().toString())); // after the backend's reply

        assertEquals("Holidays", new WalletInteract().findWalletById(wallet.address, true).getWalletName());
        // The settings list must show the new name after a pause and resume, without the screen
        // being recreated.
        settings.pause().resume();
        assertNotNull(FromHome.row(settings.get().findViewById(R.id.accountContainer), "Holidays"));
    }

    @Test
    public void oneOfTwoWalletsIsDeletedAfterItsAddressEnding() throws Exception {
        deleteSecondWallet(W3JLWallet.Source.PRIVATE_KEY);
    }

    @Test
    public void aWalletFromAPhraseIsAlsoDeletedOnlyAfterItsAddressEnding() throws Exception {
        deleteSecondWallet(W3JLWallet.Source.MNEMONIC);
    }

    /**
     * Imports SECOND as a second wallet from the given source and deletes it through two dialogs;
     * the wallet must survive the first confirmation.
     */
    private static void deleteSecondWallet(W3JLWallet.Source from) throws Exception {
        FromHome.walletWith(0, 0);
        W3JLWallet source = new W3JLWallet();
        source.setAddress(SECOND);
        source.setPrivateKey("0000000000000000000000000000000000000000000000000000000000000001");
        source.setMnemonic("");
        source.setSource(from);
        new WalletInteract(null).importWalletFromSource(source, "Savings", false, true, null);
        AccountDetailActivity detail = detail(settings().get(), SECOND);

        FromHome.tap(detail.findViewById(R.id.btnDeleteWallet));
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Still stored while the dialog asking for the address ending is open.
        assertNotNull(new WalletInteract().findWalletById(SECOND, true));
        // The last four characters of SECOND, ...9395Bdf, lower-cased: 5bdf.
        DialogInputExtKt.getInputField(confirm).setText("5bdf");
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
        // The detail screen finishing marks the end of the delete.
        FromHome.waitUntil(detail::isFinishing);

        // Only the wallet from walletWith remains.
        assertEquals(1, new WalletInteract().getAllWallets(true).size());
        assertNull(new WalletInteract().findWalletById(SECOND, true));
    }

    private static ActivityController<AppSettingActivity> settings() {
        // android.R.id.home is the action bar's home button, expected here to start the settings
        // screen.
        shadowOf(FromHome.open(HomeActivity.class)).clickMenuItem(android.R.id.home);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Building from the started intent passes on whatever extras home put into it.
        return Robolectric.buildActivity(AppSettingActivity.class, next).setup();
    }

    private static AccountDetailActivity detail(AppSettingActivity settings, String address) {
        ViewGroup rows = settings.findViewById(R.id.accountContainer);
        // The row is found by address, and the click goes to its containerAccount view.
        FromHome.row(rows, address).findViewById(R.id.containerAccount).performClick();
        return FromHome.next(AccountDetailActivity.class);
    }
}
