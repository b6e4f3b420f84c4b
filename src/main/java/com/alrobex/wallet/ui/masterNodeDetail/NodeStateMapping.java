/*
 * Translates enum values, by ordinal, into small case numbers held in six public tables that are
 * filled once when the class initializes. Three identical ExpandState tables map COLLAPSE to 1 and
 * EXPAND to 2. Three identical ChartPeriod tables map only EPOCH to 1.
 */
package com.alrobex.wallet.ui.masterNodeDetail;

import app.wallet.util.AppConstants;

public final class NodeStateMapping {
   /**
    * Each table is sized to its enum's values().length, so every ordinal is a valid index, and
    * Java zero-fills it, so any value not assigned below reads 0.
    */
   public static final int[] $SwitchMap$app$wallet$common$util$AppConstants$ExpandState = new int[AppConstants.ExpandState.values().length];
   public static final int[] $SwitchMap$app$wallet$common$util$AppConstants$ExpandState$;
   public static final int[] $SwitchMap$app$wallet$common$util$AppConstants$ExpandState$$;
   public static final int[] $SwitchMap$app$wallet$common$util$AppConstants$ChartPeriod;
   public static final int[] $SwitchMap$app$wallet$common$util$AppConstants$ChartPeriod$;
   public static final int[] $SwitchMap$app$wallet$common$util$AppConstants$ChartPeriod$$;

   static {
      // The two constants are read once and reused for all three ExpandState tables, which keeps
      // those tables identical.
      AppConstants.ExpandState collapse = AppConstants.ExpandState.COLLAPSE;
      $SwitchMap$app$wallet$common$util$AppConstants$ExpandState[collapse.ordinal()] = 1;
      AppConstants.ExpandState expand = AppConstants.ExpandState.EXPAND;
      $SwitchMap$app$wallet$common$util$AppConstants$ExpandState[expand.ordinal()] = 2;
      $SwitchMap$app$wallet$common$util$AppConstants$ExpandState$ = new int[AppConstants.ExpandState.values().length];
      $SwitchMap$app$wallet$common$util$AppConstants$ExpandState$[collapse.ordinal()] = 1;
      $SwitchMap$app$wallet$common$util$AppConstants$ExpandState$[expand.ordinal()] = 2;
      $SwitchMap$app$wallet$common$util$AppConstants$ExpandState$$ = new int[AppConstants.ExpandState.values().length];
      $SwitchMap$app$wallet$common$util$AppConstants$ExpandState$$[collapse.ordinal()] = 1;
      $SwitchMap$app$wallet$common$util$AppConstants$ExpandState$$[expand.ordinal()] = 2;
      // Only EPOCH is mapped; every other ChartPeriod value reads 0 in all three tables.
      $SwitchMap$app$wallet$common$util$AppConstants$ChartPeriod = new int[AppConstants.ChartPeriod.values().length];
      AppConstants.ChartPeriod epoch = AppConstants.ChartPeriod.EPOCH;
      $SwitchMap$app$wallet$common$util$AppConstants$ChartPeriod[epoch.ordinal()] = 1;
      $SwitchMap$app$wallet$common$util$AppConstants$ChartPeriod$ = new int[AppConstants.ChartPeriod.values().length];
      $SwitchMap$app$wallet$common$util$AppConstants$ChartPeriod$[epoch.ordinal()] = 1;
      $SwitchMap$app$wallet$common$util$AppConstants$ChartPeriod$$ = new int[AppConstants.ChartPeriod.values().length];
      $SwitchMap$app$wallet$common$util$AppConstants$ChartPeriod$$[epoch.ordinal()] = 1;
   }
}
