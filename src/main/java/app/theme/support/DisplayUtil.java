/*
 * Reads the system display metrics, so no context is needed.
 */
package app.theme.support;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 1.25 dp at density 1.5 is 1.875, which gives 2.
        return Math.round(dp * metrics().density);
    }
}
