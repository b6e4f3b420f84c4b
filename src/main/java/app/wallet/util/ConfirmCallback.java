/*
 * DialogHelper calls onConfirm on the positive button and onCancel on the negative one.
 */
package app.wallet.util;

public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}
