/*
 * Fetches current weather and a forecast for either the device position or a user-chosen province,
 * and keeps the results both in the ApParamDao settings store and in static AppParam fields.
 * updateWidgetWithNetworkCall throttles refreshes to one per 15 minutes and queues perform on a
 * single background thread. perform takes an in-process flag and a file lock, resolves
 * coordinates, calls the weather endpoint and fills a WeatherInfo. It then hands off to
 * updateImageIcon and getWeatherForecast, which in turn loads forecast icons. Icons are looked up
 * in ImageTable before being downloaded, and downloaded icons are written back there.
 */
package com.bralevex.calendardc.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.bralevex.calendardc.bean.Country;
import com.bralevex.calendardc.bean.WeatherForecast;
import com.bralevex.calendardc.bean.WeatherInfo;
import com.bralevex.calendardc.bean.WeatherLocation;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.db.ImageTable;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.StreamUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
public class WeatherService extends Thread {
    /**
     * Group key under which every setting this class reads or writes is kept in ApParamDao, such
     * as LastTime, unit, province and weather_info.
     */
    private static final String GROUP_NAME = "Weather";
    private static final String TAG = "WidgetUpdater";
    /**
     * One worker thread, so perform calls queued by updateWidgetWithNetworkCall run one after
     * another rather than in parallel.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * In-process guard checked at the start of perform; a call that finds it true returns at once,
     * and the outer finally in perform resets it.
     */
    private static boolean processingWeather = false;
    /**
     * Channel and lock on weather_fetch.lock, set by perform and released and closed in its outer
     * finally; being static, they refer to the most recent perform call.
     */
    private static FileChannel fileChannel = null;
    private static FileLock fileLock = null;

    /**
     * Downloads the province list for a country, identified by its woeid and code, and parses the
     * JSON with snake_case field mapping into WeatherLocationList, which the return type requires
     * to be an ArrayList of WeatherLocation. Any failure, including a null country, is printed and
     * yields null.
     */
    public static ArrayList<WeatherLocation> getProvinces(Country country) {
        InputStream connection = null;

        try {
            String url = "https://app-backend.example/geoplanet/location_data.php?type=province&country_woeid=" + country.woeid +
                    "&country_code=" + country.code + "&application=CalendarDC";
            connection = AppUtil.getHttpConnection(url);
            String responseString = AppUtil.inputStreamAsString(connection);

            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            WeatherLocationList weatherLocationList = gson.fromJson(responseString, WeatherLocationList.class);

            return weatherLocationList;
        }

        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Skips the refresh when the stored LastTime is under 15 minutes old: with LastTime 09:50 and
     * now 10:00 the limit is 09:45, 09:50 is after it, so nothing runs. An empty or unparsable
     * LastTime falls through to the fetch because the exception is swallowed.
     */
    public static void updateWidgetWithNetworkCall(Context context, String language) {
        ApParamDao apParamDao = new ApParamDao(context);

        try {
            String lastUpdateWeather = apParamDao.getParam(GROUP_NAME, "LastTime");

            if (!lastUpdateWeather.isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, -15);
                Date limitTime = calendar.getTime();

                if (DateUtil.toDate(lastUpdateWeather, "dd/MM/yyyy HH:mm").after(limitTime)) {
                    return;
                }
            }
        }

        catch (Exception ex) {
        }

        // The fetch runs off the calling thread; this method returns before any network work
        // begins.
        executor.execute(() -> {
            perform(context, language);
        });
    }

