/*
 * Opens the vote screen in unvote mode with a model whose vote capacity is 2500000000000000000,
 * which is 2.5 coin in 18-decimal units. The test checks that the first step is
 * UnvoteInputFragment, the title reads unvote, and the message names the 2.5 cap.
 */
package com.alrobex.wallet.ui.tomomaster.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zoidpay.zoidpaywallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoteMasterNodeActivityTest {

    @Test
    public void unvoteStartsWithTheAmountStepCappedAtTheVotedCapacity() {
        // ARGS_TYPE 2 selects the unvote flow, as the fragment and title checks confirm.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteMasterNodeActivity.class)
                .putExtra("ARGS_MODEL", "{\"address\":\"0x0000000000000000000000000000000000000088\",\"name\":\"Basalt\",\"vote\":{\"capacity\":\"2500000000000000000\"}}")
                .putExtra("ARGS_TYPE", 2);
        VoteMasterNodeActivity activity = Robolectric.buildActivity(VoteMasterNodeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof UnvoteInputFragment);
        assertEquals(activity.getString(R.string.unvote), activity.getTitle().toString());
        String hint = ((TextView) activity.findViewById(R.id.txtMessage)).getText().toString();
        assertTrue(hint, hint.contains("2.5"));
    }
}
