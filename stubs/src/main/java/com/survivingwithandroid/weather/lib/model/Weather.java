// Stand-in for the weather library (see README): the weather of one city at one time.
package com.survivingwithandroid.weather.lib.model;

public class Weather {

    public final Condition currentCondition;
    public final Temperature temperature;

    public Weather(String condition, int weatherId, float temp) {
        currentCondition = new Condition(condition, weatherId);
        temperature = new Temperature(temp);
    }

    public static class Condition {
        private final String condition;
        private final int weatherId;

        Condition(String condition, int weatherId) {
            this.condition = condition;
            this.weatherId = weatherId;
        }

        public String getCondition() {
            return condition;
        }

        public int getWeatherId() {
            return weatherId;
        }
    }

    public static class Temperature {
        private final float temp;

        Temperature(float temp) {
            this.temp = temp;
        }

        public float getTemp() {
            return temp;
        }
    }
}
