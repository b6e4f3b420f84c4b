/*
 * Shows a two-button MaterialDialog on the stored context and forwards the button taps to a
 * ConfirmCallback.
 */
package app.wallet.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public final class DialogHelper {

    @NotNull
    private Context context;

    public DialogHelper(@NotNull Context context) {
        this.context = context;
    }

    public final void showConfirmDialog(
            @NotNull String title,
            @NotNull String content,
            @NotNull String positiveText,
            @NotNull String negativeText,
            @NotNull ConfirmCallback callback) {
        MaterialDialog ref = new MaterialDialog(context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
        ref.title(null, title);
        ref.message(null, content, null);
        // The listeners are Kotlin function types, so each lambda returns Unit.INSTANCE after
        // calling the callback. The null first arguments pass no string resource, so the given
        // text is used.
        ref.positiveButton(null, positiveText, it -> {
            callback.onConfirm();
            return Unit.INSTANCE;
        });
        ref.negativeButton(null, negativeText, it -> {
            callback.onCancel();
            return Unit.INSTANCE;
        });
        ref.show();
    }
}
