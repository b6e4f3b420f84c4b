/*
 * Copies text to the system clipboard as plain text.
 */
package app.core.android.service;

import android.os.Build;

import app.core.android.build.BuildUtil;

public class ClipboardUtil {

    @SuppressWarnings("deprecation")
    public static void copyText(CharSequence text) {
        android.text.ClipboardManager clipManager = ServiceUtil.getClipboardManager();
        // From API 11 the service object is the content ClipboardManager subtype, so it is cast
        // and given a ClipData with a fixed label; older devices take the text directly.
        if (BuildUtil.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) clipManager;
            android.content.ClipData clip = android.content.ClipData.newPlainText("ClipboardManagerUtil", text);
            clipboard.setPrimaryClip(clip);
        } else {
            clipManager.setText(text);
        }
    }
}
