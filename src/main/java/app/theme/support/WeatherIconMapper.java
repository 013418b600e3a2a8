/*
 * Maps a weather id to a drawable through group, which WeatherTextMapper also uses, so an icon and
 * its text always agree.
 */
package app.theme.support;

import app.theme.golden.wheat.field.bigbencab.R;

public class WeatherIconMapper {

    private static final int[] icons = {
            R.drawable.weather_thunderstorm, R.drawable.weather_drizzle, R.drawable.weather_rain,
            R.drawable.weather_snow, R.drawable.weather_mist, R.drawable.weather_clear, R.drawable.weather_clouds
    };

    public static int getIconRes(String condition, int weatherId) {
        return icons[group(weatherId)];
    }

    /**
     * The group of a weather id: 0 thunderstorm (2xx), 1 drizzle (3xx), 2 rain (5xx), 3 snow (6xx),
     * 4 mist (7xx), 5 clear (800), 6 clouds (80x and any other id).
     */
    static int group(int weatherId) {
        // Checked before the switch, because 800 / 100 is 8, which the switch sends to clouds
        // along with 801 to 804.
        if (weatherId == 800) {
            return 5;
        }
        // Integer division keeps the hundreds: 502 / 100 = 5, which is rain. Ids in 1xx, 4xx or
        // 9xx fall through to clouds.
        switch (weatherId / 100) {
            case 2: return 0;
            case 3: return 1;
            case 5: return 2;
            case 6: return 3;
            case 7: return 4;
            default: return 6;
        }
    }
}
