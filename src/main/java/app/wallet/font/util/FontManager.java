package app.wallet.font.util;

import android.graphics.Typeface;

import com.alrobex.wallet.base.MainApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets' font/ folder, each loaded once.
 */
public final class FontManager {
    private static FontManager instance;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    private FontManager() {
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /** The typeface of assets/font/NAME, or null when there is no such font. */
    public synchronized Typeface getTypeface(String name) {
        if (name == null) {
            return null;
        }
        if (!typefaces.containsKey(name)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(MainApplication.getInstance().getAssets(), "font/" + name);
            } catch (RuntimeException e) {
                // no such asset
            }
            typefaces.put(name, typeface);
        }
        return typefaces.get(name);
    }
}
