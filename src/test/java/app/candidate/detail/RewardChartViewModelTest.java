/*
 * Checks the reward chart model built from per-candidate reward series: a period change must
 * rebuild exactly one series and one legend entry per candidate, and a total chart over data with
 * no points must report a maximum of zero.
 */
package app.candidate.detail;

import static org.junit.Assert.assertEquals;

import app.wallet.util.AppConstants;

import com.alrobex.wallet.model.pojo.reward.rewardChart.DataItem;
import com.alrobex.wallet.model.pojo.reward.rewardChart.RewardChartCandidate;
import com.alrobex.wallet.model.pojo.reward.rewardChart.RewardChartData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardChartViewModelTest {

    @Test
    public void aPeriodChangeRedrawsEachCandidateOnce() {
        // The first candidate has two data items and the second has one, so the third element of
        // the first series is expected to hold two entries.
        RewardChartData first = new RewardChartData(new RewardChartCandidate("a", "Alpha"), "FF9500",
                Arrays.asList(new DataItem(1.0, -1, 10, "#FFFFFF"), new DataItem(2.0, -1, 11, "#FFFFFF")));
        RewardChartData second = new RewardChartData(new RewardChartCandidate("b", "Beta"), "0A84FF",
                Arrays.asList(new DataItem(3.0, -1, 10, "#FFFFFF")));
        RewardChartViewModel chart = new RewardChartViewModel(RuntimeEnvironment.getApplication(),
                Arrays.asList(first, second), false);

        chart.changePeriod(AppConstants.ChartPeriod.WEEKLY);

        assertEquals(2, chart.getSeries().size());
        assertEquals(2, chart.getLegend().size());
        assertEquals(2, chart.getSeries().get(0).getThird().size());
    }

    @Test
    public void aPeriodWithoutRewardsBuildsAnEmptyChart() {
        // Passing true with a single series whose candidate is null and whose point list is empty
        // gives a chart with no values, so its maximum count must be exactly 0.
        RewardChartViewModel total = new RewardChartViewModel(RuntimeEnvironment.getApplication(),
                Arrays.asList(new RewardChartData(null, "FFFFFF", Arrays.asList())), true);

        assertEquals(0f, total.getMaxCount(), 0f);
    }
}
