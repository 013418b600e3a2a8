// Stand-in for the weather library (see README).
package com.survivingwithandroid.weather.lib.model;

public class City {

    private final String id;

    public City(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
