package com.alrobex.wallet.ui.appSetting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import app.config.store.RealAppConfigRepository;

import com.zoidpay.zoidpaywallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    @Test
    public void switchesShowTheStoredConfiguration() {
        RealAppConfigRepository config = new RealAppConfigRepository(null);
        config.create(config.readSingle(null, null), null);
        // setLockEnabled writes the notification flag.
        config.setLockEnabled(true, null);

        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();

        assertTrue(((Switch) activity.findViewById(R.id.switchNotification)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switchPassCodeUnlockWallet)).isChecked());
    }
}
