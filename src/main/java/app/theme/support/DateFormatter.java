package app.theme.support;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the time taken by the last update() with the patterns set on it, in the context's locale.
 */
public class DateFormatter {

    private static final DateFormatter instance = new DateFormatter();

    private String hourPattern = "HH";
    private String minutePattern = "mm";
    private String monthPattern = "MMM";
    private String dayPattern = "dd";
    private String weekdayPattern = "EEE";
    private Locale locale = Locale.getDefault();
    private Date now = new Date();

    public static DateFormatter getInstance() {
        return instance;
    }

    public void setTimePattern(String hourPattern, String minutePattern) {
        this.hourPattern = hourPattern;
        this.minutePattern = minutePattern;
    }

    /** The widget shows no year, so yearPattern is not kept. */
    public void setDatePattern(String monthPattern, String dayPattern, String yearPattern) {
        this.monthPattern = monthPattern;
        this.dayPattern = dayPattern;
    }

    public void setWeekdayPattern(String weekdayPattern) {
        this.weekdayPattern = weekdayPattern;
    }

    public void setContext(Context context) {
        // Takes the first locale of the context's configuration, which is its preferred one.
        locale = context.getResources().getConfiguration().getLocales().get(0);
    }

    public void update() {
        now = new Date();
    }

    private String format(String pattern) {
        // A new SimpleDateFormat is made on each call, so it uses the default time zone at the
        // time of formatting. A TimeZone.setDefault before a redraw shows up in the next getters.
        return new SimpleDateFormat(pattern, locale).format(now);
    }

    public String getHour() {
        return format(hourPattern);
    }

    public String getMinute() {
        return format(minutePattern);
    }

    public String getAmPm() {
        return format("a");
    }

    public String getDayOfWeek() {
        return format(weekdayPattern);
    }

    public String getMonth() {
        return format(monthPattern);
    }

    public String getDay() {
        return format(dayPattern);
    }
}
