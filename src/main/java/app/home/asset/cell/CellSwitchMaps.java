/*
 * Maps each ChartPeriod and ExpandState ordinal to a 1-based case number, so a switch can branch
 * on a fixed int whatever order the enum constants are declared in; any constant not listed reads
 * 0. The static block fills both tables once, when the class loads.
 */
package app.home.asset.cell;

import app.wallet.util.AppConstants;

// Ordinal lookup tables for switches over the chart period and expand state.
public final class CellSwitchMaps
{
    public static final int[] CHART_PERIOD_SWITCH_MAP = new int[AppConstants.ChartPeriod.values().length];
    public static final int[] EXPAND_STATE_SWITCH_MAP;

    static {
        CHART_PERIOD_SWITCH_MAP[AppConstants.ChartPeriod.DAILY.ordinal()] = 1;
        CHART_PERIOD_SWITCH_MAP[AppConstants.ChartPeriod.WEEKLY.ordinal()] = 2;
        CHART_PERIOD_SWITCH_MAP[AppConstants.ChartPeriod.EPOCH.ordinal()] = 3;
        CHART_PERIOD_SWITCH_MAP[AppConstants.ChartPeriod.MONTHLY.ordinal()] = 4;
        CHART_PERIOD_SWITCH_MAP[AppConstants.ChartPeriod.YEARLY.ordinal()] = 5;
        EXPAND_STATE_SWITCH_MAP = new int[AppConstants.ExpandState.values().length];
        EXPAND_STATE_SWITCH_MAP[AppConstants.ExpandState.COLLAPSE.ordinal()] = 1;
        EXPAND_STATE_SWITCH_MAP[AppConstants.ExpandState.EXPAND.ordinal()] = 2;
    }
}
