/*
 * End-to-end Robolectric tests of the clock-weather widget. A widget is placed through a shadowed
 * AppWidgetManager and the provider renders into a bitmap. The tests then read pixels at fixed
 * points of that bitmap to check the time, date, battery bar, weather icon and weather text.
 * Weather comes from a JSON file written in setUp, while location, battery and installed apps are
 * faked through shadows and sticky broadcasts. The static state of the provider and WeatherStore
 * is reset before each test.
 */
package app.theme.golden.wheat.field.bigbencab;

import app.theme.golden.wheat.field.bigbencab.ClockWeatherWidgetProvider.WeatherState;
import app.theme.support.DateFormatter;
import app.theme.support.WeatherIconMapper;
import app.theme.support.WeatherPrefs;
import app.theme.support.WeatherStore;
import app.theme.support.WeatherTextMapper;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.Weather;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

/**
 * The home screen places the widget; widget_bg_3 (300 x 150) lands at (49, 24) of its bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClockWeatherWidgetProviderTest.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWeatherWidgetProviderTest {

    /**
     * The colors expected for the filled and empty parts of the battery bar, and the color counted
     * as drawn text.
     */
    static final int BAR_FILL = 0xFF43A047, BAR_EMPTY = 0xFF9E9E9E, WHITE = 0xFFFFFFFF;

    /** The home screen's part: what the provider pushes for its component reaches its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards the component-wide update to every id of the provider, since only per-id
            // views are returned by getViewFor.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = (Host) shadowOf(AppWidgetManager.getInstance(app));
    private LocationManager locationManager;

    /** A new process on a device with a half full battery, GPS as its one location provider, and weather data. */
    @Before
    public void setUp() throws Exception {
        // Without this reset, these statics would carry a singleton, a last location and a clock
        // intent flag over from an earlier test.
        setStaticField(WeatherStore.class, "instance", null);
        setStaticField(ClockWeatherWidgetProvider.class, "lastLocation", "");
        setStaticField(ClockWeatherWidgetProvider.class, "clockIntentReady", false);
        ClockWeatherWidgetProvider.setWeatherState(WeatherState.UNKOWN);
        setBattery(50, 100);
        locationManager = app.getSystemService(LocationManager.class);
        // With the network provider off, GPS is the one enabled provider that getLocationProvider
        // can return.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        File data = folder.newFile();
        // London has rain (501) at 12.5 with four forecast entries, and Paris is clear (800). Each
        // city has coordinates for nearest-city look-ups.
        Files.writeString(data.toPath(), "{'cities': ["
                + "{'id': '2643743', 'name': 'London', 'lat': 51.51, 'lon': -0.13, 'condition': 'Rain', 'weatherId': 501, 'temp': 12.5,"
                + " 'forecast': [{'weatherId': 803, 'temp': 10}, {'weatherId': 500, 'temp': 11}, {'weatherId': 600, 'temp': -1}, {'weatherId': 800, 'temp': 9}]},"
                + "{'id': '2988507', 'name': 'Paris', 'lat': 48.85, 'lon': 2.35, 'condition': 'Clear', 'weatherId': 800, 'temp': 21}]}");
        // unknownCityOrMissingDataFails later points this property at a missing file.
        System.setProperty("weatherlib.data", data.getPath());
    }

    private void setBattery(int level, int scale) {
        // Sticky, so a later registerReceiver with a null receiver still reads it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    /** Places a widget: the host sends APPWIDGET_ENABLED and APPWIDGET_UPDATE. */
    private int place() {
        return host.createWidget(ClockWeatherWidgetProvider.class, R.layout.widget_main_3);
    }

    private Bitmap bitmap(int widgetId) {
        // Reads the rendered bitmap from the image view that the provider fills.
        ImageView image = host.getViewFor(widgetId).findViewById(R.id.widget_3);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The intent that tapping the area starts, or null. */
    private Intent tap(int widgetId, int area) {
        // performClick returns false when the area has no click action, which gives null.
        return host.getViewFor(widgetId).findViewById(area).performClick() ? shadowOf(app).getNextStartedActivity() : null;
    }

    private static WeatherState state() {
        return getStaticField(ClockWeatherWidgetProvider.class, "weatherState");
    }

    private void saveLocation(String city) {
        Settings.System.putString(app.getContentResolver(), WeatherPrefs.KEY_LOCATION + WeatherClient.PROVIDER, city);
    }

    private Weather weather() {
        return WeatherStore.getInstance(app).getCurrentWeather().weather;
    }

    private static int whitePixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        // Counts pixels of exactly opaque white in the half-open rectangle [left, right) × [top,
        // bottom).
        int[] pixels = new int[(right - left) * (bottom - top)];
        bitmap.getPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
        return (int) Arrays.stream(pixels).filter(pixel -> pixel == WHITE).count();
    }

    /** The pixels of the condition and temperature, right of the weather icon. */
    private static int[] weatherText(Bitmap bitmap) {
        int[] pixels = new int[100 * 80];
        // Returned whole so that two renders can be compared pixel by pixel.
        bitmap.getPixels(pixels, 0, 100, 235, 45, 100, 80);
        return pixels;
    }

    private static int hour() {
        // Parses the hour as last formatted, so it follows the 12 or 24 h pattern set on
        // DateFormatter.
        return Integer.parseInt(DateFormatter.getInstance().getHour());
    }

    @Test
    public void placedWidgetShowsTimeDateAndBattery() {
        // A time zone where it is past 15:00, so that the 12 h and the 24 h hour differ.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (39 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24));
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // 30 of 50 is 60 %.
        setBattery(30, 50);

        Bitmap bitmap = bitmap(place());

        assertTrue(hour() >= 15);
        assertTrue(whitePixels(bitmap, 88, 51, 168, 100) > 100); // time
        assertTrue(whitePixels(bitmap, 80, 105, 200, 128) > 30); // date
        assertEquals(BAR_FILL, bitmap.getPixel(85 + 40, 156));  // 60 % of the 80 px bar
        // 60 px into the bar is past the 48 px that 60 % of 80 fills.
        assertEquals(BAR_EMPTY, bitmap.getPixel(85 + 60, 156));

        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        ClockWeatherWidgetProvider.refreshWidget(app);
        // With the 12 h setting, the same 15 h must come out as 3.
        assertTrue(hour() <= 12);
    }

    @Test
    public void batteryBroadcastRedrawsWhileServiceRuns() {
        int id = place();
        // Creating the service registers its receiver, and the sticky broadcasts below reach it
        // once the main looper runs.
        Robolectric.buildService(WidgetUpdateService.class).create();

        setBattery(180, 200);
        shadowOf(app.getMainLooper()).idle();

        // 180 of 200 is 90 %, which fills 72 px, so the pixel 70 px in is filled.
        assertEquals(90, ClockWeatherWidgetProvider.batteryLevel);
        assertEquals(BAR_FILL, bitmap(id).getPixel(85 + 70, 156));

        setBattery(0, 100);
        shadowOf(app.getMainLooper()).idle();
        // At 0 %, even the first pixels are empty.
        assertEquals(BAR_EMPTY, bitmap(id).getPixel(85 + 1, 156));
    }

    @Test
    public void enableStartsAndCountsAndDisableReleasesAndStops() {
        Bitmap bitmap = bitmap(place());
        // Enabling the first widget started the update service and counted one widget.
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("widget_count", -1));

        new ClockWeatherWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));

        // Disabling frees the widget's bitmap.
        assertTrue(bitmap.isRecycled());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("widget_count", -1));
        // The count reached zero, so WidgetCounter stopped the service.
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void savedLocationShowsItsWeatherInTheChosenUnit() {
        saveLocation("London");

        Bitmap bitmap = bitmap(place());

        assertEquals(WeatherState.SUCESSED, state());
        assertEquals(501, weather().currentCondition.getWeatherId());
        // 12.5 is stored as 54.5, which is 12.5 × 9 / 5 + 32.
        assertEquals(54.5f, weather().temperature.getTemp(), 0.01f);
        assertEquals(3, WeatherStore.getInstance(app).getForecast().days.size());
        // A pixel inside the weather icon, which for id 501 is the rain drawable.
        assertEquals(0xFF1E88E5, bitmap.getPixel(189, 66)); // the rain icon
        int[] fahrenheit = weatherText(bitmap);
        assertTrue(whitePixels(bitmap, 235, 45, 335, 125) > 100);

        Settings.System.putString(app.getContentResolver(), WeatherPrefs.KEY_TEMP_UNIT, "C");
        ClockWeatherWidgetProvider.refreshWidget(app);
        // Switching to C changes the number drawn, so the text pixels differ.
        assertFalse(Arrays.equals(fahrenheit, weatherText(bitmap)));
    }

    @Test
    public void fahrenheitTurnsIntoCelsiusOnlyWhenAsked() {
        assertEquals(100, WeatherPrefs.convertTemperature(212, true));
        // -17.8 rounds to -18.
        assertEquals(-18, WeatherPrefs.convertTemperature(0, true));
        assertEquals(54, WeatherPrefs.convertTemperature(54, false));
    }

    @Test
    public void deviceLocationLoadsTheNearestCity() {
        // Versailles lies close to Paris and far from London, so Paris is the nearest city in the
        // data.
        Location versailles = new Location(LocationManager.GPS_PROVIDER);
        versailles.setLatitude(48.80);
        versailles.setLongitude(2.13);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, versailles);

        place();

        assertEquals(WeatherState.SUCESSED, state());
        // This is Paris's clear sky, id 800.
        assertEquals(800, weather().currentCondition.getWeatherId());
    }

    @Test
    public void noEnabledProviderShowsNoLocation() {
        // Turning location off leaves getLocationProvider with no provider.
        shadowOf(locationManager).setLocationEnabled(false);

        Bitmap bitmap = bitmap(place());

        assertEquals(WeatherState.NOPROVIDER, state());
        // Something is drawn in the weather text area in place of the weather.
        assertTrue(whitePixels(bitmap, 200, 51, 290, 75) > 20);
    }

    @Test
    public void unknownCityOrMissingDataFails() {
        saveLocation("Atlantis");
        Bitmap bitmap = bitmap(place());
        // Atlantis is not in the data, so the city look-up fails.
        assertEquals(WeatherState.FAILED, state());
        assertTrue(whitePixels(bitmap, 200, 51, 290, 75) > 20);

        saveLocation("London");
        // A missing data file makes the request fail even for a known city.
        System.setProperty("weatherlib.data", folder.getRoot() + "/missing.json");
        ClockWeatherWidgetProvider.refreshWidget(app);
        assertEquals(WeatherState.FAILED, state());
        // No request has succeeded in this test, so no weather was ever stored.
        assertNull(WeatherStore.getInstance(app).getCurrentWeather());
    }

    @Test
    public void weatherIdGroupsPickIconAndText() {
        // One id per group, in the order of the groups array. 802 shows that an 80x id other than
        // 800 counts as clouds.
        int[] ids = {211, 301, 502, 601, 741, 800, 802};
        String[] groups = {"thunderstorm", "drizzle", "rain", "snow", "mist", "clear", "clouds"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("weather_" + groups[i], app.getResources().getResourceEntryName(WeatherIconMapper.getIconRes("", ids[i])));
            assertEquals("weather_" + groups[i], app.getResources().getResourceEntryName(WeatherTextMapper.getTextRes("", ids[i])));
        }
    }

    @Test
    public void weatherAreaOpensSettingsWhoseChangesRedrawTheWidget() {
        saveLocation("London");
        int id = place();

        Intent intent = tap(id, R.id.widget_weather_3);
        // Tapping the weather area opens the settings screen.
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The screen lists exactly two preferences: the temperature unit and the location.
        assertEquals(2, activity.getListView().getAdapter().getCount());

        Preference location = activity.findPreference("weather_location");
        // Calling the listener directly runs SettingsActivity's save and refresh without typing
        // into the dialog.
        location.getOnPreferenceChangeListener().onPreferenceChange(location, "Paris");
        // The saved location now loads Paris's weather.
        assertEquals(800, weather().currentCondition.getWeatherId());

        int[] fahrenheit = weatherText(bitmap(id));
        Preference unit = activity.findPreference(activity.getString(R.string.pref_key_temp_unit));
        unit.getOnPreferenceChangeListener().onPreferenceChange(unit, "C");
        assertFalse(Arrays.equals(fahrenheit, weatherText(bitmap(id))));
    }

    @Test
    public void clockAreaOpensTheClockAppWhenOneIsInstalled() {
        int id = place();
        // No app handles ACTION_SHOW_ALARMS yet, so ClockIntentFactory gave null and the area has
        // no action.
        assertNull(tap(id, R.id.widget_clock_3));

        // Cleared, as in setUp, before the refresh below.
        setStaticField(ClockWeatherWidgetProvider.class, "clockIntentReady", false);
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        IntentFilter showAlarms = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        // resolveActivity matches implicit intents only against filters that carry
        // CATEGORY_DEFAULT.
        showAlarms.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, showAlarms);
        ClockWeatherWidgetProvider.refreshWidget(app);

        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, tap(id, R.id.widget_clock_3).getAction());
    }
}
