// Stand-in for the weather library (see README): names the city, by id or by name.
package com.survivingwithandroid.weather.lib.request;

public class WeatherRequest {

    public final String location;

    public WeatherRequest(String location) {
        this.location = location;
    }
}
