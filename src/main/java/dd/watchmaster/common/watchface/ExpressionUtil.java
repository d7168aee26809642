/*
 * Turns text templates from watch data into display strings. Bracketed tokens such as [H1] or
 * [$id] are first replaced with calendar digits, custom values, function results or
 * SimpleDateFormat output. Braced formulas such as {a+b} are then evaluated by a native library
 * against a fixed array of 30 live values covering time, battery, sensors, touch events and
 * weather. The static block loads that library and registers the variable names once, in the index
 * order that getExpressions fills, so the name list and the array slots must change together.
 * Formatters are cached in a shared LRU cache, and the public entry points are synchronized around
 * that shared state.
 */
package dd.watchmaster.common.watchface;

import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.LruCache;

import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.Function;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ExpressionUtil {
    /**
     * Holds up to 128 formatters, keyed by pattern plus the raw locale and time-zone tokens;
     * clearCache empties it.
     */
    private static transient LruCache<String, SimpleDateFormat> dateFormatCache = new LruCache<String, SimpleDateFormat>(128);
    /**
     * Non-greedy, so [a][b] yields two tokens, a and b, rather than one token spanning both.
     */
    private static transient Pattern textPattern = Pattern.compile("\\[(.+?)\\]");
    private static transient Pattern patternFormula = Pattern.compile("\\{(.+?)\\}");
    /**
     * Shared output buffer of getExpressions, sized in the static block to match the 30 registered
     * names.
     */
    private static double[] variables;

    private final static String MILLIS = "millis";      //当前毫秒数
    private final static String PI = "pi";              //PI value
    private final static String ACTIVE = "active";
    private final static String BATTERY_PHONE = "battery_phone";
    private final static String BATTERY_WATCH = "battery_watch";
    private final static String SENSOR_STEP_COUNTER = "sensor_step_counter";
    private final static String SENSOR_STEP_COUNTER_DISTANCE = "sensor_step_counter_distance";
    private final static String SENSOR_HEART_RATE = "sensor_heart_rate";
    private final static String SENSOR_COMPASS = "sensor_compass";
    private final static String TIME_SCREEN_ON_COUNT = "time_screen_on_count";
    private final static String TIME_SCREEN_ON = "time_screen_on";
    private final static String EVENT_TIME = "event_time";
    private final static String EVENT_X = "event_x";
    private final static String EVENT_Y = "event_y";
    private final static String EVENT_COUNT = "event_count";
    private final static String TAP_COUNT = "tap_count";

    private final static String BATTERY_STATUS_PHONE = "battery_status_phone";
    private final static String BATTERY_STATUS_WATCH = "battery_status_watch";

    private final static String BATTERY_STATUS_CHARGING = "battery_charging";
    private final static String BATTERY_STATUS_FULL = "battery_full";
    private final static String BATTERY_STATUS_DISCHARGING = "battery_discharging";

    private final static String CUR_WEATHER_ICON = "current_weather_condition";
    private final static String CUR_WEATHER_TEMP = "current_weather_temperature";
    private final static String CUR_WEATHER_MIN_TEMP = "current_weather_min_temperature";
    private final static String CUR_WEATHER_MAX_TEMP = "current_weather_max_temperature";

    private final static String WEATHER_CEL = "weather_celfah";

    private final static String IS_SUPPORT_FLOOR = "is_support_floor";
    private final static String SENSOR_FLOOR = "sensor_floor";
    private final static String IS_SUPPORT_CALORIE = "is_support_calorie";
    private final static String SENSOR_CALORIE = "sensor_calorie";

    private final static String FORE_WEATHER_CONDITION = "forecast_weather_condition_";
    private final static String FORE_WEATHER_MIN_TEMP = "forecast_weather_min_temperature_";
    private final static String FORE_WEATHER_MAX_TEMP = "forecast_weather_max_temperature_";


    static {
        // Runs when the class loads, so the library is in place before any nativeExpressionExcute
        // call.
        System.loadLibrary("Expression");
        // The order here matches the slots getExpressions writes: millis goes in variables[0] and
        // sensor_calorie in variables[29]. Adding a name therefore means adding a slot at the same
        // position and growing the array.
        nativeExpressionInit(new Object[]{MILLIS,      //0
                PI,                                         //1
                ACTIVE,                                        //2
                BATTERY_PHONE,                                        //3
                BATTERY_WATCH,                                        //4
                SENSOR_STEP_COUNTER,                                        //5
                SENSOR_STEP_COUNTER_DISTANCE,                                        //6
                SENSOR_HEART_RATE,                                        //7
                SENSOR_COMPASS,                                        //8
                TIME_SCREEN_ON_COUNT,                                        //9
                TIME_SCREEN_ON,           //10
                EVENT_TIME,          //11
                EVENT_X,                //12
                EVENT_Y,               //13
                EVENT_COUNT,                    //14
                TAP_COUNT,                    //15
                BATTERY_STATUS_PHONE,           //16
                BATTERY_STATUS_WATCH,            //17
                BATTERY_STATUS_CHARGING,//18
                BATTERY_STATUS_FULL, //19
                BATTERY_STATUS_DISCHARGING, //20
                CUR_WEATHER_ICON, //21
                CUR_WEATHER_TEMP, //22
                CUR_WEATHER_MIN_TEMP, //23
                CUR_WEATHER_MAX_TEMP, //24
                WEATHER_CEL, //25
                IS_SUPPORT_FLOOR,    //26
                SENSOR_FLOOR, //27
                IS_SUPPORT_CALORIE, //28
                SENSOR_CALORIE,});
        // 30 slots, one per registered name.
        variables = new double[30];

    }


    /**
     * Synchronized because the formatter cache and the shared variables array are static.
     */
    public static synchronized String expression(WatchData watchData, String source) {
        return expression(watchData, source, null, null);
    }

    /**
     * Bracket tokens are handled first, then braced formulas, so a bracket token may expand into
     * text that a later {} formula uses. Null tokens give Locale.US and the formatter's default
     * zone. Each replacement swaps every copy of the token in source, while the matcher keeps
     * walking the original string, so a repeated token is fully replaced on its first match and
     * later matches find nothing left to swap.
     */
    public static synchronized String expression(WatchData watchData, String source, String timeZoneToken, String localeToken) {
        if (source.contains("[")) {
            Matcher m = textPattern.matcher(source);
            while (m.find()) {
                String item = m.group(1);
                if (item.equals("th")) {
                    int day = watchData.getCalendar().get(Calendar.DATE);
                    // Days 11 to 13 map to 0 and so to th; any other day is picked by its last
                    // digit, e.g. day 1 gives st and day 12 gives th.
                    switch (day >= 11 && day <= 13 ? 0 : day % 10) {
                        case 1:
                            source = source.replace("[" + "th" + "]", "st");
                            break;
                        case 2:
                            source = source.replace("[" + "th" + "]", "nd");
                        case 3:
                            source = source.replace("[" + "th" + "]", "rd");
                        default:
                            source = source.replace("[" + "th" + "]", "th");
                            break;
                    }
                } else if (item.equals("dual_time_city") || item.equals("dual_time_city_3letter") ) {
                    //不改變 source

                } else if (item.equals("week")) {
                    source = source.replace("[" + "week" + "]", String.valueOf(watchData.getCalendar().get(Calendar.DAY_OF_WEEK)));
                } else if (item.equals("max_month")) {
                    source = source.replace("[" + "max_month" + "]", String.valueOf(watchData.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH)));
                } else if (item.equals("yesterday")) {
                    // The shared calendar is stepped back one day, read, and stepped forward
                    // again, so it ends as it began; on March 1 this yields the last day of
                    // February.
                    watchData.getCalendar().add(Calendar.DATE, -1);
                    int yesterdayDate = watchData.getCalendar().get(Calendar.DATE);
                    watchData.getCalendar().add(Calendar.DATE, 1);
                    source = source.replace("[" + "yesterday" + "]", String.valueOf(yesterdayDate));
                } else if (item.equals("tomorrow")) {
                    watchData.getCalendar().add(Calendar.DATE, 1);
                    int tomorrowDate = watchData.getCalendar().get(Calendar.DATE);
                    watchData.getCalendar().add(Calendar.DATE, -1);
                    source = source.replace("[" + "tomorrow" + "]", String.valueOf(tomorrowDate));
                } else if (item.equals("d1")) {
                    // Zero-padded to two digits, then one character taken: day 7 gives 07, so d1
                    // is 0 and d2 is 7.
                    source = source.replace("[" + "d1" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.DATE)).substring(0, 1));
                } else if (item.equals("d2")) {
                    source = source.replace("[" + "d2" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.DATE)).substring(1, 2));
                } else if (item.equals("h1")) {
                    // Calendar.HOUR runs 0 to 11; the padded 00 becomes 12, so at noon and
                    // midnight h1 is 1 and h2 is 2.
                    source = source.replace("[" + "h1" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.HOUR)).replace("00", "12").substring(0, 1));
                } else if (item.equals("h2")) {
                    source = source.replace("[" + "h2" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.HOUR)).replace("00", "12").substring(1, 2));
                } else if (item.equals("k1")) {
                    // Calendar.HOUR_OF_DAY is 0 at midnight, which the 1 to 24 clock shows as "24".
                    source = source.replace("[" + "k1" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.HOUR_OF_DAY)).replace("00", "24").substring(0, 1));
                } else if (item.equals("k2")) {
                    source = source.replace("[" + "k2" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.HOUR_OF_DAY)).replace("00", "24").substring(1, 2));
                } else if (item.equals("H1")) {
                    // 0 to 23 clock with no remapping: 9 pm gives 21, so H1 is 2 and H2 is 1.
                    source = source.replace("[" + "H1" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.HOUR_OF_DAY)).substring(0, 1));
                } else if (item.equals("H2")) {
                    source = source.replace("[" + "H2" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.HOUR_OF_DAY)).substring(1, 2));
                } else if (item.equals("M1")) {
                    // Calendar.MONTH starts at 0, hence +1: January gives 01, so M1 is 0 and M2 is
                    // 1.
                    source = source.replace("[" + "M1" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.MONTH) + 1).substring(0, 1));
                } else if (item.equals("M2")) {
                    source = source.replace("[" + "M2" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.MONTH) + 1).substring(1, 2));
                } else if (item.equals("m1")) {
                    source = source.replace("[" + "m1" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.MINUTE)).substring(0, 1));
                } else if (item.equals("m2")) {
                    source = source.replace("[" + "m2" + "]", String.format("%02d", watchData.getCalendar().get(Calendar.MINUTE)).substring(1, 2));
                } else if (item.startsWith("$/")) {
                    // Only the leading $ is cut off, so the id passed to Custom.findCustom still
                    // begins with /. An unknown id leaves the token in place.
                    String findItemId = item.substring(1, item.length());
                    Custom custom = Custom.findCustom(watchData.customs, findItemId);
                    if (custom != null) {
                        source = source.replace("[" + item + "]", custom.getValue());
                    }
                } else if (item.startsWith("$")) {
                    // The function id is everything after the $.
                    String findItemId = item.substring(1, item.length());
                    Function function = Function.find(watchData.functions, findItemId);
                    if (function.isNeedExpression()) {
                        // The recursive call re-enters this synchronized method on the same class
                        // monitor, which Java allows, and the result is stored on the function so
                        // it can be read just below.
                        function.setFormualValue(expression(watchData, function.getFormula()));
                    }
                    source = source.replace("[" + item + "]", function.getFormulaValue());
                } else {
                    // Null tokens are joined as the text null. The key holds the tokens
                    // unexpanded, so a formatter keeps the locale and zone resolved when it was
                    // built until clearCache runs.
                    String key = item + localeToken + timeZoneToken;
                    SimpleDateFormat simpleDateFormat;
                    if (dateFormatCache.get(key) != null) {
                        simpleDateFormat = dateFormatCache.get(key);
                    } else {
                        Locale locale = Locale.US;
                        if (StringUtils.isNotEmpty(localeToken)) {

                            // The locale token is itself a template and is expanded recursively; a
                            // result of default keeps Locale.US.
                            String localeName = expression(watchData, localeToken);
                            if (!StringUtils.equals("default", localeName)) {
                                locale = new Locale(localeName);
                            }
                        }
                        simpleDateFormat = new SimpleDateFormat(item, locale);

                        if (StringUtils.isNotEmpty(timeZoneToken)) {
                            // The time-zone token is expanded the same way, and the zone is taken
                            // from the Calendar that WatchData returns for that value.
                            String dateTimeZone = expression(watchData, timeZoneToken);
                            TimeZone timeZone = watchData.getCalendar(dateTimeZone).getTimeZone();
                            simpleDateFormat.setTimeZone(timeZone);
                        }
                        dateFormatCache.put(key, simpleDateFormat);
                    }

                    // Formats the current calendar instant; the formatter's own zone, when set
                    // above, decides the fields shown.
                    String date = simpleDateFormat.format(watchData.getCalendar().getTime());

                    source = source.replace("[" + item + "]", date);
                }
            }
        }
        if (source.contains("{")) {
            Matcher m = patternFormula.matcher(source);
            while (m.find()) {
                String item = m.group(1);
                //僅過濾.0結尾的數值
                String value = String.valueOf(parseFormula(watchData, item));
                if (value.endsWith(".0")) {
                    value = value.replace(".0", "");
                }
                source = source.replace("{" + item + "}", value);
            }
        }

        return source;
    }

    /**
     * Drops every cached formatter so each one is rebuilt from its tokens on next use.
     */
    public static synchronized void clearCache() {
        if (dateFormatCache != null) {
            dateFormatCache.evictAll();
        }
    }

    /**
     * Empty input gives 0. A plain number such as -2.5 is parsed directly without the native call,
     * and anything else goes to the native evaluator with the current variables. Every result is
     * rounded to two decimals.
     */
    private static double parseFormula(WatchData watchData, String formula) {
        double value = 0;
        if (TextUtils.isEmpty(formula)) {
            return value;
        } else if (isDouble(formula)) {
            value = Double.valueOf(formula);
        } else {
            value = nativeExpressionExcute(formula, getExpressions(watchData));
        }
        return resultRound(value, -2);
    }

    private static double[] getExpressions(WatchData watchData) {
        // Each call overwrites the same static array and returns it, so its contents hold only
        // until the next call.
        variables[0] = watchData.getCalendar().getTimeInMillis();
        variables[1] = Math.PI;
        variables[2] = InstantData.getInstance().globalActive;
        variables[3] = InstantData.getInstance().globalBatteryPhone;
        variables[4] = InstantData.getInstance().globalBatteryWatch;
        variables[5] = InstantData.getInstance().sensorStepCounter;
        variables[6] = InstantData.getInstance().sensorStepDistance;
        variables[7] = InstantData.getInstance().sensorHeartRate;
        variables[8] = InstantData.getInstance().sensorCompass;
        variables[9] = watchData.timeScreenOnCount;
        // Slots 10 and 11 hold milliseconds elapsed since the screen-on and event timestamps, not
        // the timestamps themselves.
        variables[10] = System.currentTimeMillis() - watchData.timeScreenOn; //timeScreenOn
        variables[11] = System.currentTimeMillis() - watchData.eventTime; //event_time
        variables[12] = watchData.eventX;
        variables[13] = watchData.eventY;
        variables[14] = watchData.eventCount;

        variables[15] = watchData.tapCount;

        variables[16] = InstantData.getInstance().globalBatteryStatusPhone;
        variables[17] = InstantData.getInstance().globalBatteryStatusWatch;

        // Battery status constants, so a formula can compare battery_status_phone against
        // battery_charging and the like.
        variables[18] = BatteryManager.BATTERY_STATUS_CHARGING;
        variables[19] = BatteryManager.BATTERY_STATUS_FULL;
        variables[20] = BatteryManager.BATTERY_STATUS_DISCHARGING;
        // Weather values are rounded to one decimal; when no current weather is present, fixed
        // fallback numbers go in instead.
        variables[21] = InstantData.getInstance().weatherCurrent != null ? resultRound(InstantData.getInstance().weatherCurrent.getIconCode()) : 0;
        variables[22] = InstantData.getInstance().weatherCurrent != null ? resultRound(InstantData.getInstance().weatherCurrent.getTemp()) : 20;

        variables[23] = InstantData.getInstance().weatherCurrent != null ? resultRound(InstantData.getInstance().weatherCurrent.getMinTemp()) : 25;
        variables[24] = InstantData.getInstance().weatherCurrent != null ? resultRound(InstantData.getInstance().weatherCurrent.getMaxTemp()) : 15;

        variables[25] = InstantData.getInstance().weatherCurrent != null ? (double) (InstantData.getInstance().weatherCurrent.isCelsius() ? 0 : 1) : 0; //0: Cel  1: Fah

        variables[26] = InstantData.getInstance().isSupportSensorFloor;
        variables[27] = InstantData.getInstance().sensorFloor;

        variables[28] = InstantData.getInstance().isSupportCalorie;
        variables[29] = InstantData.getInstance().sensorKcal;
        return variables;
    }

    /**
     * round is the negated count of decimals: -2 gives factor 100, so 3.14159 becomes
     * round(314.159) / 100 = 3.14. Math.round sends halves toward positive infinity, so -2.5 at 0
     * decimals gives -2.
     */
    public static double resultRound(double number, int round) {//round:舍入位置，-1表示保留一位小数
        double factor = Math.pow(10.0, (-round));
        return Math.round(number * factor) / factor;
    }

    /**
     * One-decimal form, used for the weather slots.
     */
    private static double resultRound(double number) {
        return resultRound(number, -1);
    }

    private static boolean isDouble(String cs) {
        return isDouble(cs, 10);
    }

    /**
     * Accepts digits valid in the radix, an optional leading minus, and a dot anywhere except the
     * first or last position. Examples: -3.5 is true, while -, 5. and .5 are all false.
     */
    private static boolean isDouble(String cs, int radix) {
        if (cs.isEmpty()) {
            return false;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (i == 0 && cs.charAt(i) == '-') {
                if (cs.length() == 1) {
                    return false;
                }
            } else if (i > 0 && cs.charAt(i) == '.') {
                if (i == (cs.length() - 1)) {
                    return false;
                }
            } else {
                if (Character.digit(cs.charAt(i), radix) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public native void nativeExpressionDestroy();

    /**
     * Registers the variable names; called once from the static block.
     */
    public native static void nativeExpressionInit(Object[] names);

    /**
     * Takes the formula text and the array filled by getExpressions, in the same order as the
     * names registered at init.
     */
    public native static double nativeExpressionExcute(String instr, double[] variables);

}
