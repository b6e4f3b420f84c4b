/*
 * Follows one vote on the local validator chain from its hash to the success panel. The test gives
 * the amount step's result directly and sends the vote outside the screen. It then passes the hash
 * to onTransactionHash and polls until containerSignMsgSuccess shows the vote success text.
 */
package com.alrobex.wallet.ui.tomomaster.vote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.Intent;

import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

import com.alrobex.wallet.ui.candidateDetail.ValidatorChain;
import com.alrobex.wallet.ui.home.FromHome;
import com.zoidpay.zoidpaywallet.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs against the backend stand-in of stubs/backend over the local chain of stubs/chain. */
@RunWith(RobolectricTestRunner.class)
public class VoteReceiptTest {
    /**
     * Runs once for the class before any test, so every test shares the same started servers.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        ValidatorChain.start();
    }

    @Test
    public void aSentVoteIsFollowedUntilItsReceiptAndShownAsDone() throws Exception {
        String voter = ValidatorChain.newVoter();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteMasterNodeActivity.class)
                .putExtra("ARGS_MODEL", "{\"address\":\"" + ValidatorChain.BASALT + "\",\"name\":\"Basalt\"}")
                .putExtra("ARGS_TYPE", 1);
        VoteMasterNodeActivity activity = Robolectric.buildActivity(VoteMasterNodeActivity.class, intent).setup().get();
        // Gives "10" and 10 × 10^18 base units directly, skipping the amount fragment's own input.
        activity.onAmountSelected("10", new BigDecimal("10000000000000000000"));
        shadowOf(Looper.getMainLooper()).idle();

        // The confirm step hands the hash of the sent vote to the host, which follows its receipt.
        activity.onTransactionHash(ValidatorChain.vote(voter, ValidatorChain.BASALT));
        View done = activity.findViewById(R.id.containerSignMsgSuccess);
        // The receipt is followed in the background, so the panel's visibility is polled rather
        // than read at once.
        FromHome.waitUntil(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(activity.getString(R.string.vote) + " " + activity.getString(R.string.successfull),
                ((TextView) activity.findViewById(R.id.txtMessageDone)).getText().toString());
    }
}