    /**
     * Runs one full refresh. When another process holds the lock nothing is written, but every
     * return inside the inner try still reaches the inner finally, which stamps LastTime. A failed
     * or location-less run therefore also delays the next attempt by 15 minutes via
     * updateWidgetWithNetworkCall.
     */
    public static void perform(Context context, String language) {
        if (processingWeather) return;

        processingWeather = true;

        try {
            // Fahrenheit is the default unless the stored unit param is exactly F or C.
            String unit = "F";

            // Cross-process lock so only one fetch runs at a time
            File lockFile = new File(context.getFilesDir(), "weather_fetch.lock");
            RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw");
            fileChannel = randomAccessFile.getChannel();

            // tryLock returns null instead of blocking when another process owns the lock, and the
            // run is skipped.
            fileLock = fileChannel.tryLock();
            if (fileLock == null) {
                Log.d("WeatherService", "Another process is already fetching, skipping");
                return;
            }

            WeatherInfo weatherInfo = new WeatherInfo();
            ApParamDao apParamDao = new ApParamDao(context);
            InputStream connection = null;

            try {
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                String weatherLocation = "";

                String locationMethod = apParamDao.getParam(GROUP_NAME, "location_method");

                // Manual mode applies when fine location permission is missing or the user chose
                // manual. In that branch, coordinates come from the saved province only if
                // location_method is non-empty, so an unset method without permission leaves
                // weatherLocation empty and the run stops below.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || "manual".equals(locationMethod)) {
                    if (!locationMethod.isEmpty()) {
                        weatherLocation = getManualLocation(apParamDao, gson);
                    }
                }

                else {
                    // Asks the fused provider for a fresh fix at balanced power accuracy; the
                    // token is not cancelled anywhere here, so only the 20-second wait below
                    // bounds the request.
                    FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                    Task<Location> locationTask = fusedLocationClient.getCurrentLocation(
                            com.google.android.gms.location.Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                            new CancellationTokenSource().getToken()
                    );

                    Location location = null;

                    try {
                        location = Tasks.await(locationTask, 20, TimeUnit.SECONDS);
                    }

                    catch (Exception ex) {
                        // Timeout hoặc lỗi khác
                    }

                    // With no fix, the last stored device coordinates are reused, and only if none
                    // were ever stored does it fall back to the chosen province.
                    if (location == null) {
                        String savedLocation = apParamDao.getParam(GROUP_NAME, "weather_location");
                        if (savedLocation.isEmpty()) weatherLocation = getManualLocation(apParamDao, gson);
                        else weatherLocation = savedLocation;
                    }

                    else {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        // Coordinates travel as "lat;lon" text, such as 10.5;106.25, and are saved
                        // so a later run without a fix can reuse them.
                        weatherLocation = latitude + ";" + longitude;
                        apParamDao.updateParam(GROUP_NAME, "weather_location", weatherLocation);
                    }
                }

                if (weatherLocation.isEmpty()) {
                    return;
                }

                String paramUnit = apParamDao.getParam(GROUP_NAME, "unit");

                if (paramUnit.equals("F") || paramUnit.equals("C")) {
                    unit = paramUnit;
                }

                // Maps app language codes to the ones sent in the request: VN becomes vi, jp
                // becomes ja, ko becomes kr and cn becomes zh_tw. Any other code passes through
                // unchanged.
                String paramLanguage = language;

                if (language.equals("VN")) {
                    paramLanguage = "vi";
                }

                else if (language.equals("jp")) {
                    paramLanguage = "ja";
                }

                else if (language.equals("ko")) {
                    paramLanguage = "kr";
                }

                else if (language.equals("cn")) {
                    paramLanguage = "zh_tw";
                }

                // Splits "10.5;106.25" into "10.5" and "106.25"; index 0 is latitude and index 1
                // longitude for this request and for the geocode and forecast calls that follow.
                String[] coordinates = weatherLocation.split(";");
                String url = "https://app-backend.example/app/weather/weather_info.php?lat=" + coordinates[0] + "&lon=" + coordinates[1] +
                        "&APPID=YOUR_APP_ID&lang=" + paramLanguage;
                // C selects metric units; the only other value unit can hold here is F, which
                // selects imperial.
                if (unit.equals("C")) {
                    url += "&units=metric";
                }

                else {
                    url += "&units=imperial";
                }

                connection = AppUtil.getHttpConnection(url);
                String responseString = AppUtil.inputStreamAsString(connection);

                if (responseString == null) return;

                // Gson maps the untyped JSON into a HashMap whose nested objects are LinkedTreeMap
                // and arrays ArrayList, which is what the casts below rely on. A response without
                // a weather entry ends the run before anything is stored.
                HashMap<String, Object> data = gson.fromJson(responseString, HashMap.class);
                if (data.isEmpty()) return;

                if (data.get("weather") == null) return;

                weatherInfo.setUnit(unit);
                weatherInfo.setLocation(data.get("name").toString());

                // An empty name is replaced by one cached per coordinate pair, such as key
                // weather_location_10.5_106.25. On a cache miss the reverse geocoder is called and
                // its result is stored under that key.
                if (weatherInfo.getLocation().isEmpty()) {
                    String locationKey = "weather_location_" + coordinates[0] + "_" + coordinates[1];
                    String cachedLocation = apParamDao.getParam(GROUP_NAME, locationKey);

                    if (cachedLocation.isEmpty()) {
                        String locationName = getWeatherLocation(coordinates[0], coordinates[1], paramLanguage);
                        cachedLocation = locationName;

                        apParamDao.updateParam(GROUP_NAME, "weather_location_" + coordinates[0] + "_" + coordinates[1], cachedLocation);
                    }

                    weatherInfo.setLocation(cachedLocation);
                }

                // Only the first weather condition is used. Its code joins icon and id with a
                // dash, so icon 10d and id 500 give 10d-500, which getWeatherIcon later splits
                // back apart. The description is localized by getWeather from the icon part alone.
                ArrayList<LinkedTreeMap<String, Object>> weatherArray = (ArrayList<LinkedTreeMap<String, Object>>) data.get("weather");
                LinkedTreeMap<String, Object> weatherObject = weatherArray.get(0);

                String description = weatherObject.get("description").toString();
                String code = weatherObject.get("icon").toString() + "-" + weatherObject.get("id").toString();

                weatherInfo.setDescription(StringUtil.upperFirstLetter(getWeather(weatherObject.get("icon").toString(), description, paramLanguage)));

                LinkedTreeMap<String, Object> mainObject = (LinkedTreeMap<String, Object>) data.get("main");

                String humidity = mainObject.get("humidity").toString() + "%";
                weatherInfo.setHumidity(humidity);

                // Temperature is floored, not rounded: 23.7 becomes 23 and -0.5 becomes -1.
                float tempFloat = Float.parseFloat(mainObject.get("temp").toString());
                int temp = (int) Math.floor(tempFloat);
                weatherInfo.setTemp(String.valueOf(temp));

                weatherInfo.setTempMin(Float.parseFloat(mainObject.get("temp_min").toString()));
                weatherInfo.setTempMax(Float.parseFloat(mainObject.get("temp_max").toString()));
                // Local time of this fetch, kept inside the stored WeatherInfo.
                weatherInfo.setLastTime(StringUtil.format(new Date(), "d/M/yyyy HH:m:ss"));
                weatherInfo.setCode(code);

                Calendar calendar = Calendar.getInstance();
                calendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                JSONObject jsonObject = new JSONObject(responseString);

                // Sunrise, sunset and the zone offset are read again through org.json as long and
                // int values. Sunrise and sunset are epoch seconds, and timezone is the location's
                // offset from UTC in seconds.
                JSONObject sysObject = jsonObject.getJSONObject("sys");
                long sunriseTimestamp = sysObject.getLong("sunrise");
                long sunsetTimestamp = sysObject.getLong("sunset");

                int timezoneOffset = jsonObject.getInt("timezone");

                String timezoneID;

                // On API 26 and up, the times are shown at the location's own fixed offset: offset
                // 25200 is +07:00, so a sunrise at 22:45 UTC prints as 05:45 AM.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ZoneOffset zoneOffset = ZoneOffset.ofTotalSeconds(timezoneOffset);

                    Instant instantSunrise = Instant.ofEpochSecond(sunriseTimestamp);
                    Instant instantSunset = Instant.ofEpochSecond(sunsetTimestamp);

                    LocalDateTime sunriseTime = LocalDateTime.ofInstant(instantSunrise, zoneOffset);
                    LocalDateTime sunsetTime = LocalDateTime.ofInstant(instantSunset, zoneOffset);

                    DateTimeFormatter formatterJava8 = DateTimeFormatter.ofPattern("hh:mm a");
                    String sunriseFormatted = sunriseTime.format(formatterJava8);
                    String sunsetFormatted = sunsetTime.format(formatterJava8);

                    weatherInfo.setSunrise(sunriseFormatted);
                    weatherInfo.setSunset(sunsetFormatted);
                }

                else {
                    // Without java.time, a TimeZone ID is picked from those whose raw offset
                    // equals the offset in milliseconds, so 25200 becomes 25200000. The first
                    // match is used, or UTC when none has that offset.
                    String[] availableIDs = TimeZone.getAvailableIDs(timezoneOffset * 1000);

                    if (availableIDs.length > 0) {
                        timezoneID = availableIDs[0];
                    } else {
                        timezoneID = "UTC";
                    }

                    Date sunriseDate = new Date(sunriseTimestamp * 1000L);
                    Date sunsetDate = new Date(sunsetTimestamp * 1000L);

                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone(timezoneID));

                    String sunriseTime = sdf.format(sunriseDate);
                    String sunsetTime = sdf.format(sunsetDate);

                    weatherInfo.setSunrise(sunriseTime);
                    weatherInfo.setSunset(sunsetTime);
                }

