/*
 * Evaluates ExpressionUtil.expression on a small WatchData parsed from JSON, at a fixed calendar
 * time. The data holds one custom (/color = red) and one function (twice = battery_watch * 2).
 * Bracket tokens expand to date parts, [$/path] to custom values, [$name] to function results, and
 * braces to formulas. setUp clears ExpressionUtil's cache and saves the watch battery from the
 * InstantData singleton; tearDown restores it, because both outlive a single test.
 */
package dd.watchmaster.common.watchface;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import dd.watchmaster.common.ContextProvider;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;

/**
 * NATIVE graphics like the face tests: the JVM lets only one Robolectric sandbox (class loader)
 * load libExpression, so every test touching ExpressionUtil must share that sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressionUtilTest {

    private WatchData data;
    private int savedBattery;

    @Before
    public void setUp() {
        ContextProvider.intialize(RuntimeEnvironment.getApplication());
        savedBattery = InstantData.getInstance().globalBatteryWatch;
        // Function values are cached until the time changes, so clearing the cache keeps a value
        // from an earlier test at the same time from leaking in.
        ExpressionUtil.clearCache();
        data = new Gson().fromJson("{\"title\":\"t\","
                + "\"customs\":[{\"key\":\"color\",\"path\":\"/color\",\"value\":\"red\"}],"
                + "\"functions\":[{\"key\":\"twice\",\"formula\":\"{battery_watch * 2}\"}]}", WatchData.class);
        setTime(3, 9, 5);
    }

    @After
    public void tearDown() {
        InstantData.getInstance().globalBatteryWatch = savedBattery;
    }

    /** 2024-01-<day> <hour>:<minute>, a Wednesday for day 3. */
    private void setTime(int day, int hour, int minute) {
        Calendar calendar = data.getCalendar();
        // clear() also zeroes milliseconds and every other field, so set gives one exact instant.
        calendar.clear();
        calendar.set(2024, Calendar.JANUARY, day, hour, minute, 7);
    }

    private String expr(String source) {
        return ExpressionUtil.expression(data, source);
    }

    @Test
    public void expandsDateTokensCustomsFunctionsAndFormulas() {
        InstantData.getInstance().globalBatteryWatch = 80;

        // At 09:05:07 on 2024-01-03: H gives 0 and 9, m gives 0 and 5, EEE gives Wed, d gives 0
        // and 3, M gives 0 and 1. The custom gives red, twice gives 80 * 2 = 160, and 80 > 50
        // gives 1.
        assertEquals("09:05 Wed 03/01 red 160 1",
                expr("[H1][H2]:[m1][m2] [EEE] [d1][d2]/[M1][M2] [$/color] [$twice] {battery_watch > 50 ? 1 : 0}"));
    }

    @Test
    public void twelveHourClockShowsTwelveAtMidnightAndOneBasedClockReachesTwentyFour() {
        setTime(3, 0, 0);
        // At 00:00 the 12-hour hour reads 12 and the 1-based k reads 24. At 13:00 below, h reads
        // 01 and k reads 13.
        assertEquals("12 24", expr("[h1][h2] [k1][k2]"));
        setTime(3, 13, 0);
        assertEquals("01 13", expr("[h1][h2] [k1][k2]"));
    }

    @Test
    public void daySuffixFollowsEnglishOrdinals() {
        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3, while 21, 22 and 23 do not.
        int[] days = {1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 30, 31};
        String[] want = {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "30th", "31st"};
        for (int i = 0; i < days.length; i++) {
            setTime(days[i], 12, 0);
            assertEquals(want[i], expr("[d][th]"));
        }
    }

    @Test
    public void functionValueIsKeptUntilTheTimeChanges() {
        InstantData.getInstance().globalBatteryWatch = 40;
        assertEquals("80", expr("[$twice]"));

        InstantData.getInstance().globalBatteryWatch = 45;
        // The battery changed but the time did not, so the cached 40 * 2 = 80 is returned.
        assertEquals("80", expr("[$twice]"));

        // Setting the calendar millis, even to the same value, counts as a time change and drops
        // the cache, so the result becomes 45 * 2 = 90.
        data.setCalendarMillis(data.getCalendar().getTimeInMillis());
        assertEquals("90", expr("[$twice]"));
    }

    @Test
    public void formulasRoundToTwoDecimalsAndUnreadableOnesGiveZero() {
        InstantData.getInstance().globalBatteryWatch = 80;
        // 80 / 3 = 26.666... rounds to 26.67; -2.50 prints as -2.5, and 7 prints without decimals,
        // so trailing zeros are dropped.
        assertEquals("26.67 -2.5 7", expr("{battery_watch / 3} {-2.50} {(1 + 2) * 2 + 1}"));
        // A syntax error, an unclosed parenthesis and an unknown name each evaluate to 0 instead
        // of failing.
        assertEquals("0 0 0", expr("{1 +* 2} {(1 + 2} {no_such_name * 2}"));
        // An unknown custom path is left in the output exactly as written.
        assertEquals("[$/nothing] stays", expr("[$/nothing] stays"));
    }
}
