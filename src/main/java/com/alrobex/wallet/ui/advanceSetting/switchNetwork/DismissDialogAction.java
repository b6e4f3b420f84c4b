/*
 * Stateless callback for a MaterialDialog button that dismisses the dialog it receives. A single
 * shared INSTANCE is used.
 */
package com.alrobex.wallet.ui.advanceSetting.switchNetwork;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class DismissDialogAction extends Lambda<Unit> implements Function1<MaterialDialog, Unit> {
    public static final DismissDialogAction INSTANCE = new DismissDialogAction();

    DismissDialogAction() {
        // The 1 is the function's arity, matching the single dialog argument of Function1.
        super(1);
    }

    @Override
    public Unit invoke(MaterialDialog dialog) {
        dismissDialog(dialog);
        // Returns Unit so the Kotlin caller gets its void-like result.
        return Unit.INSTANCE;
    }

    public final void dismissDialog(@NotNull MaterialDialog dialog) {
        dialog.dismiss();
    }
}
