/*
 * Has a fresh voter vote for two candidates and opens the list of candidates voted for. Once the
 * backend answers, the list must hold exactly two items.
 */
package com.alrobex.wallet.ui.candidateList.myvote;

import static org.junit.Assert.assertEquals;


import com.jaychang.srv.SimpleRecyclerView;
import com.alrobex.wallet.ui.candidateDetail.ValidatorChain;
import com.alrobex.wallet.ui.home.FromHome;
import com.zoidpay.zoidpaywallet.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs against the backend stand-in of stubs/backend over the local chain of stubs/chain. */
@RunWith(RobolectricTestRunner.class)
public class CandidateListActivityTest {
    /**
     * The second candidate voted for, alongside ValidatorChain.BASALT.
     */
    private static final String DELTA = "0x7d4a6f5e2a1b0c9d8e7f6a5b4c3d2e1f0a9b8c74";

    @BeforeClass
    public static void startServers() throws Exception {
        ValidatorChain.start();
    }

    @Test
    public void listsTheCandidatesTheWalletVotedFor() throws Exception {
        String voter = ValidatorChain.newVoter();
        ValidatorChain.vote(voter, ValidatorChain.BASALT);
        // Both votes are sent before the screen is built, so its first load can already see them.
        ValidatorChain.vote(voter, DELTA);

        CandidateListActivity activity = Robolectric.buildActivity(CandidateListActivity.class).setup().get();
        SimpleRecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits only for the first non-empty answer, so a list that arrives with one item fails
        // the count rather than being waited on.
        FromHome.waitUntil(() -> list.getItemCount() != 0);
        assertEquals(2, list.getItemCount());
    }
}
