/*
 * Receives the current weather from the weather client, stores it in WeatherStore and sets the
 * widget's state to SUCESSED, or to FAILED on any error. show is shared with CityWeatherListener,
 * so every outcome redraws the widget the same way.
 */
package app.theme.support;

import app.theme.golden.wheat.field.bigbencab.ClockWeatherWidgetProvider;
import app.theme.golden.wheat.field.bigbencab.ClockWeatherWidgetProvider.WeatherState;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public class CurrentWeatherListener implements WeatherClient.WeatherEventListener {

    private final Context context;

    public CurrentWeatherListener(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather weather) {
        // Stored before show so the redraw reads the new weather. A failure leaves the last stored
        // weather in place.
        WeatherStore.getInstance(context).setCurrentWeather(weather);
        show(context, WeatherState.SUCESSED);
    }

    @Override
    public void onWeatherError(String message) {
        show(context, WeatherState.FAILED);
    }

    @Override
    public void onConnectionError(Throwable t) {
        show(context, WeatherState.FAILED);
    }

    /** Sets the widget's weather state and redraws the widget. */
    static void show(Context context, WeatherState state) {
        ClockWeatherWidgetProvider.setWeatherState(state);
        ClockWeatherWidgetProvider.updateWidgetViews(context, ClockWeatherWidgetProvider.getLocationViews(context));
    }
}
