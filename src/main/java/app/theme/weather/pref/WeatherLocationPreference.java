/*
 * A text preference for a city name. Its static getLocation hands the reading to WeatherPrefs,
 * which uses the resolver from the last getWeatherProvider call.
 */
package app.theme.weather.pref;

import app.theme.support.WeatherPrefs;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * The city whose weather the widget shows, by name. Empty: the city nearest to the device.
 */
public class WeatherLocationPreference extends EditTextPreference {

    /**
     * The attribute constructor is the one used when the preference is inflated from XML.
     */
    public WeatherLocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The location the user saved for the weather provider, "" when none. */
    public static String getLocation(String provider) {
        return WeatherPrefs.getLocation(provider);
    }
}
