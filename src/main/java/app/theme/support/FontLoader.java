package app.theme.support;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches typefaces from the app's assets by path, for the life of the process.
 */
public class FontLoader {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /** The typeface of the font at assetPath in the app's assets, loaded once. */
    public static Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        // Only the first call for a path reads the asset, and later calls ignore their context.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }
}