                // The WeatherInfo is saved as JSON and published in AppParam before the icon and
                // forecast steps, so a failure in those steps still leaves the current weather
                // stored.
                apParamDao.updateParam(GROUP_NAME, "weather_info", gson.toJson(weatherInfo));
                AppParam.currentWeatherInfo = weatherInfo;

                updateImageIcon(context, code);

                getWeatherForecast(context, coordinates[0], coordinates[1], unit, paramLanguage);
            }

            catch (Exception ex) {
                ex.printStackTrace();
            }

            finally {
                // Runs on success, on each early return and after a caught exception in the inner
                // try, recording the attempt time that updateWidgetWithNetworkCall compares
                // against.
                try {
                    apParamDao.updateParam(GROUP_NAME, "LastTime", StringUtil.format(new Date(), "dd/MM/yyyy HH:mm"));

                    if (connection != null) {
                        connection.close();
                    }
                }

                catch (Exception ignored) {
                }
            }
        }

        catch (Exception ex) {
            Log.e("WeatherService", "Lock error", ex);
        }

        finally {
            // Cleared even when the lock could not be taken, so the next call can try again.
            processingWeather = false;

            try {
                if (fileLock != null) {
                    fileLock.release();
                }

                if (fileChannel != null) {
                    fileChannel.close();
                }
            }

            catch (IOException ignored) {
            }
        }
    }

    /**
     * Reverse-geocodes the coordinates into a place name in the given language, preferring city
     * and using locality when city is empty. Any failure, including a missing field, returns an
     * empty string.
     */
    private static String getWeatherLocation(String lat, String lon, String language) {
        String result = "";
        String url = "https://api.bigdatacloud.net/data/reverse-geocode-client?latitude=" + lat + "&longitude=" + lon +
                "&localityLanguage=" + language;

        try (InputStream connection = AppUtil.getHttpConnection(url)) {
            String responseString = AppUtil.inputStreamAsString(connection);
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

            HashMap<String, Object> data = gson.fromJson(responseString, HashMap.class);
            result = data.get("city").toString();

            if (result.isEmpty()) {
                result = data.get("locality").toString();
            }
        }

        catch (Exception ex) {
            result = "";
        }

        return result;
    }

    /**
     * Builds "lat;lon" from the province saved as JSON under the province param. With none saved
     * it returns an empty string, which makes perform stop without fetching.
     */
    private static String getManualLocation(ApParamDao apParamDao, Gson gson) throws Exception {
        String weatherLocationDataJson = apParamDao.getParam(GROUP_NAME, "province");
        String weatherLocation = "";

        if (!weatherLocationDataJson.isEmpty()) {
            WeatherLocation weatherLocationData = gson.fromJson(weatherLocationDataJson, WeatherLocation.class);
            weatherLocation = weatherLocationData.getLat() + ";" + weatherLocationData.getLon();
        }

        return weatherLocation;
    }

    /**
     * Fetches the forecast with the same coordinates, units and language as the current weather,
     * parsed with default Gson naming rather than the snake_case policy used elsewhere. The raw
     * JSON is saved under weather_forecast and the parsed object is set on
     * AppParam.weatherForecastInfo before icons are loaded. Any error is printed and leaves the
     * results of earlier steps in place.
     */
    private static void getWeatherForecast(Context context, String lat, String lon, String unit, String language) {
        try {
            ApParamDao apParamDao = new ApParamDao(context);

            String url = "http://app-backend.example:6688/api/weather/weather_forecast?lat=" + lat + "&lon=" + lon +
                    "&appId=YOUR_APP_ID&lang=" + language;

            if (unit.equals("C")) {
                url += "&unit=metric";
            }

            else {
                url += "&unit=imperial";
            }

            InputStream connection = AppUtil.getHttpConnection(url);
            String responseString = AppUtil.inputStreamAsString(connection);
            Gson gson = new GsonBuilder().create();
            AppParam.weatherForecastInfo = gson.fromJson(responseString, WeatherForecast.class);

            apParamDao.updateParam(GROUP_NAME, "weather_forecast", responseString);

            getForecastIcons(context);
        }

        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills AppParam.forecastIcon with one bitmap per distinct day code, checking the in-memory
     * map first, then ImageTable, and downloading only on a miss; downloaded bytes are inserted
     * into ImageTable. A code repeated across days is handled once. Any exception stops the loop
     * silently, keeping icons added so far.
     */
    public static void getForecastIcons(Context context) {
        ImageTable imageTable = new ImageTable(context);

        try {
            if (AppParam.weatherForecastInfo != null) {
                for (WeatherForecast.WeatherDay weatherDay : AppParam.weatherForecastInfo.getWeatherDays()) {
                    String code = weatherDay.getCode();

                    if (!AppParam.forecastIcon.containsKey(code)) {
                        byte[] imageData = imageTable.getImage(code);

                        if (imageData == null) {
                            imageData = ImageUtil.convertBitmapToByteArray(getWeatherIcon(weatherDay.getCode()));

                            if (imageData != null) {
                                imageTable.insertImage(code, imageData);
                            }
                        }

                        if (imageData != null) {
                            AppParam.forecastIcon.put(code, ImageUtil.getImage(imageData));
                        }
                    }
                }
            }
        }

        catch (Exception ignored) {
        }
    }

    /**
     * Sets AppParam.currentWeatherIcon and its code. A stored image in ImageTable wins. If none is
     * stored but the in-memory icon already has this code, only the code is kept and nothing is
     * downloaded. Otherwise the icon is fetched, and a non-null bitmap is made current and saved
     * to ImageTable; a failed download leaves the previous icon and code unchanged.
     */
    public static void updateImageIcon(Context context, String weatherIconCode) throws Exception {
        ImageTable imageTable = new ImageTable(context);
        byte[] imageData = imageTable.getImage(weatherIconCode);

        if (imageData != null || (AppParam.currentWeatherIcon != null && weatherIconCode.equals(AppParam.currentWeatherIconCode))) {
            AppParam.currentWeatherIconCode = weatherIconCode;
            if (imageData != null) {
                AppParam.currentWeatherIcon = ImageUtil.getImage(imageData);
            }
            return;
        }

        Bitmap bitmap = getWeatherIcon(weatherIconCode);

        if (bitmap != null) {
            if (weatherIconCode.equals(AppParam.currentWeatherIconCode) && AppParam.currentWeatherIcon != null) {
                return;
            }

            AppParam.currentWeatherIconCode = weatherIconCode;
            AppParam.currentWeatherIcon = bitmap;

            if (bitmap != null) {
                imageTable.insertImage(weatherIconCode, ImageUtil.convertBitmapToByteArray(bitmap));
            }
        }
    }

    /**
     * Downloads the icon for a code of the form icon-id and decodes it. A null connection, an
     * IOException while reading, empty data, or bytes BitmapFactory cannot decode all give null. A
     * code with no dash makes codes[1] throw, and that exception reaches the caller.
     */
    private static Bitmap getWeatherIcon(String weatherIconCode) throws Exception {
        Bitmap bitmap = null;
        InputStream connection = null;
        String url = "";

        try {
            String[] codes = weatherIconCode.split("-");
            url = "http://app-backend.example/api/weather/get_image_icon.php?icon=" + codes[0] + "&id=" + codes[1];

            byte[] imageData = null;

            try {
                connection = AppUtil.getHttpConnection(url);

                if (connection == null) {
                    return null;
                }

                imageData = StreamUtil.readStreamToByteArray(connection);
            }

            catch (IOException e) {
                Log.e(TAG, "Failed to download weather icon: " + url, e);
                return null;
            }

            finally {
                StreamUtil.closeQuietly(connection);
            }

            if (imageData != null && imageData.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            }
        }

        finally {
            if (connection != null) {
                connection.close();
            }
        }

        return bitmap;
    }

    /**
     * Only vi gets replacement text, and only for the four icon pairs listed, matching both their
     * d and n forms. Any other language or icon returns weatherText unchanged.
     */
    public static String getWeather(String weatherIconCode, String weatherText, String language) {
        String result = weatherText;

        if (language.equals("vi")) {
            if (weatherIconCode.equals("04d") || weatherIconCode.equals("04n")) {
                result = "Nhiều mây";
            }

            else if (weatherIconCode.equals("02d") || weatherIconCode.equals("02n")) {
                result = "Ít mây";
            }

            else if (weatherIconCode.equals("50d") || weatherIconCode.equals("50n")) {
                result = "Sương mù";
            }

            else if (weatherIconCode.equals("11d") || weatherIconCode.equals("11n")) {
                result = "Mưa bão";
            }
        }

        return result;
    }
}
