/*
 * A one-argument Kotlin function object that closes whatever MaterialDialog it receives and
 * returns Unit. The settings screen passes the shared INSTANCE as the cancel button's callback, so
 * cancelling only dismisses the dialog. It holds no state, so one instance serves every dialog.
 */
package com.alrobex.wallet.ui.appSetting;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class DismissDialogAction extends Lambda implements Function1 {
    public static final DismissDialogAction INSTANCE = new DismissDialogAction();

    DismissDialogAction() {
        super(1);
    }

    public final void dismissDialog(@NotNull MaterialDialog materialDialog) {
        Intrinsics.checkParameterIsNotNull(materialDialog, "it");
        materialDialog.dismiss();
    }

    @Override
    public Object invoke(Object dialog) {
        dismissDialog((MaterialDialog) dialog);
        return Unit.INSTANCE;
    }
}
