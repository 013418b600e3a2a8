/*
 * Maps a weather id to the string resource for its condition, through WeatherIconMapper.group.
 */
package app.theme.support;

import app.theme.golden.wheat.field.bigbencab.R;

public class WeatherTextMapper {

    /** In the order of WeatherIconMapper's groups. */
    private static final int[] texts = {
            R.string.weather_thunderstorm, R.string.weather_drizzle, R.string.weather_rain,
            R.string.weather_snow, R.string.weather_mist, R.string.weather_clear, R.string.weather_clouds
    };

    public static int getTextRes(String condition, int weatherId) {
        // The array must keep seven entries, one per group, or a group index would run past its
        // end.
        return texts[WeatherIconMapper.group(weatherId)];
    }
}
