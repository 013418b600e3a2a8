// Stand-in for the weather library (see README): the settings the client is given.
package com.survivingwithandroid.weather.lib;

public class WeatherConfig {

    /** M: metric (°C), I: imperial (°F). */
    public enum UNIT_SYSTEM { M, I }

    /** Not checked by this stand-in, which asks no server. */
    public String ApiKey;
    public int maxResult = 1;
    public int numDays = 1;
    public UNIT_SYSTEM unitSystem = UNIT_SYSTEM.M;
}
