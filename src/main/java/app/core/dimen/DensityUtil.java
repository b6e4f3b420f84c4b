package app.core.dimen;

import app.core.AppContext;

/**
 * This class contains static utility methods.
 */
public class DensityUtil {
    /**
     * Converts density independent pixels to device specific pixels.
     *
     * @param dp density independent pixels.
     * @return device specific pixels
     */
    public static int dpToPx(final int dp) {
        float density = AppContext.getDisplayMetrics2().density;
        // Adding 0.5 then truncating rounds non-negative results to the nearest pixel. For
        // example, 10 dp at density 1.5 gives 15, and 3 dp at 1.33 gives 4.
        return (int) (dp * density + 0.5f);
    }
}
