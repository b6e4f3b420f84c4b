/*
 * Walks from home's up button through settings and advanced settings to the network switch. It
 * picks the development network and confirms in the dialog. It then checks the stored application
 * mode and that the app restarts through splash back to home. Each FromHome.next call takes the
 * next started screen, so these steps only pass in this order.
 */
package com.alrobex.wallet.ui.advanceSetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.wallet.util.AppConstants;
import app.wallet.util.AppPreferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.alrobex.wallet.ui.advanceSetting.switchNetwork.SwitchNetworkActivity;
import com.alrobex.wallet.ui.appSetting.AppSettingActivity;
import com.alrobex.wallet.ui.home.FromHome;
import com.alrobex.wallet.ui.home.HomeActivity;
import com.alrobex.wallet.ui.splash.SplashActivity;
import com.zoidpay.zoidpaywallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The network switch, reached from home's menu button through the settings. */
@RunWith(RobolectricTestRunner.class)
public class SwitchNetworkFromHomeTest {
    @Test
    public void aConfirmedNetworkIsStoredAndTheAppRestartsOnIt() throws Exception {
        FromHome.walletWith(0, 0);
        // android.R.id.home is the action bar's navigation item, which opens the settings screen
        // here.
        shadowOf(FromHome.open(HomeActivity.class)).clickMenuItem(android.R.id.home);
        FromHome.next(AppSettingActivity.class).findViewById(R.id.btnAdvanceSetting).performClick();
        FromHome.next(AdvanceSettingActivity.class).findViewById(R.id.layoutSwitchNetwork).performClick();
        SwitchNetworkActivity screen = FromHome.next(SwitchNetworkActivity.class);

        screen.findViewById(R.id.layoutDevelopment).performClick();
        FromHome.tap(screen.findViewById(R.id.btnSwitchNetwork));
        // The confirmation is the positive button of the most recently shown MaterialDialog. The
        // stored mode is checked only after this click.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();

        assertEquals(AppConstants.Environment2.DEVELOP, AppPreferences.Companion.init(RuntimeEnvironment.getApplication()).getApplicationMode());
        FromHome.next(SplashActivity.class);
        // Lets the splash screen's pending work run before home is expected as the next started
        // screen.
        FromHome.idle();
        FromHome.next(HomeActivity.class);
    }
}
