/*
 * Receives the forecast from the weather client and keeps it in WeatherStore for the next redraw,
 * without redrawing itself. A success replaces the stored forecast whole.
 */
package app.theme.support;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/**
 * Stores the forecast. A failed forecast changes nothing: the widget's state follows the current
 * weather's request.
 */
public class ForecastWeatherListener implements WeatherClient.ForecastWeatherEventListener {

    private final Context context;

    public ForecastWeatherListener(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(WeatherForecast forecast) {
        WeatherStore.getInstance(context).setForecast(forecast);
    }

    /**
     * Both error callbacks are left empty, so a failure keeps any forecast stored before it.
     */
    @Override
    public void onWeatherError(String message) {
    }

    @Override
    public void onConnectionError(Throwable t) {
    }
}
