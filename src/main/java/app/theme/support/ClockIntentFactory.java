/*
 * Builds the tap action that opens the alarms screen of an installed clock app.
 */
package app.theme.support;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

public class ClockIntentFactory {

    /** Opens the clock app's alarms, or null when no installed app shows them. */
    public static PendingIntent create(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // Callers get null here rather than a pending intent for an action that no activity
        // handles.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
