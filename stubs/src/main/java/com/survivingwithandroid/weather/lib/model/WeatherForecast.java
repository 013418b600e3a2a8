// Stand-in for the weather library (see README): one Weather a day, from tomorrow on.
package com.survivingwithandroid.weather.lib.model;

import java.util.List;

public class WeatherForecast {

    public final List<Weather> days;

    public WeatherForecast(List<Weather> days) {
        this.days = days;
    }
}
