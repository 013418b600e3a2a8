// Stand-in for the weather library (see README).
package com.survivingwithandroid.weather.lib.exception;

public class LocationProviderNotFoundException extends Exception {

    public LocationProviderNotFoundException(String provider) {
        super("No location provider named " + provider);
    }
}
