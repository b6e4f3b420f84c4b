/*
 * Sets a view's background drawable across API levels and does nothing for a null view.
 */
package app.core.android.screen;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import app.core.android.build.BuildUtil;

public class ViewUtil {

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable backgroundDrawable) {
        if (view == null) {
            return;
        }

        // setBackground exists from API 16; older devices use the deprecated setBackgroundDrawable
        // with the same effect.
        if (BuildUtil.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            view.setBackground(backgroundDrawable);
        } else {
            view.setBackgroundDrawable(backgroundDrawable);
        }
    }
}
