/*
 * A started service that keeps one receiver registered between onCreate and onDestroy, for battery
 * and time broadcasts. A battery broadcast passes its percentage to the provider, and any time
 * broadcast redraws the whole widget. requestUpdate reads the sticky battery broadcast without
 * registering anything, then redraws with that level.
 */
package app.theme.golden.wheat.field.bigbencab;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * While it runs, the widget follows the battery level and the clock.
 */
public class WidgetUpdateService extends Service {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                ClockWeatherWidgetProvider.updateBatteryLevel(context, batteryPercent(intent));
            } else {
                // Reached for TIME_TICK, TIME_CHANGED and TIMEZONE_CHANGED, the only other actions
                // in the filter.
                ClockWeatherWidgetProvider.refreshWidget(context);
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, WidgetUpdateService.class));
    }

    /** Redraws the widget with the battery level of the last battery broadcast. */
    public static void requestUpdate(Context context) {
        // A null receiver registers nothing and returns the sticky battery intent, or null when
        // none was sent.
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no sticky intent, the provider's last known level is reused.
        int percent = battery == null ? ClockWeatherWidgetProvider.batteryLevel : batteryPercent(battery);
        ClockWeatherWidgetProvider.updateBatteryWidget(context, false, percent);
    }

    private static int batteryPercent(Intent battery) {
        // The percentage is an integer and is truncated: level 30 at scale 50 gives 3000 / 50 =
        // 60, and missing extras give 0 * 100 / 100 = 0.
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
