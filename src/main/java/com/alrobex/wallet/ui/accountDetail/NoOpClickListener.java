/*
 * Shared stateless click listener that does nothing; attaching it makes a view consume taps.
 */
package com.alrobex.wallet.ui.accountDetail;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
  public static final NoOpClickListener INSTANCE = new NoOpClickListener();

  @Override
  public final void onClick(View it) {
  }
}
