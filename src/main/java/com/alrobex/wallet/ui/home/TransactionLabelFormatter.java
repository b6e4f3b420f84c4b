/*
 * A stateless one-argument function, shared through INSTANCE, that labels a token view model as
 * its name, a colon and space, then its balance; a token named X yields "X: " followed by its
 * balance.
 */
package com.alrobex.wallet.ui.home;

import app.candidate.detail.AccountTokenViewModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class TransactionLabelFormatter extends Lambda<String> implements Function1<AccountTokenViewModel, String> {
   public static final TransactionLabelFormatter INSTANCE = new TransactionLabelFormatter();

   @Override
   @NotNull
   public final String invoke(@NotNull AccountTokenViewModel it) {
      return it.getTokenName() + ": " + it.getTokenBalance();
   }

   TransactionLabelFormatter() {
      // super(1) declares an arity of one, matching Function1.
      super(1);
   }
}
