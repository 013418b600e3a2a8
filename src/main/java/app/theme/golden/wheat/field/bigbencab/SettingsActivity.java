/*
 * Shows the settings screen from R.xml.settings and listens to each of its top-level preferences.
 * A change is written into Settings.System under the key WeatherPrefs reads, and the widget is
 * redrawn at once so it shows the new value.
 */
package app.theme.golden.wheat.field.bigbencab;

import app.theme.support.WeatherPrefs;
import app.theme.weather.pref.WeatherLocationPreference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;

/**
 * The temperature unit and the weather location. A change is saved where WeatherPrefs reads it,
 * then the widget is redrawn.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        PreferenceScreen screen = getPreferenceScreen();
        // getPreferenceCount counts only the screen's direct children, so a preference nested in a
        // category would get no listener.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            screen.getPreference(i).setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The location key ends in the provider's name, and calling getWeatherProvider here also
        // records the resolver that WeatherPrefs.getLocation later reads with.
        String key = preference instanceof WeatherLocationPreference
                ? WeatherPrefs.KEY_LOCATION + WeatherPrefs.getWeatherProvider(getContentResolver())
                : WeatherPrefs.KEY_TEMP_UNIT;
        Settings.System.putString(getContentResolver(), key, newValue.toString());

        ClockWeatherWidgetProvider.refreshWidget(this);
        // Returning true lets the preference keep the new value as well.
        return true;
    }
}
