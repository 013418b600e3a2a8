// Stand-in for the weather library (see README).
package com.survivingwithandroid.weather.lib.model;

public class CurrentWeather {

    public final Weather weather;

    public CurrentWeather(Weather weather) {
        this.weather = weather;
    }
}
