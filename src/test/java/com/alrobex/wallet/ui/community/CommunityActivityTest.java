/*
 * Lays out the community list until three rows are attached. It then checks that tapping the link
 * in the second row starts an ACTION_VIEW intent for the expected chat URL.
 */
package com.alrobex.wallet.ui.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jaychang.srv.SimpleRecyclerView;
import com.zoidpay.zoidpaywallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

    @Test
    public void aChatLinkOpensInAnOutsideApp() {
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        SimpleRecyclerView list = activity.findViewById(R.id.recyclerView);
        // Up to 20 rounds. Each measures and lays out at 1080 by 1920 and idles the main looper,
        // stopping once three rows are attached.
        for (int i = 0; i < 20 && list.getChildCount() < 3; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This checks the adapter's count, while the loop above only waited for attached child
        // views.
        assertEquals(3, list.getItemCount());

        // Child index 1 is the second attached row, the one holding the link being checked.
        list.getChildAt(1).findViewById(R.id.containerLink).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://t.me/alrobex", opened.getDataString());
    }
}
