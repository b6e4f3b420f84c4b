/*
 * Maps each ChartPeriod ordinal to a case number from 1 to 5, in the order DAILY, WEEKLY, EPOCH,
 * MONTHLY, YEARLY; the static block fills it once at class load, and any unlisted constant reads
 * 0.
 */
package app.home.asset.cell;

import app.wallet.util.AppConstants;

// Ordinal lookup table for switches over the chart period.
public final class PeriodSwitchMaps
{
    public static final int[] CHART_PERIOD_SWITCH_MAP = new int[AppConstants.ChartPeriod.values().length];

    static {
        CHART_PERIOD_SWITCH_MAP[AppConstants.ChartPeriod.DAILY.ordinal()] = 1;
        CHART_PERIOD_SWITCH_MAP[AppConstants.ChartPeriod.WEEKLY.ordinal()] = 2;
        CHART_PERIOD_SWITCH_MAP[AppConstants.ChartPeriod.EPOCH.ordinal()] = 3;
        CHART_PERIOD_SWITCH_MAP[AppConstants.ChartPeriod.MONTHLY.ordinal()] = 4;
        CHART_PERIOD_SWITCH_MAP[AppConstants.ChartPeriod.YEARLY.ordinal()] = 5;
    }
}
