package com.alrobex.wallet.ui.masterNodeDetail;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.home.asset.cell.HomeLabelCell;
import app.home.asset.cell.RewardChartCell;
import app.home.asset.cell.YourVoteCell;

import com.jaychang.srv.SimpleRecyclerView;
import com.alrobex.wallet.ui.candidateDetail.ValidatorChain;
import com.alrobex.wallet.ui.home.FromHome;
import com.zoidpay.zoidpaywallet.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs against the backend stand-in of stubs/backend over the local chain of stubs/chain. */
@RunWith(RobolectricTestRunner.class)
public class MasternodeDetailActivityTest {
    @BeforeClass
    public static void startServers() throws Exception {
        ValidatorChain.start();
    }

    @Test
    public void dashboardShowsTheVotesThenTheRewardChart() throws Exception {
        String voter = ValidatorChain.newVoter();
        ValidatorChain.vote(voter, ValidatorChain.BASALT);

        MasternodeDetailActivity activity = Robolectric.buildActivity(MasternodeDetailActivity.class).setup().get();
        SimpleRecyclerView list = activity.findViewById(R.id.recyclerView);
        // Polls the main looper, for at most 15 seconds, until the adapter holds three cells.
        FromHome.waitUntil(() -> list.getItemCount() >= 3);
        assertTrue(list.getCell(0) instanceof HomeLabelCell);
        assertTrue(list.getCell(1) instanceof YourVoteCell);
        assertTrue(list.getCell(2) instanceof RewardChartCell);
        // Cells in the adapter are not yet views; measuring and laying out at a fixed 1080 by 1920
        // size and then idling creates and binds them, retried up to 20 times until three children
        // exist.
        for (int i = 0; i < 20 && list.getChildCount() < 3; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.getChildCount() >= 3);
        // The chart cell draws without the error toast of its catch.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
