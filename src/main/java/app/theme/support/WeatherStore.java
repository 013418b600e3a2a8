/*
 * A process-wide holder shared by the weather listeners and the widget. The listeners write the
 * last current weather and forecast, and the widget reads them. All requests go through the one
 * client and config kept here, and both values stay null until the first success.
 */
package app.theme.support;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/**
 * Holds the weather client, its config and the last weather it gave.
 */
public class WeatherStore {

    private static WeatherStore instance;

    private final WeatherClient client;
    private final WeatherConfig config = new WeatherConfig();
    private CurrentWeather currentWeather;
    private WeatherForecast forecast;

    private WeatherStore(Context context) {
        // The application context keeps this process-long store from holding on to the activity or
        // service that first asked for it.
        client = new WeatherClient(context.getApplicationContext());
    }

    /**
     * Synchronized so that two first callers can't build two clients. The contexts of later
     * callers are ignored.
     */
    public static synchronized WeatherStore getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherStore(context);
        }
        return instance;
    }

    public WeatherClient getClient() {
        return client;
    }

    public WeatherConfig getConfig() {
        return config;
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }

    public void setForecast(WeatherForecast forecast) {
        this.forecast = forecast;
    }
}
