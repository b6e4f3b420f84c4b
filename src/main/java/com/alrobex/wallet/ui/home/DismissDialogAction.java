/*
 * Kotlin one-argument function object that closes whatever MaterialDialog it receives and returns
 * Unit. The shared INSTANCE is the positive-button callback for the read-only wallet notice, so
 * that button closes the dialog.
 */
package com.alrobex.wallet.ui.home;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class DismissDialogAction extends Lambda implements Function1 {

    public static final DismissDialogAction INSTANCE = new DismissDialogAction();

    DismissDialogAction() {
        super(1);
    }

    public final void dismissDialog(@NotNull MaterialDialog it) {
        it.dismiss();
    }

    @Override
    public Object invoke(Object obj) {
        dismissDialog((MaterialDialog) obj);
        return Unit.INSTANCE;
    }

}
