/*
 * Starts the local chain and backend once for the class, then has a fresh voter vote for a known
 * candidate. It opens the candidate detail screen with that candidate passed as a JSON extra
 * holding only its address. The screen's list must show the header cell first and the reward chart
 * cell second.
 */
package com.alrobex.wallet.ui.candidateDetail;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.home.asset.cell.CandidateHeaderItem;
import app.home.asset.cell.RewardChartCell;

import com.jaychang.srv.SimpleRecyclerView;
import com.zoidpay.zoidpaywallet.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.alrobex.wallet.ui.home.FromHome;

/** Runs against the backend stand-in of stubs/backend over the local chain of stubs/chain. */
@RunWith(RobolectricTestRunner.class)
public class CandidateDetailActivityTest {
    @BeforeClass
    public static void startServers() throws Exception {
        // Runs the start scripts and sets the backend URL property if it is unset. This must
        // happen before any request the screen makes.
        ValidatorChain.start();
    }

    @Test
    public void showsTheCandidateThenItsRewardChart() throws Exception {
        String voter = ValidatorChain.newVoter();
        // The voter is funded and made the active wallet by newVoter, so it can pay for the vote.
        ValidatorChain.vote(voter, ValidatorChain.BASALT);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CandidateDetailActivity.class)
                .putExtra("candidate", "{\"address\":\"" + ValidatorChain.BASALT + "\"}");
        CandidateDetailActivity activity = Robolectric.buildActivity(CandidateDetailActivity.class, intent).setup().get();
        SimpleRecyclerView list = activity.findViewById(R.id.recyclerView);
        // the chart sits under the header also when the first reward page is answered before it
        FromHome.waitUntil(() -> list.getItemCount() >= 2 && list.getCell(1) instanceof RewardChartCell);
        // The header position is checked only after the wait, once at least two cells exist.
        assertTrue(list.getCell(0) instanceof CandidateHeaderItem);
    }
}
