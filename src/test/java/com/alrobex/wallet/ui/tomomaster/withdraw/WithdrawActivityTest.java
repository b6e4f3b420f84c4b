package com.alrobex.wallet.ui.tomomaster.withdraw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrobex.wallet.ui.candidateDetail.ValidatorChain;
import com.alrobex.wallet.ui.home.FromHome;
import com.zoidpay.zoidpaywallet.R;

import java.math.BigInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs against the backend stand-in of stubs/backend over the local chain of stubs/chain. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {
    @BeforeClass
    public static void startServers() throws Exception {
        ValidatorChain.start();
    }

    @Test
    public void aSentWithdrawalIsFollowedUntilItsReceiptAndShownAsDone() throws Exception {
        String voter = ValidatorChain.newVoter();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class)
                .putExtra("ARGS_MODEL", "{\"address\":\"" + voter + "\",\"blockNumber\":1,\"index\":0,\"capacity\":\"10000000000000000000\"}");
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The confirm step hands the hash of the sent withdrawal to the host, which follows its receipt.
        activity.onTransactionSent(FromHome.send(voter, FromHome.account(0), BigInteger.ONE, "0x"));
        View done = activity.findViewById(R.id.containerSignMsgSuccess);
        for (int i = 0; i < 200 && done.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(activity.getString(R.string.withdraw_successfull),
                ((TextView) activity.findViewById(R.id.txtMessageDone)).getText().toString());
    }
}
