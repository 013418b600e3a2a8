/*
 * Reads the weather settings that SettingsActivity writes into Settings.System, falling back to
 * defaults when a key is unset, and converts temperatures. The location key is built from
 * KEY_LOCATION plus the provider name. getLocation reads through the resolver recorded by the last
 * getWeatherProvider call, so that call must come first.
 */
package app.theme.support;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

import java.util.List;

/**
 * The weather settings, kept in Settings.System under keys of their own.
 */
public class WeatherPrefs {

    public static final String KEY_TEMP_UNIT = "weather_temp_unit";
    /** Followed by the weather provider's name. */
    public static final String KEY_LOCATION = "weather_location_";

    /** The resolver last given to getWeatherProvider, which is asked before every location look-up. */
    private static ContentResolver lastResolver;

    public static String getWeatherProvider(ContentResolver contentResolver) {
        lastResolver = contentResolver;
        return WeatherClient.PROVIDER;
    }

    /** "C" or "F". */
    public static String getTempUnit(ContentResolver contentResolver) {
        return get(contentResolver, KEY_TEMP_UNIT, "F");
    }

    /** The location saved for the provider, "" when none. */
    public static String getLocation(String provider) {
        // Before any getWeatherProvider call the resolver is null, so this gives the fallback.
        return get(lastResolver, KEY_LOCATION + provider, "");
    }

    private static String get(ContentResolver contentResolver, String key, String fallback) {
        String value = contentResolver == null ? null : Settings.System.getString(contentResolver, key);
        return value == null ? fallback : value;
    }

    /** A °F temperature in °C when toCelsius, else unchanged. */
    public static int convertTemperature(int fahrenheit, boolean toCelsius) {
        // The multiplication is done in int before the float division: 212 gives 180 * 5 / 9 =
        // 100, and 0 gives -160 / 9 = -17.8, which rounds to -18.
        return toCelsius ? Math.round((fahrenheit - 32) * 5 / 9f) : fahrenheit;
    }

    /** The name of an enabled location provider, or null when none is enabled. */
    public static String getLocationProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager.getProviders(true);
        // Takes the first enabled provider in the manager's list, with no provider preferred by
        // name.
        return providers.isEmpty() ? null : providers.get(0);
    }
}
