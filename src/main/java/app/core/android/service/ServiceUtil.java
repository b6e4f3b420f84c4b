/*
 * Fetches system services from the shared application context and casts them to the clipboard and
 * window manager types. Each cast assumes the platform returns that type for the named service.
 */
package app.core.android.service;

import android.content.Context;
import android.view.WindowManager;

import app.core.AppContext;

public class ServiceUtil {

    public static Object getSystemService2(final String name) {
        return AppContext.getAppContext().getSystemService(name);
    }

    public static android.text.ClipboardManager getClipboardManager() {
        return (android.text.ClipboardManager) getSystemService2(Context.CLIPBOARD_SERVICE);
    }

    public static WindowManager getWindowManager() {
        return (WindowManager) getSystemService2(Context.WINDOW_SERVICE);
    }
}
