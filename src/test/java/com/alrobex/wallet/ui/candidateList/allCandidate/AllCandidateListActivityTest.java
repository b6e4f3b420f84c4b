/*
 * Starts the local chain and backend, and makes sure more than one page of candidates exists. It
 * opens the list of all candidates through the router and checks three things: the first page is
 * sorted by capacity from high to low, scrolling loads more rows, and choosing the ascending sort
 * in the dialog reorders the first page from low to high. waitForCandidates reads the capacities
 * by polling. Each round it sleeps, idles the main looper and lays out the list so cells bind.
 */
package com.alrobex.wallet.ui.candidateList.allCandidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.candidate.detail.CandidateItemViewModel;
import app.navigation.CandidateListRouter;

import com.alrobex.wallet.ui.home.FromHome;
import com.jaychang.srv.SimpleRecyclerView;
import com.zoidpay.zoidpaywallet.R;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Runs against the backend stand-in of stubs/backend over the local chain of stubs/chain. */
@RunWith(RobolectricTestRunner.class)
public class AllCandidateListActivityTest {
    /**
     * Used only when the app.backend.url property is not already set.
     */
    private static final String BACKEND = "http://127.0.0.1:8600/";

    @BeforeClass
    public static void startServers() throws Exception {
        // Output of both scripts is discarded, and a nonzero exit status fails the class setup.
        for (String script : new String[]{"stubs/chain/start.sh", "stubs/backend/start.sh"}) {
            assertEquals(0, new ProcessBuilder("bash", script).directory(new File(".")).redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null"))).redirectError(ProcessBuilder.Redirect.to(new File("/dev/null"))).start().waitFor());
        }
        if (System.getProperty("app.backend.url") == null) System.setProperty("app.backend.url", BACKEND);
        // More candidates than one page of 20, so a next page exists.
        int count = FromHome.backend("api/candidates?page=1", null).getAsJsonArray().size() + FromHome.backend("api/candidates?page=2", null).getAsJsonArray().size();
        String from = FromHome.account(0);
        // Sends 21 minus count registrations, for example 16 when count is 5, so at least 21
        // candidates exist. None are sent when count is already above 20.
        for (int i = count; i <= 20; i++) {
            // The name is System.nanoTime as 40 zero-padded hex digits, so each registration gets
            // a different candidate address.
            String candidate = String.format("%040x", BigInteger.valueOf(System.nanoTime()));
            // Each call sends a value of one to the contract address with the candidate word after
            // the fixed data prefix.
            FromHome.send(from, "0x0000000000000000000000000000000000000088", BigInteger.ONE, "0x01267951000000000000000000000000" + candidate);
        }
    }

    @Test
    public void showsTheCandidatesSortedAndLoadsTheNextPage() throws Exception {
        // A plain Activity is the launch context, and the router's started intent is fed into the
        // list activity.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new CandidateListRouter().openCandidateList(home, true);
        AllCandidateListActivity activity = Robolectric.buildActivity(AllCandidateListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SimpleRecyclerView list = activity.findViewById(R.id.recyclerView);
        List<BigInteger> shown = waitForCandidates(list, 20);
        assertEquals(20, shown.size());
        // Each capacity must be at least the next, that is, descending order.
        for (int i = 1; i < shown.size(); i++) assertTrue(shown.get(i - 1).compareTo(shown.get(i)) >= 0);

        // A one-pixel scroll is enough to make the list ask for the next page.
        list.scrollBy(0, 1);
        assertTrue(waitForCandidates(list, 21).size() > 20);
        // The empty page after the last one is answered before the sort is picked.
        for (int i = 0; i < 20; i++) waitForCandidates(list, 0);

        // Each of the twenty waits above with least 0 runs a single 50 ms round. That gives about
        // one second for the page after the last to arrive before this tap opens the sort dialog.
        tap(list.findViewById(R.id.containerHeader));
        // The sort choices are found inside the content view of the latest dialog.
        ViewGroup sorts = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        clickText(sorts, activity.getString(R.string.sort_capacity_asc));
        shown = waitForCandidates(list, 20);
        assertEquals(20, shown.size());
        // Each capacity must now be at most the next, that is, ascending order.
        for (int i = 1; i < shown.size(); i++) assertTrue(shown.get(i - 1).compareTo(shown.get(i)) <= 0);
    }

    /**
     * Polls up to 200 rounds of 50 ms, about 10 seconds, and always runs at least one round. It
     * stops once least capacities are seen and otherwise returns what the last round read. The
     * 100000-pixel-tall layout lets every cell bind. Only CandidateItemViewModel cells count, and
     * each capacity is parsed as a decimal integer.
     */
    private static List<BigInteger> waitForCandidates(SimpleRecyclerView list, int least) throws Exception {
        List<BigInteger> shown = new ArrayList<>();
        for (int i = 0; i < 200 && (i == 0 || shown.size() < least); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 100000);
            shown.clear();
            for (int c = 0; c < list.getItemCount(); c++) {
                Object item = list.getCell(c).getItem();
                if (item instanceof CandidateItemViewModel) shown.add(new BigInteger(((CandidateItemViewModel) item).getCandidateDetail().getCapacity()));
            }
        }
        return shown;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Searches depth first and clicks every TextView whose text equals the given text exactly. It
     * keeps going after a match, so duplicates are all clicked.
     */
    private static void clickText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) child.performClick();
            else if (child instanceof ViewGroup) clickText((ViewGroup) child, text);
        }
    }
}
