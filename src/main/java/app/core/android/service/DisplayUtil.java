/*
 * Returns the default display from the window manager system service.
 */
package app.core.android.service;

import android.view.Display;

public class DisplayUtil {

    public static Display getDefaultDisplay2() {
        return ServiceUtil.getWindowManager().getDefaultDisplay();
    }
}
