package com.alrobex.wallet.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrobex.wallet.ui.advanceSetting.AdvanceSettingActivity;
import com.alrobex.wallet.ui.withdrawalsList.WithdrawalsListActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    @Test
    public void withdrawPushShowsABannerWhoseTapOpensTheWithdrawals() {
        AdvanceSettingActivity screen = Robolectric.buildActivity(AdvanceSettingActivity.class).setup().get();
        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "Stake unlocked");
        message.putString("gcm.notification.body", "You can withdraw it now");
        message.putString("gcm.notification.click_action", "withdraw");
        message.putString("address", "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23");

        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(message));
        shadowOf(Looper.getMainLooper()).idle();

        View banner = findText((ViewGroup) screen.getWindow().getDecorView(), "Stake unlocked");
        assertNotNull(banner);
        ((View) banner.getParent()).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WithdrawalsListActivity.class.getName(), next.getComponent().getClassName());
    }

    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
