/*
 * Wraps a Kotlin Function0 as a Runnable so a Handler can run it, and discards the action's
 * result.
 */
package com.alrobex.wallet.ui.splash;

import kotlin.jvm.functions.Function0;

final class DelayedRunnable implements Runnable {
  final Function0 action;

  DelayedRunnable(Function0 function0) {
    this.action = function0;
  }

  @Override
  public final void run() {
    this.action.invoke();
  }
}
