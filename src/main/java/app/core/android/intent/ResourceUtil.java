/*
 * Reads pixel sizes and looks up resource identifiers by name through the shared application
 * resources; getIdentifier2 returns zero when no matching resource exists.
 */
package app.core.android.intent;

import app.core.AppContext;

public class ResourceUtil {

    public static int getDimensionPixelSize2(final int id) {
        return AppContext.getResources2().getDimensionPixelSize(id);
    }

    public static int getIdentifier2(final String name, final String defType,
                                     final String defPackage) {
        return AppContext.getResources2().getIdentifier(
                name, defType, defPackage);
    }
}
