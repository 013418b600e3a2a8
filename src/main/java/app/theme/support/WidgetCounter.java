/*
 * Keeps a count of enabled widgets in the default shared preferences. Each enable adds one and
 * each disable takes one away, and reaching zero stops WidgetUpdateService.
 */
package app.theme.support;

import app.theme.golden.wheat.field.bigbencab.WidgetUpdateService;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Counts the enabled widgets. When none is left, the update service is stopped.
 */
public class WidgetCounter {

    private static final String KEY_COUNT = "widget_count";

    public static void onWidgetEnabled(Context context) {
        add(context, 1);
    }

    public static void onWidgetDisabled(Context context) {
        if (add(context, -1) == 0) {
            context.stopService(new Intent(context, WidgetUpdateService.class));
        }
    }

    private static int add(Context context, int change) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The count is clamped at zero: a disable with the count already at 0 stores 0 again and
        // still stops the service.
        int count = Math.max(0, prefs.getInt(KEY_COUNT, 0) + change);
        prefs.edit().putInt(KEY_COUNT, count).apply();
        return count;
    }
}
