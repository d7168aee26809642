/*
 * Stand-in for the servers the phone app calls, which cannot be reached here, as one loopback HTTP
 * server:
 * - the remote config server (ConfigHelper's CONFIG_URL, /v1/activity/config/list): an object whose
 *   "result" array's first element holds the keys the app reads (useApiWunderground,
 *   keyApiWunderground, keyApiOpenweather);
 * - the weather APIs weatherlib 1.6.0 builds plain-http URLs for: OpenWeatherMap's
 *   api.openweathermap.org/data/2.5/weather and /data/2.5/forecast/daily (?lat=&lon=&units=&APPID=)
 *   and Weather Underground's api.wunderground.com/api/<key>/<features>/<lang>/<lat>,<lon>.json,
 *   answered in those providers' JSON formats.
 * The weather is computed from the request's coordinates and the date (UTC): temperatures from
 * latitude and season, sunrise and sunset from the sun's position, and the sky, humidity, pressure
 * and wind from a hash of both. A key it did not hand out gets the provider's error, as the API
 * gives it: Weather Underground's "response.error" in a 200 reply, OpenWeatherMap's
 * {"cod":401,"message":...} with HTTP status 401 (OpenWeatherMap's status is its "cod").
 * The app is pointed at it by settings: ConfigHelper reads its URL from the "config.url" system
 * property, and weatherlib's http requests come through the JVM's http.proxyHost/http.proxyPort, so
 * they arrive here in absolute form, naming the API host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final String KEY_OPENWEATHER = "standin-openweather-key";
    private static final String KEY_WUNDERGROUND = "standin-wunderground-key";
    private static final long DAY = 24 * 60 * 60;

    // Sky kinds: OpenWeatherMap condition id, main, description, icon; Wunderground icon, text;
    // cloud cover in percent.
    private static final int[] IDS = {800, 801, 802, 803, 804, 500, 300, 211, 600, 701};
    private static final String[] MAIN = {"Clear", "Clouds", "Clouds", "Clouds", "Clouds", "Rain", "Drizzle", "Thunderstorm", "Snow", "Mist"};
    private static final String[] DESCRIPTION = {"clear sky", "few clouds", "scattered clouds", "broken clouds", "overcast clouds", "light rain", "light intensity drizzle", "thunderstorm", "light snow", "mist"};
    private static final String[] ICON = {"01", "02", "03", "04", "04", "10", "09", "11", "13", "50"};
    private static final String[] WU_ICON = {"clear", "partlycloudy", "partlycloudy", "mostlycloudy", "cloudy", "rain", "chancerain", "tstorms", "snow", "fog"};
    private static final String[] WU_TEXT = {"Clear", "Partly Cloudy", "Scattered Clouds", "Mostly Cloudy", "Overcast", "Rain", "Light Drizzle", "Thunderstorm", "Snow", "Fog"};
    private static final int[] CLOUDS = {0, 20, 40, 75, 100, 90, 90, 90, 90, 50};
    private static final double[] SKY_ODDS = {0.30, 0.45, 0.57, 0.67, 0.75, 0.85, 0.90, 0.94};

    private static HttpServer server;

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one), once per process; returns its port.
     */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        return server.getAddress().getPort();
    }

    /**
     * One day's weather at a place, as the stand-in computes it: temperatures in degrees Celsius
     * (tests read these), wind in m/s, pressure in hPa, rain in mm and snow in cm for the day;
     * sunrise and sunset in seconds since the epoch.
     */
    public static class Day {
        final int sky;
        public final double temp;
        public final double minTemp;
        public final double maxTemp;
        final int humidity;
        final int pressure;
        final double windSpeed;
        final int windDeg;
        final double rain;
        final double snow;
        final long sunrise;
        final long sunset;

        Day(double lat, double lon, long epochDay) {
            int dayOfYear = (int) ((epochDay % 365.2425 + 365.2425) % 365.2425) + 1;
            double season = Math.cos(2 * Math.PI * (dayOfYear - 172) / 365.2425) * Math.signum(lat);
            double mean = 28 - 0.33 * Math.abs(lat) + 9 * season * Math.min(Math.abs(lat), 60) / 60
                    + 6 * (hash(lat, lon, epochDay, 0) - 0.5);

            double h = hash(lat, lon, epochDay, 1);
            int kind = SKY_ODDS.length;
            for (int i = 0; i < SKY_ODDS.length; i++) {
                if (h < SKY_ODDS[i]) {
                    kind = i;
                    break;
                }
            }
            if (kind == SKY_ODDS.length) {
                kind = mean < 2 ? 8 : 9;
            } else if ((kind == 5 || kind == 6) && mean < 0) {
                kind = 8;
            }
            sky = kind;

            double swing = 2 + 5 * (1 - CLOUDS[kind] / 100.0);
            temp = round(mean, 2);
            minTemp = round(mean - swing, 2);
            maxTemp = round(mean + swing, 2);
            humidity = (int) Math.round(40 + 35 * hash(lat, lon, epochDay, 2) + CLOUDS[kind] / 4.0);
            pressure = (int) Math.round(1028 - 30 * h);
            windSpeed = round(0.5 + 9.5 * hash(lat, lon, epochDay, 3), 2);
            windDeg = (int) (360 * hash(lat, lon, epochDay, 4));
            double fall = round(1 + 12 * hash(lat, lon, epochDay, 5), 2);
            rain = kind == 5 || kind == 6 || kind == 7 ? fall : 0;
            snow = kind == 8 ? fall : 0;

            // Sunrise and sunset from the sun's declination and hour angle; solar noon by longitude.
            double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365.2425);
            double cosHour = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
            double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHour)))) / 15;
            double noon = 12 - lon / 15;
            sunrise = epochDay * DAY + Math.round((noon - halfDay) * 3600);
            sunset = epochDay * DAY + Math.round((noon + halfDay) * 3600);
        }
    }

    /**
     * The weather the stand-in answers for a place on a day (days since the epoch, UTC).
     */
    public static Day day(double lat, double lon, long epochDay) {
        return new Day(lat, lon, epochDay);
    }

    private static double hash(double lat, double lon, long epochDay, int salt) {
        double x = Math.sin(lat * 12.9898 + lon * 78.233 + epochDay * 37.719 + salt * 4.581) * 43758.5453;
        return x - Math.floor(x);
    }

    private static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        Map<String, String> query = query(uri.getRawQuery());
        String path = uri.getPath();
        int status = 200;
        String body;
        try {
            long now = System.currentTimeMillis() / 1000;
            if (host.equals("api.openweathermap.org") && path.startsWith("/data/2.5/")) {
                JSONObject answer = openWeatherMap(path.substring("/data/2.5/".length()), query, now);
                status = answer.getInt("cod");
                body = answer.toString();
            } else if (host.equals("api.wunderground.com") && path.startsWith("/api/")) {
                body = wunderground(path.substring("/api/".length()), now).toString();
            } else if (path.equals("/v1/activity/config/list")) {
                body = config().toString();
            } else {
                status = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static JSONObject config() throws JSONException {
        JSONObject keys = new JSONObject()
                .put("useApiWunderground", true)
                .put("keyApiWunderground", KEY_WUNDERGROUND)
                .put("keyApiOpenweather", KEY_OPENWEATHER);
        return new JSONObject().put("status", "OK").put("result", new JSONArray().put(keys));
    }

    private static String place(double lat, double lon) {
        return String.format(Locale.US, "%.2f%s %.2f%s", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lon), lon < 0 ? "W" : "E");
    }

    // ---- OpenWeatherMap 2.5 ----

    private static JSONObject openWeatherMap(String call, Map<String, String> query, long now) throws JSONException {
        if (!KEY_OPENWEATHER.equals(query.get("APPID")) && !KEY_OPENWEATHER.equals(query.get("appid"))) {
            return new JSONObject().put("cod", 401)
                    .put("message", "Invalid API key. Please see http://openweathermap.org/faq#error401 for more info.");
        }
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        String units = query.containsKey("units") ? query.get("units") : "standard";
        JSONObject coord = new JSONObject().put("lon", lon).put("lat", lat);
        long today = Math.floorDiv(now, DAY);

        if (call.equals("weather")) {
            Day day = day(lat, lon, today);
            JSONObject answer = new JSONObject()
                    .put("coord", coord)
                    .put("weather", new JSONArray().put(sky(day, now >= day.sunrise && now < day.sunset)))
                    .put("base", "stations")
                    .put("main", new JSONObject()
                            .put("temp", temperature(day.temp, units))
                            .put("pressure", day.pressure)
                            .put("humidity", day.humidity)
                            .put("temp_min", temperature(day.minTemp, units))
                            .put("temp_max", temperature(day.maxTemp, units)))
                    .put("visibility", 10000 - CLOUDS[day.sky] * 50)
                    .put("wind", new JSONObject().put("speed", speed(day.windSpeed, units)).put("deg", day.windDeg))
                    .put("clouds", new JSONObject().put("all", CLOUDS[day.sky]));
            if (day.rain > 0) {
                answer.put("rain", new JSONObject().put("1h", round(day.rain / 24, 2)).put("3h", round(day.rain / 8, 2)));
            }
            if (day.snow > 0) {
                answer.put("snow", new JSONObject().put("3h", round(day.snow / 8, 2)));
            }
            // OpenWeatherMap names the nearest city, with its id and country. Here the id is
            // always 0, the country is empty and the name is the rounded coordinates from place.
            return answer.put("dt", now)
                    .put("sys", new JSONObject().put("country", "").put("sunrise", day.sunrise).put("sunset", day.sunset))
                    .put("id", 0)
                    .put("name", place(lat, lon))
                    .put("cod", 200);
        }
        if (call.equals("forecast/daily")) {
            int count = query.containsKey("cnt") ? Math.max(1, Math.min(16, Integer.parseInt(query.get("cnt")))) : 7;
            JSONArray list = new JSONArray();
            for (int i = 0; i < count; i++) {
                Day day = day(lat, lon, today + i);
                JSONObject item = new JSONObject()
                        .put("dt", (today + i) * DAY + DAY / 2)
                        .put("temp", new JSONObject()
                                .put("day", temperature(day.temp, units))
                                .put("min", temperature(day.minTemp, units))
                                .put("max", temperature(day.maxTemp, units))
                                .put("night", temperature(day.minTemp, units))
                                .put("eve", temperature(day.temp, units))
                                .put("morn", temperature(day.minTemp, units)))
                        .put("pressure", day.pressure)
                        .put("humidity", day.humidity)
                        .put("weather", new JSONArray().put(sky(day, true)))
                        .put("speed", speed(day.windSpeed, units))
                        .put("deg", day.windDeg)
                        .put("clouds", CLOUDS[day.sky]);
                if (day.rain > 0) {
                    item.put("rain", day.rain);
                }
                if (day.snow > 0) {
                    item.put("snow", day.snow);
                }
                list.put(item);
            }
            return new JSONObject()
                    .put("city", new JSONObject().put("id", 0).put("name", place(lat, lon)).put("coord", coord)
                            .put("country", "").put("population", 0))
                    .put("cod", "200")
                    .put("message", 0)
                    .put("cnt", count)
                    .put("list", list);
        }
        // Only the weather and forecast/daily calls are answered. Any other 2.5 call, such as the
        // real API's 3-hourly forecast, gets this body, and its string cod also becomes the HTTP
        // status 404.
        return new JSONObject().put("cod", "404").put("message", "Internal error");
    }

    private static JSONObject sky(Day day, boolean daytime) throws JSONException {
        return new JSONObject().put("id", IDS[day.sky]).put("main", MAIN[day.sky])
                .put("description", DESCRIPTION[day.sky]).put("icon", ICON[day.sky] + (daytime ? "d" : "n"));
    }

    private static double temperature(double celsius, String units) {
        if (units.equals("metric")) {
            return celsius;
        }
        return round(units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15, 2);
    }

    private static double speed(double metresPerSecond, String units) {
        return units.equals("imperial") ? round(metresPerSecond * 2.23694, 2) : metresPerSecond;
    }

    // ---- Weather Underground ----

    private static JSONObject wunderground(String rest, long now) throws JSONException {
        String[] parts = rest.split("/");
        JSONObject features = new JSONObject();
        JSONObject answer = new JSONObject().put("response", new JSONObject().put("version", "0.1")
                .put("termsofService", "http://www.wunderground.com/weather/api/d/terms.html").put("features", features));
        if (!KEY_WUNDERGROUND.equals(parts[0])) {
            answer.getJSONObject("response").put("error", new JSONObject()
                    .put("type", "keynotfound").put("description", "this key does not exist"));
            return answer;
        }
        String place = parts[parts.length - 1].replaceAll("\\.json$", "");
        String[] latLon = place.split(",");
        double lat = Double.parseDouble(latLon[0]);
        double lon = Double.parseDouble(latLon[1]);
        long today = Math.floorDiv(now, DAY);
        Day day = day(lat, lon, today);
        // The place's local time, by its solar time zone.
        long offset = Math.round(lon / 15) * 3600;

        for (int i = 1; i < parts.length - 1; i++) {
            String feature = parts[i];
            // Language segments are skipped, so the text stays in English whatever lang: the
            // request names. Weather Underground translates it.
            if (feature.isEmpty() || feature.startsWith("lang:")) {
                continue;
            }
            features.put(feature, 1);
            if (feature.equals("conditions")) {
                answer.put("current_observation", observation(lat, lon, day, now));
            } else if (feature.equals("forecast")) {
                JSONArray days = new JSONArray();
                for (int d = 0; d < 4; d++) {
                    days.put(forecastDay(day(lat, lon, today + d), today + d, d + 1, offset));
                }
                // The text forecast here is always an empty list. Weather Underground fills
                // txt_forecast with a worded forecast for each day and night period.
                answer.put("forecast", new JSONObject()
                        .put("txt_forecast", new JSONObject().put("forecastday", new JSONArray()))
                        .put("simpleforecast", new JSONObject().put("forecastday", days)));
            } else if (feature.equals("astronomy")) {
                answer.put("moon_phase", moonPhase(lat, day, now, offset));
                answer.put("sun_phase", new JSONObject()
                        .put("sunrise", clock(day.sunrise, offset)).put("sunset", clock(day.sunset, offset)));
            } else {
                // Only conditions, forecast and astronomy are served. Any other feature the real
                // API offers, such as hourly, gets an unknownfeature error here, and the loop goes
                // on to the next feature.
                answer.getJSONObject("response").put("error", new JSONObject()
                        .put("type", "unknownfeature").put("description", "unknown feature " + feature));
            }
        }
        return answer;
    }

    private static JSONObject observation(double lat, double lon, Day day, long now) throws JSONException {
        double dewpoint = round(day.temp - (100 - day.humidity) / 5.0, 1);
        String name = place(lat, lon);
        // The display location is the coordinates themselves, with zip 00000 and elevation 0.0,
        // not a town looked up as Weather Underground gives it.
        return new JSONObject()
                .put("display_location", new JSONObject().put("full", name).put("city", name).put("state", "")
                        .put("state_name", "").put("country", "").put("zip", "00000")
                        .put("latitude", String.valueOf(lat)).put("longitude", String.valueOf(lon)).put("elevation", "0.0"))
                .put("observation_epoch", String.valueOf(now))
                .put("local_epoch", String.valueOf(now))
                .put("weather", WU_TEXT[day.sky])
                .put("temperature_string", String.format(Locale.US, "%.1f F (%.1f C)", fahrenheit(day.temp), day.temp))
                .put("temp_f", round(fahrenheit(day.temp), 1))
                .put("temp_c", round(day.temp, 1))
                .put("relative_humidity", day.humidity + "%")
                .put("wind_degrees", day.windDeg)
                .put("wind_mph", round(day.windSpeed * 2.23694, 1))
                .put("wind_gust_mph", "0")
                .put("wind_kph", round(day.windSpeed * 3.6, 1))
                .put("wind_gust_kph", "0")
                .put("pressure_mb", String.valueOf(day.pressure))
                .put("pressure_in", String.format(Locale.US, "%.2f", day.pressure * 0.02953))
                .put("pressure_trend", "0")
                .put("dewpoint_c", dewpoint)
                .put("dewpoint_f", round(fahrenheit(dewpoint), 1))
                .put("heat_index_c", "NA")
                .put("heat_index_f", "NA")
                .put("feelslike_c", String.valueOf(round(day.temp, 1)))
                .put("feelslike_f", String.valueOf(round(fahrenheit(day.temp), 1)))
                .put("visibility_mi", String.format(Locale.US, "%.1f", (10000 - CLOUDS[day.sky] * 50) / 1609.34))
                .put("visibility_km", String.format(Locale.US, "%.1f", (10000 - CLOUDS[day.sky] * 50) / 1000.0))
                .put("solarradiation", "--")
                .put("UV", String.valueOf(Math.max(0, Math.round(11 * (1 - CLOUDS[day.sky] / 150.0) * Math.cos(Math.toRadians(lat))))))
                .put("precip_today_metric", String.valueOf(Math.round(day.rain)))
                .put("icon", WU_ICON[day.sky]);
    }

    private static JSONObject forecastDay(Day day, long epochDay, int period, long offset) throws JSONException {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        date.setTimeInMillis(epochDay * DAY * 1000);
        return new JSONObject()
                .put("date", new JSONObject()
                        .put("epoch", String.valueOf(epochDay * DAY + 19 * 3600 - offset))
                        .put("day", date.get(Calendar.DAY_OF_MONTH))
                        .put("month", date.get(Calendar.MONTH) + 1)
                        .put("year", date.get(Calendar.YEAR))
                        .put("yday", date.get(Calendar.DAY_OF_YEAR) - 1)
                        .put("hour", 19)
                        .put("weekday", date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)))
                .put("period", period)
                .put("high", new JSONObject().put("fahrenheit", String.valueOf(Math.round(fahrenheit(day.maxTemp))))
                        .put("celsius", String.valueOf(Math.round(day.maxTemp))))
                .put("low", new JSONObject().put("fahrenheit", String.valueOf(Math.round(fahrenheit(day.minTemp))))
                        .put("celsius", String.valueOf(Math.round(day.minTemp))))
                .put("conditions", WU_TEXT[day.sky])
                .put("icon", WU_ICON[day.sky])
                .put("skyicon", "")
                .put("pop", Math.round(day.rain > 0 || day.snow > 0 ? 60 + day.rain + day.snow : CLOUDS[day.sky] / 5.0))
                .put("qpf_allday", new JSONObject().put("in", round(day.rain / 25.4, 2)).put("mm", Math.round(day.rain)))
                .put("snow_allday", new JSONObject().put("in", round(day.snow / 2.54, 1)).put("cm", round(day.snow, 1)))
                .put("maxwind", wind(day.windSpeed * 1.5, day.windDeg))
                .put("avewind", wind(day.windSpeed, day.windDeg))
                .put("avehumidity", day.humidity)
                .put("maxhumidity", Math.min(100, day.humidity + 10))
                .put("minhumidity", Math.max(0, day.humidity - 10));
    }

    private static JSONObject wind(double metresPerSecond, int degrees) throws JSONException {
        String[] compass = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        return new JSONObject().put("mph", Math.round(metresPerSecond * 2.23694)).put("kph", Math.round(metresPerSecond * 3.6))
                .put("dir", compass[(int) Math.round(degrees / 45.0) % 8]).put("degrees", degrees);
    }

    private static JSONObject moonPhase(double lat, Day day, long now, long offset) throws JSONException {
        // Days since a known new moon (2000-01-06 18:14 UTC), over the synodic month.
        double age = ((now - 947182440L) / 86400.0) % 29.530588853;
        String[] phases = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
        return new JSONObject()
                .put("percentIlluminated", String.valueOf(Math.round(50 * (1 - Math.cos(2 * Math.PI * age / 29.530588853)))))
                .put("ageOfMoon", String.valueOf((int) age))
                .put("phaseofMoon", phases[(int) Math.round(age / 29.530588853 * 8) % 8])
                .put("hemisphere", lat < 0 ? "South" : "North")
                .put("current_time", clock(now, offset))
                .put("sunrise", clock(day.sunrise, offset))
                .put("sunset", clock(day.sunset, offset));
    }

    private static JSONObject clock(long epochSeconds, long offset) throws JSONException {
        // Hours come from the longitude offset alone. They can therefore differ from the place's
        // civil time, which Weather Underground reports, by whole hours and by daylight saving.
        long minutes = Math.floorMod(epochSeconds + offset, DAY) / 60;
        return new JSONObject().put("hour", String.valueOf(minutes / 60)).put("minute", String.format(Locale.US, "%02d", minutes % 60));
    }

    private static double fahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }
}
