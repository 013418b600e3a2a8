/*
 * Renders a clock, date, weather and battery home-screen widget into one shared off-screen bitmap
 * and pushes it to every instance of this provider through AppWidgetManager. Battery updates,
 * refreshWidget and the weather listeners all reach buildLayout, which sets the time patterns, may
 * start a weather load, repaints the bitmap and attaches the click intents. Weather state and the
 * last seen location are static fields shared by all calls. loadWeather marks LOADDING and then
 * fetches by stored location, searches by city, or records NOPROVIDER or FAILED. drawContent
 * paints the background, time, date, then weather or a status message, and finishes with
 * drawBattery on the same canvas.
 */
package app.theme.golden.wheat.field.bigbencab;

import app.theme.support.CityWeatherListener;
import app.theme.support.CurrentWeatherListener;
import app.theme.support.DateFormatter;
import app.theme.support.DisplayUtil;
import app.theme.support.ClockIntentFactory;
import app.theme.support.ForecastWeatherListener;
import app.theme.support.FontLoader;
import app.theme.support.WeatherIconMapper;
import app.theme.support.WeatherTextMapper;
import app.theme.support.WeatherPrefs;
import app.theme.support.WeatherStore;
import app.theme.support.WidgetCounter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

public class ClockWeatherWidgetProvider extends AppWidgetProvider {

    /**
     * Set by updateBatteryWidget and updateBatteryLevel before they redraw; drawBattery reads it
     * for both the percent text and the fill width of the bar.
     */
    public static int batteryLevel;

    /**
     * Reused by every redraw and every widget instance. It is created lazily at the widget size
     * plus padding on each side, and it is recycled and nulled only in onDisabled, so the next
     * render creates it again.
     */
    private static Bitmap widgetBitmap;
    /**
     * Bound to widgetBitmap. releaseBitmaps nulls it along with the bitmap so that
     * renderWidgetBitmap binds a fresh canvas to the new bitmap.
     */
    private static Canvas widgetCanvas;

    /**
     * Set after the first ClockIntentFactory.create call, so the factory runs at most once per
     * process even when it returns null. A null result leaves the clock area without a click
     * action.
     */
    private static boolean clockIntentReady = false;

    private static PendingIntent clockIntent;

    private static boolean is12HourFormat = false;

    /**
     * Location seen by the previous buildLocationViews call; a different value forces a weather
     * reload. It starts empty, so an empty preference counts as unchanged.
     */
    private static String lastLocation = "";

    /**
     * Widget size follows the screen width. For a 720 px screen: baseWidth 550, screenWidthScale ≈
     * 0.509, widgetWidth = min(366, 550) = 366, widgetHeight = (int)(366 * 250/550) = 166.
     */
    private static final float baseWidth = DisplayUtil.getScreenWidth() > 1000 ?  660f : 550f;
    private static final float heightRatio = 250f / baseWidth;
    private static final float screenWidthScale = baseWidth / 1080;
    private static final int widgetWidth = Math.min((int)(DisplayUtil.getScreenWidth() * screenWidthScale), (int)baseWidth);
    private static final int widgetHeight = (int)(widgetWidth * heightRatio);
    /**
     * Transparent margin on every side of the bitmap; all drawing origins add it.
     */
    private static final int padding = DisplayUtil.dpToPx(8);


    private static String[] dayNames = new String[]{
            "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };

    private static String celsiusUnit = "C";
    private static String fahrenheitUnit = "F";

    /**
     * Chooses the status text shown when no current weather is stored. While it is LOADDING,
     * loadWeather ignores further calls.
     */
    private static WeatherState weatherState = WeatherState.UNKOWN;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdateService.requestUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is added; starts the update service and counts the widget.
        WidgetUpdateService.start(context);

        WidgetCounter.onWidgetEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed; frees the shared bitmap so it is not held while
        // no widget exists.
        releaseBitmaps();

        WidgetCounter.onWidgetDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Uses the caller's force flag directly and skips the location-change check that
     * updateBatteryLevel goes through.
     */
    public static void updateBatteryWidget(Context context, boolean forceWeatherUpdate, int percent) {
        batteryLevel = percent;

        final RemoteViews views = buildLayout(context, forceWeatherUpdate);
        pushAppWidgetViews(context, views);
    }

    /**
     * Same as updateBatteryWidget, but buildLocationViews decides whether to force a weather
     * reload.
     */
    public static void updateBatteryLevel(Context context, int percent) {
        batteryLevel = percent;

        final RemoteViews views = buildLocationViews(context);
        pushAppWidgetViews(context, views);
    }

    public static void refreshWidget(Context context) {
        final RemoteViews views = buildLocationViews(context);
        pushAppWidgetViews(context, views);
    }

    // Entry points used by the weather listeners
    public static WeatherState setWeatherState(WeatherState state) {
        // Returns its argument so that callers can use the new state inline.
        weatherState = state;
        return state;
    }

    public static void updateWidgetViews(Context context, RemoteViews views) {
        pushAppWidgetViews(context, views);
    }

    public static void requestWeather(Context context, String location) {
        fetchWeather(context, location);
    }

    public static RemoteViews getLocationViews(Context context) {
        return buildLocationViews(context);
    }

    private static void releaseBitmaps() {
        // Recycles only a live bitmap, so a second onDisabled does not recycle twice.
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }

        if (widgetCanvas != null) {
            widgetCanvas = null;
        }
    }

