/*
 * Stand-in for the weather library's client: no registry serves the library and its server can't be
 * reached. It answers from the JSON file that the system property weatherlib.data names:
 * {"cities": [{"id", "name", "lat", "lon", "condition", "weatherId", "temp" (°C),
 *              "forecast": [{"condition", "weatherId", "temp"}, ...]}, ...]}
 * Every answer goes to the listener before the call returns.
 */
package com.survivingwithandroid.weather.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.City;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.Weather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class WeatherClient {

    /** The one weather provider this client has. */
    public static final String PROVIDER = "file";

    private final Context context;
    private WeatherConfig config = new WeatherConfig();

    public WeatherClient(Context context) {
        this.context = context;
    }

    public void updateWeatherConfig(WeatherConfig config) {
        this.config = config;
    }

    public void getCurrentCondition(WeatherRequest request, WeatherEventListener listener) {
        JSONObject city = findCity(request, listener);
        if (city != null) {
            listener.onWeatherRetrieved(new CurrentWeather(weather(city)));
        }
    }

    public void getForecastWeather(WeatherRequest request, ForecastWeatherEventListener listener) {
        JSONObject city = findCity(request, listener);
        if (city != null) {
            JSONArray days = city.optJSONArray("forecast");
            List<Weather> forecast = new ArrayList<>();
            for (int i = 0; days != null && i < Math.min(days.length(), config.numDays); i++) {
                forecast.add(weather(days.optJSONObject(i)));
            }
            listener.onWeatherRetrieved(new WeatherForecast(forecast));
        }
    }

    /** Lists the cities nearest to the last location the named provider knows, nearest first. */
    public void searchCityByLocation(String provider, CityEventListener listener) throws LocationProviderNotFoundException {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.getAllProviders().contains(provider)) {
            throw new LocationProviderNotFoundException(provider);
        }
        Location here = manager.getLastKnownLocation(provider);
        JSONArray cities = readCities(listener);
        if (cities == null) {
            return;
        }
        if (here == null) {
            listener.onWeatherError("No location known to " + provider);
            return;
        }
        List<JSONObject> byDistance = new ArrayList<>();
        for (int i = 0; i < cities.length(); i++) {
            byDistance.add(cities.optJSONObject(i));
        }
        byDistance.sort(Comparator.comparingDouble(city -> distance(here, city)));
        List<City> nearest = new ArrayList<>();
        for (JSONObject city : byDistance.subList(0, Math.min(byDistance.size(), config.maxResult))) {
            nearest.add(new City(city.optString("id")));
        }
        listener.onCityListRetrieved(nearest);
    }

    private static float distance(Location here, JSONObject city) {
        float[] result = new float[1];
        Location.distanceBetween(here.getLatitude(), here.getLongitude(),
                city.optDouble("lat"), city.optDouble("lon"), result);
        return result[0];
    }

    private JSONObject findCity(WeatherRequest request, ErrorListener listener) {
        JSONArray cities = readCities(listener);
        if (cities == null) {
            return null;
        }
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            if (request.location.equals(city.optString("id")) || request.location.equalsIgnoreCase(city.optString("name"))) {
                return city;
            }
        }
        listener.onWeatherError("Unknown city: " + request.location);
        return null;
    }

    /** The file in place of the server: a missing or unreadable one is a connection error. */
    private static JSONArray readCities(ErrorListener listener) {
        try {
            return new JSONObject(Files.readString(Paths.get(System.getProperty("weatherlib.data")))).getJSONArray("cities");
        } catch (Exception e) {
            listener.onConnectionError(e);
            return null;
        }
    }

    private Weather weather(JSONObject json) {
        double celsius = json.optDouble("temp");
        double temp = config.unitSystem == WeatherConfig.UNIT_SYSTEM.I ? celsius * 9 / 5 + 32 : celsius;
        return new Weather(json.optString("condition"), json.optInt("weatherId"), (float) temp);
    }

    public interface ErrorListener {
        void onWeatherError(String message);

        void onConnectionError(Throwable t);
    }

    public interface WeatherEventListener extends ErrorListener {
        void onWeatherRetrieved(CurrentWeather weather);
    }

    public interface ForecastWeatherEventListener extends ErrorListener {
        void onWeatherRetrieved(WeatherForecast forecast);
    }

    public interface CityEventListener extends ErrorListener {
        void onCityListRetrieved(List<City> cities);
    }
}
