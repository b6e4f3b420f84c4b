/*
 * Compares the running device's API level with a given version code.
 */
package app.core.android.build;

import android.os.Build;

public class BuildUtil {

    public static boolean isSdkAtLeast(final int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
    }
}