    private static RemoteViews buildLayout(Context context, boolean forceWeatherUpdate) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_3);

        // Runs before rendering because it sets the formatter patterns that drawContent reads, and
        // it may start a weather load that changes weatherState.
        updateTimeFormat(context, forceWeatherUpdate);

        views.setImageViewBitmap(R.id.widget_3, renderWidgetBitmap(context));

        if (!clockIntentReady) {
            clockIntent = ClockIntentFactory.create(context);
            clockIntentReady = true;
        }

        if (clockIntent != null) {
            views.setOnClickPendingIntent(R.id.widget_clock_3, clockIntent);
        }

        // A tap on the weather area opens SettingsActivity; a tap on the clock uses the intent
        // cached above.
        views.setOnClickPendingIntent(R.id.widget_weather_3, buildSettingsIntent(context));

        return views;
    }

    private static RemoteViews buildLocationViews(Context context) {
        final ContentResolver contentResolver = context.getContentResolver();

        String weatherProvider = WeatherPrefs.getWeatherProvider(contentResolver);

        String location = WeatherLocationPreference.getLocation(weatherProvider);

        RemoteViews views;
        // No reload is forced when the stored and the preferred location are both empty, or when
        // they are equal. TextUtils.isEmpty also treats null as empty. When the preference
        // changes, for example from empty to a city name, the else branch records it and forces a
        // reload.
        if ((TextUtils.isEmpty(location) && TextUtils.isEmpty(lastLocation)) || lastLocation.equals(location)) {
            views = buildLayout(context, false);
        } else {
            lastLocation = location;
            views = buildLayout(context, true);
        }

        return views;
    }

    /**
     * Uses hh when the system setting is 12-hour and HH otherwise. The date and weekday patterns
     * and the context are reapplied on every build.
     */
    private static void updateTimeFormat(Context context, boolean forceWeatherUpdate) {
        if (DateFormat.is24HourFormat(context)) {
            DateFormatter.getInstance().setTimePattern("HH", "mm");

            is12HourFormat = false;
        } else {
            DateFormatter.getInstance().setTimePattern("hh", "mm");

            is12HourFormat = true;
        }

        DateFormatter.getInstance().setDatePattern("MMM", "dd", "yyyy");

        DateFormatter.getInstance().setContext(context);

        DateFormatter.getInstance().setWeekdayPattern("EEE");

        // Weather loads without forcing only when nothing is stored and the state is still UNKOWN.
        // After FAILED or NOPROVIDER with no data, only a forced build retries.
        if ((WeatherStore.getInstance(context).getCurrentWeather() == null && weatherState == WeatherState.UNKOWN) || forceWeatherUpdate) {
            loadWeather(context);
        }
    }

    private static Bitmap renderWidgetBitmap(Context context) {
        if (widgetBitmap == null) {
            widgetBitmap = Bitmap.createBitmap(widgetWidth + padding * 2,  widgetHeight + padding * 2, Bitmap.Config.ARGB_8888);
        }
        if (widgetCanvas == null) {
            widgetCanvas = new Canvas(widgetBitmap);
        }

        // Needed because the same bitmap is reused; without it, text from the previous frame would
        // remain under the new one.
        widgetBitmap.eraseColor(Color.TRANSPARENT);

        drawContent(context);

        return widgetBitmap;
    }
    private static void drawContent(Context context){

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //scale widgetBg
        Bitmap backgroundSource = BitmapFactory.decodeResource(context.getResources(),R.drawable.widget_bg_3);
        Matrix matrix = new Matrix();
        // A scale of 1 by 1 leaves the background at its source size.
        matrix.postScale(1, 1);
        Bitmap background = Bitmap.createBitmap(backgroundSource, 0, 0, backgroundSource.getWidth(),
                backgroundSource.getHeight(), matrix, true);

        final int wSize = background.getWidth();
        final int hSize = background.getHeight();
        // Centres the background inside the widget area and adds the padding. With widgetWidth
        // 366, a 340 px background and 16 px padding, index_w = 16 + 13 = 29. A background wider
        // than the widget gives an offset smaller than the padding.
        final int index_w = padding + (widgetWidth - wSize)/2;
        final int index_h = padding + (widgetHeight - hSize)/2;

        widgetCanvas.drawBitmap(background, index_w, index_h, paint);

        // Refreshes the formatter's current time before the getters below read it.
        DateFormatter.getInstance().update();
        //hour
        String hour = DateFormatter.getInstance().getHour();
        //minute
        String minute = DateFormatter.getInstance().getMinute();
        //am/pm
        DateFormatter.getInstance().getAmPm();
        //dayOfWeek
        String dayOfWeek = DateFormatter.getInstance().getDayOfWeek();
        //month
        String month = DateFormatter.getInstance().getMonth();
        //day
        String day = DateFormatter.getInstance().getDay();

        Rect rect = new Rect();


        paint.setTypeface(FontLoader.getTypeface(context,
                context.getResources()
                        .getString(R.string.time_font_type)));

        //draw time
        if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.time_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.time_font_color_3));
            String timeStr = hour + ":" + minute;
            paint.getTextBounds(timeStr,0,timeStr.length(),rect);
            int h = rect.height();
            // drawText takes a baseline. Adding the measured text height puts the top of the
            // glyphs near the 18% line. With hSize 200, index_h 20 and h 40, the baseline is 36 +
            // 20 + 40 = 96.
            int top = (int)(hSize * 18 / 100.0F) + index_h + h;
            widgetCanvas.drawText(timeStr,(int)(wSize * 13 / 100.0F) + index_w, top, paint);
        }

        //draw date
        if (!TextUtils.isEmpty(day) && !TextUtils.isEmpty(month) && !TextUtils.isEmpty(dayOfWeek)) {
            String dateStr = day + "." + month + "," + dayOfWeek + ".";
            // Centre alignment makes the x at 30% of the background width the midpoint of the
            // date.
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.time_font_color_3));
            paint.getTextBounds(dateStr,0,dateStr.length(),rect);
            int h = rect.height();
            int top = (int)(hSize * 57 / 100.0F) + index_h + h;
            widgetCanvas.drawText(dateStr,(int)(wSize * 30 / 100.0F) + index_w, top, paint);
        }

        //draw weather
        CurrentWeather currentWeather = WeatherStore.getInstance(context).getCurrentWeather();


        // Weather is drawn only when the store holds current weather; otherwise one status line is
        // drawn in its place.
        if (currentWeather != null) {

            int iconResource = WeatherIconMapper.getIconRes(currentWeather.weather.currentCondition.getCondition(), currentWeather.weather.currentCondition.getWeatherId());

            int weatherTextResource = WeatherTextMapper.getTextRes(currentWeather.weather.currentCondition.getCondition(), currentWeather.weather.currentCondition.getWeatherId());

            Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),iconResource);
            int iconWidth = iconBitmap.getWidth();
            int iconHeight = iconBitmap.getHeight();

            Matrix iconMatrix = new Matrix();
            // The condition icon is drawn at half its decoded size, with its top-left at 40%
            // across and 15% down.
            iconMatrix.postScale(0.5f, 0.5f);
            Bitmap scaledIcon = Bitmap.createBitmap(iconBitmap, 0, 0, iconWidth,
                    iconHeight, iconMatrix, true);

            int iconTop = (int)(hSize * 15 / 100.0F);
            widgetCanvas.drawBitmap(scaledIcon, (int)(wSize * 40 / 100.0F) + index_w, iconTop + index_h, paint);


            //temp

            String cOrF = WeatherPrefs.getTempUnit(context.getContentResolver());
            WeatherPrefs.getWeatherProvider(context.getContentResolver());

            // The temperature is truncated to an int before conversion. The second argument tells
            // convertTemperature whether the chosen unit is "C".
            int temperature = (int) currentWeather.weather.temperature.getTemp();

            String tempStr = WeatherPrefs.convertTemperature(temperature, cOrF.equals(celsiusUnit))
                    + "\u00b0" + cOrF;


            if (!TextUtils.isEmpty(tempStr)) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(context.getResources().getColor(R.color.time_font_color_3));
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp02_font_size_3));
                paint.getTextBounds(tempStr,0,tempStr.length(),rect);
                int h = rect.height();
                int top = (int)(hSize * 50 / 100.0F) + index_h + h;
                widgetCanvas.drawText(tempStr,(int)(wSize * 62 / 100.0F) + index_w, top, paint);
            }

            String weatherText = context.getResources().getString(weatherTextResource);
            if (!TextUtils.isEmpty(weatherText)) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(context.getResources().getColor(R.color.time_font_color_3));
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp03_font_size_3));
                paint.getTextBounds(weatherText,0,weatherText.length(),rect);
                int h = rect.height();
                // The condition text sits on the same 18% row as the time. The temperature is
                // drawn lower, at 50%, in the same 62% column.
                int top = (int)(hSize * 18 / 100.0F) + index_h + h;
                widgetCanvas.drawText(weatherText,(int)(wSize * 62 / 100.0F) + index_w, top, paint);
            }

        } else {
            // Stays empty for SUCESSED, so no message is drawn when that state has no stored
            // weather.
            String noDataStr = "";
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size_3));

            if (weatherState == WeatherState.FAILED || weatherState == WeatherState.UNKOWN) {
                noDataStr = context.getResources().getString(R.string.weather_no_data_1);
            } else if (weatherState == WeatherState.LOADDING) {
                noDataStr = context.getResources().getString(R.string.text_loading);
            } else if (weatherState == WeatherState.NOPROVIDER) {
                noDataStr = context.getResources().getString(R.string.weather_no_location);
            }

            paint.getTextBounds(noDataStr,0,noDataStr.length(),rect);
            int h = rect.height();
            int top = (int)(hSize * 25 / 100.0F) + index_h + h;
            widgetCanvas.drawText(noDataStr,(int)(wSize * 65 / 100.0F) + index_w, top, paint);

        }

        // Drawn last so the battery text and bar sit on top of the weather content.
        drawBattery(context);

    }

    /**
     * Draws into widgetCanvas, so renderWidgetBitmap must have created it first. The background is
     * decoded only for its size, which gives the same origin that drawContent uses.
     */
    public static void drawBattery(Context context) {
        Bitmap background = BitmapFactory.decodeResource(context.getResources(),R.drawable.widget_bg_3);

        Matrix batteryMatrix = new Matrix();
        // Both bar images are narrowed to 80% of their width at full height, so the empty bar and
        // the fill line up.
        batteryMatrix.postScale(0.8f, 1);
        //scale the battery bar images
        Bitmap batteryEmptySource = BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_0);
        Bitmap batteryFullSource = BitmapFactory.decodeResource(context.getResources(),R.drawable.baterry_100);
        Bitmap batteryEmpty = Bitmap.createBitmap(batteryEmptySource, 0, 0,
                batteryEmptySource.getWidth(), batteryEmptySource.getHeight(), batteryMatrix, true);
        Bitmap batteryFull = Bitmap.createBitmap(batteryFullSource, 0, 0,
                batteryFullSource.getWidth(), batteryFullSource.getHeight(), batteryMatrix, true);

        int wSize = background.getWidth();
        int hSize = background.getHeight();
        int index_w = padding + (widgetWidth - wSize)/2;
        int index_h = padding + (widgetHeight - hSize)/2;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect();

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(FontLoader.getTypeface(context,
                context.getResources()
                        .getString(R.string.battery_font_type_3)));
        paint.setColor(context.getResources().getColor(R.color.battery_color_3));
        paint.setTextSize(context.getResources().getDimension(R.dimen.battery_size_3));
        String battery = batteryLevel + "%";
        paint.getTextBounds(battery,0,battery.length(),rect);
        int h = rect.height();
        int top = (int)(hSize * 80 / 100.0F) + index_h + h;
        // Left-aligned at 88% of the background width, near the right edge, in the same band as
        // the bar drawn at 85% down.
        widgetCanvas.drawText(battery,(int)(wSize * 88 / 100.0F) + index_w,top,paint);

        widgetCanvas.drawBitmap(batteryEmpty, wSize * 12 / 100.0F + index_w,
                (int)(hSize * 85 / 100.0F) + index_h, paint);

        Matrix fillMatrix = new Matrix();
        // The fill width is the level's fraction of the already narrowed bar. At 45, the fill is
        // 0.45 of the bar that was scaled to 0.8 width. At 0 there is no fill to draw.
        float scale = batteryLevel/100f;
        fillMatrix.postScale(scale, 1);

        if (batteryLevel > 0) {
            Bitmap fill = Bitmap.createBitmap(batteryFull, 0, 0,
                    batteryFull.getWidth(), batteryFull.getHeight(), fillMatrix, true);

            widgetCanvas.drawBitmap(fill, wSize * 12 / 100.0F + index_w,
                    (int)(hSize * 85 / 100.0F) + index_h, paint);
        }

    }

    public static void loadWeather(Context context) {
        if (weatherState != WeatherState.LOADDING) {
            // LOADDING is set before buildLocationViews. That nested build reaches
            // updateTimeFormat, whose call back into loadWeather then returns at the guard above
            // instead of recursing.
            weatherState =  WeatherState.LOADDING;

            buildLocationViews(context);

            String weatherProvider = WeatherPrefs.getWeatherProvider(context.getContentResolver());

            final String location = WeatherLocationPreference.getLocation(weatherProvider);

            // With no stored location, the city from the location provider is searched instead,
            // and CityWeatherListener handles the result.
            if (TextUtils.isEmpty(location)) {
                String city = WeatherPrefs.getLocationProvider(context);

                // No location provider: the status becomes NOPROVIDER and the widget is redrawn to
                // show the no-location text.
                if (city == null) {
                    weatherState = WeatherState.NOPROVIDER;
                    buildLocationViews(context);
                    refreshWidget(context);
                } else {
                    WeatherClient client = WeatherStore.getInstance(context).getClient();

                    if (client != null) {
                        try {
                            client.searchCityByLocation(city,
                                    new CityWeatherListener(context));
                        } catch (LocationProviderNotFoundException | SecurityException ex) {
                            // A missing location provider or a permission failure during the
                            // search ends as FAILED and a redraw.
                            setWeatherState(WeatherState.FAILED);
                            updateWidgetViews(context, buildLocationViews(context));
                        }
                    } else {
                        setWeatherState(WeatherState.FAILED);
                        updateWidgetViews(context, buildLocationViews(context));
                    }
                }
            } else {
                // The state stays LOADDING until the weather listeners replace it.
                fetchWeather(context, location);
            }
        }
    }

    /**
     * Like loadWeather, sets FAILED when WeatherStore holds no client.
     */
    private static void fetchWeather(Context context, String location) {
        WeatherClient client = WeatherStore.getInstance(context).getClient();

        if (client == null) {
            setWeatherState(WeatherState.FAILED);
            updateWidgetViews(context, buildLocationViews(context));
            return;
        }

        // The store's config is changed in place and then reapplied to the client before any
        // request is made.
        final WeatherConfig config = WeatherStore.getInstance(context).getConfig();
        config.ApiKey = "YOUR_API_KEY";

        // Asks for at most three results and a three-day forecast.
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;

        client.updateWeatherConfig(config);

        WeatherRequest request = new WeatherRequest(location);

        // Current conditions and forecast are two separate requests for the same location, and
        // each listener handles its own response.
        client.getCurrentCondition(request, new CurrentWeatherListener(context));

        client.getForecastWeather(request, new ForecastWeatherListener(context));
    }

    private static void pushAppWidgetViews(Context context, RemoteViews views) {
        // Updating by ComponentName applies the same views to every instance of this provider.
        ComponentName provider = new ComponentName(context, ClockWeatherWidgetProvider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(provider, views);
    }

    private static PendingIntent buildSettingsIntent(Context context) {
        // Request code 0 and no flags.
        return PendingIntent.getActivity(
                context,
                0,
                new Intent(context, SettingsActivity.class),
                0 // flags
        );
    }




    /**
     * drawContent maps FAILED and UNKOWN to the no-data text, LOADDING to the loading text and
     * NOPROVIDER to the no-location text; SUCESSED has no text.
     */
    public enum WeatherState{
        UNKOWN,
        LOADDING,
        SUCESSED,
        FAILED,
        NOPROVIDER
    }
}
