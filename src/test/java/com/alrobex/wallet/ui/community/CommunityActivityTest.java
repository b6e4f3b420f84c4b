package com.alrobex.wallet.ui.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getItemCount());

        list.getChildAt(1).findViewById(R.id.containerLink).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://t.me/alrobex", opened.getDataString());
    }
}
