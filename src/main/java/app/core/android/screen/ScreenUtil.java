/*
 * Reports the default display's pixel width and height and the system status bar height. The size
 * getters use Display.getSize on API 13 and above and the deprecated getWidth and getHeight below
 * that. The status bar height comes from the platform's status_bar_height dimension.
 */
package app.core.android.screen;

import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import app.core.android.build.BuildUtil;
import app.core.android.intent.ResourceUtil;
import app.core.android.service.DisplayUtil;

/**
 * This class contains static utility methods.
 */
public class ScreenUtil {

    /**
     * <code>Gets</code> screen height.
     *
     * @return screen height in pixels.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenHeight() {
        Display display = DisplayUtil.getDefaultDisplay2();
        // getSize fills the passed Point in place and is missing on older devices, so both paths
        // are kept and must return the same measure.
        if (BuildUtil.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR2)) {
            Point size = new Point();
            display.getSize(size);
            return size.y;
        } else {
            return display.getHeight();
        }
    }

    /**
     * <code>Gets</code> screen width.
     *
     * @return screen width in pixels.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        Display display = DisplayUtil.getDefaultDisplay2();
        if (BuildUtil.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR2)) {
            Point size = new Point();
            display.getSize(size);
            return size.x;
        } else {
            return display.getWidth();
        }
    }

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        final int resourceId = ResourceUtil.getIdentifier2("status_bar_height",
                "dimen", "android");
        // A zero identifier means the platform has no such dimension, so the method returns 0
        // rather than calling getDimensionPixelSize.
        if (resourceId > 0) {
            statusBarHeight = ResourceUtil.getDimensionPixelSize2(resourceId);
        }

        return statusBarHeight;
    }
}
