/*
 * Translates an Environment2 value, by ordinal, into a small case number: PRODUCT gives 1, DEVELOP
 * gives 2, and any other value reads 0.
 */
package com.alrobex.wallet.ui.home;

import app.wallet.util.AppConstants;

public final class NetworkTypeMap {
   public static final int[] $SwitchMap$app$wallet$common$util$AppConstants$Environment = new int[AppConstants.Environment2.values().length];

   static {
      $SwitchMap$app$wallet$common$util$AppConstants$Environment[AppConstants.Environment2.PRODUCT.ordinal()] = 1;
      $SwitchMap$app$wallet$common$util$AppConstants$Environment[AppConstants.Environment2.DEVELOP.ordinal()] = 2;
   }
}
