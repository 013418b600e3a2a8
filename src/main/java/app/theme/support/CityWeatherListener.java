/*
 * Receives the city list the weather client finds for a location and asks the provider for the
 * weather of the first city, by its id. An empty list and both error callbacks set the widget to
 * FAILED through CurrentWeatherListener.show, which also redraws it.
 */
package app.theme.support;

import app.theme.golden.wheat.field.bigbencab.ClockWeatherWidgetProvider;
import app.theme.golden.wheat.field.bigbencab.ClockWeatherWidgetProvider.WeatherState;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Loads the weather of the nearest city found for the device's location.
 */
public class CityWeatherListener implements WeatherClient.CityEventListener {

    private final Context context;

    public CityWeatherListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        if (cities.isEmpty()) {
            CurrentWeatherListener.show(context, WeatherState.FAILED);
        } else {
            // Only the first city is used, and the rest of the list is ignored.
            ClockWeatherWidgetProvider.requestWeather(context, cities.get(0).getId());
        }
    }

    @Override
    public void onWeatherError(String message) {
        CurrentWeatherListener.show(context, WeatherState.FAILED);
    }

    @Override
    public void onConnectionError(Throwable t) {
        CurrentWeatherListener.show(context, WeatherState.FAILED);
    }
}
