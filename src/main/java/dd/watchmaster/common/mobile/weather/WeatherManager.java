/*
 * Fetches weather for the device's current position and turns it into WeatherInfo objects for
 * callers through a process-wide singleton. An init method must first build the clients:
 * initWeatherClient reads settings from ConfigManager and Pref, while initWeatherClientLib takes
 * them as arguments; both also create the fused location client. Each update call finds a location
 * in a fixed order: permission check, fused last location, a one-shot low-power fused update, and
 * finally LocationManager's last-known fixes. It then asks the OpenWeatherMap client, switching to
 * the Wunderground client on a weather error. Many exceptions thrown along the way are caught and
 * dropped, so a request can end with no callback at all.
 */
package dd.watchmaster.common.mobile.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherClient.ForecastWeatherEventListener;
import com.survivingwithandroid.weather.lib.WeatherClient.WeatherEventListener;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.Weather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.IProviderType;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import dd.watchmaster.common.Logg;
import dd.watchmaster.common.mobile.ConfigManager;
import dd.watchmaster.common.mobile.Pref;
import dd.watchmaster.common.util.WmLogger;
import dd.watchmaster.common.util.WmLogger.TAG;
import dd.watchmaster.common.weather.WeatherCons;
import dd.watchmaster.common.weather.WeatherInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the client fields and the cached LocationManager as shared state, and its update methods
 * are synchronized on the singleton.
 */
public class WeatherManager {

	/**
	 * Secondary client used as the fallback. It stays null unless an init method is told to build
	 * it.
	 */
	WeatherClient wundergroundClient = null;
	/**
	 * Primary client for every request; it is null before init or when the builder throws.
	 */
	WeatherClient openWeatherMapClient = null;

	/**
	 * Error codes carried by WeatherException and passed to the callbacks' onError. The location
	 * lookup raises codes 1 and 2.
	 */
	public static int ERROR_LOCATION_NOTFOUND = 1;
	public static int ERROR_LOCATION_PERMISSION = 2;
	public static int ERROR_CONNECTING = 3;
	public static int ERROR_WEATHER_LIB = 4;
    public static int ERROR_INVALID = 5;

	/**
	 * Created eagerly when the class loads, so getInstance never returns null, but the client
	 * fields start out null.
	 */
	private static WeatherManager instance = new WeatherManager();

	public static WeatherManager getInstance() {
		return instance;
	}

	/**
	 * Returns with every field unchanged while ConfigManager is not loaded, so callers must check
	 * the clients again after calling it.
	 */
	public synchronized void initWeatherClient(Context context) {

		if (!ConfigManager.getInsatnce().isLoaded()) {
			return;
		}

		// wunderground
        if (ConfigManager.getInsatnce().getBoolean("useApiWunderground")) {
            // When the flag is false, this field keeps its previous value, which is null on a
            // first run.
            wundergroundClient = createWeatherClient(context, true);
        }

		// openweathermap
		openWeatherMapClient = createWeatherClient(context, false);

        // updateLocation takes the fused path only when this field is set; otherwise it goes
        // straight to LocationManager.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
	}

	/**
	 * Builds one client from preference and config values. On
	 * WeatherProviderInstantiationException it logs the error and returns null, and callers treat
	 * null as failure.
	 */
	private WeatherClient createWeatherClient(Context context, boolean isWunderground) {
		WeatherConfig config = new WeatherConfig();

		// The unit is read once, when the client is built, so a later preference change only takes
		// effect after the next init.
		config.unitSystem = Pref.isWeatherSystemMetric() ? WeatherConfig.UNIT_SYSTEM.M : WeatherConfig.UNIT_SYSTEM.I;
		config.lang = "en"; // If you want to use english
		config.maxResult = 3; // Max number of cities retrieved
		config.numDays =  3; // Max num of days in the forecast

		IProviderType providerType;
		if(isWunderground) {
            // Each provider gets its own API key from ConfigManager, read under a separate key
            // name.
            config.ApiKey = ConfigManager.getInsatnce().getString("keyApiWunderground");
			providerType = new WeatherProviderTypeFactory.WunderGroundProviderType();
		} else {
			config.ApiKey = ConfigManager.getInsatnce().getString("keyApiOpenweather");
			providerType = new WeatherProviderTypeFactory.OpenWeatherMapProviderType();
		}

		WeatherClient result = null;
		try {
			result = new WeatherClient.ClientBuilder()
					.attach(context)
					.httpClient(WeatherOkHttp3Client.class)
					.provider(providerType)
					.config(config).build();
		} catch (WeatherProviderInstantiationException e) {
			WmLogger.e(TAG.WEATHER, e);
		}

		return result;
	}

    /**
     * Does the same job as initWeatherClient, with the units, Wunderground flag and keys supplied
     * by the caller, and without the ConfigManager loaded check.
     */
    public synchronized void initWeatherClientLib(Context context, boolean isMetric, boolean usewunderground, String apikeyWunderground, String apikeyOpenWeather) {

        if(usewunderground) {
            // Both keys are passed on, and createWeatherClientLib picks the one that matches the
            // provider.
            wundergroundClient = createWeatherClientLib(context, isMetric, true,apikeyWunderground,apikeyOpenWeather);
        }

        openWeatherMapClient = createWeatherClientLib(context, isMetric, false,apikeyWunderground,apikeyOpenWeather);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }

    private WeatherClient createWeatherClientLib(Context context, boolean isMetric, boolean isWunderground,String apikeyWunderground,String apikeyOpenWeather) {
        WeatherConfig config = new WeatherConfig();

        // Only the client's unit system follows isMetric. createInfo still sets the Celsius flag
        // from Pref.
        config.unitSystem = isMetric ? WeatherConfig.UNIT_SYSTEM.M : WeatherConfig.UNIT_SYSTEM.I;
        config.lang = "en"; // If you want to use english
        config.maxResult = 3; // Max number of cities retrieved
        config.numDays =  3; // Max num of days in the forecast

        IProviderType providerType;
        if(isWunderground) {
            config.ApiKey = apikeyWunderground;
            providerType = new WeatherProviderTypeFactory.WunderGroundProviderType();
        } else {
            config.ApiKey = apikeyOpenWeather;
            providerType = new WeatherProviderTypeFactory.OpenWeatherMapProviderType();
        }

        WeatherClient result = null;
        try {
            result = new WeatherClient.ClientBuilder()
                    .attach(context)
                    .httpClient(WeatherOkHttp3Client.class)
                    .provider(providerType)
                    .config(config).build();
        } catch (WeatherProviderInstantiationException e) {
            WmLogger.e(TAG.WEATHER, e);
        }

        return result;
    }

	/**
	 * Needs both clients. If either is still null after lazy init, it returns without calling
	 * callbck. Otherwise it finds the location, requests the forecast, and delivers one
	 * WeatherInfo per day.
	 */
	public synchronized void updateForecastWeather(final Context context, final WeatherCallbck callbck) {

		if(wundergroundClient == null || openWeatherMapClient == null) {
			initWeatherClient(context);
		}

		// This second check is needed because init can leave a client null: the config is not
		// loaded, the Wunderground flag is off, or the builder failed.
		if(wundergroundClient == null || openWeatherMapClient == null) {
			return;
		}

		updateLocation(context, new LocalLocationCallback() {
			@Override
			public void onSuccess(double lon, double lat) {
				requestForecasetWeather(context, lon, lat, new ForecastWeatherEventListener() {
					@Override
					public void onWeatherRetrieved(WeatherForecast weatherForecast) {

						// A null forecast, a null day list or a null callbck delivers nothing, and
						// no onError is sent either.
						if(weatherForecast != null && weatherForecast.getForecast() != null && callbck != null) {
							ArrayList<WeatherInfo> infoList = new ArrayList<>();
							// The list keeps the provider's day order. The config asks for 3 days,
							// so a full answer yields 3 entries.
							for (DayForecast dayForecast : weatherForecast.getForecast()) {
								infoList.add(createInfo(dayForecast));
							}
							callbck.onSuccess(infoList);
						}
					}

					@Override
					public void onWeatherError(WeatherLibException e) {
						WmLogger.e(TAG.WEATHER, e);
						if (callbck != null) {
							callbck.onError(e);
						}
					}

					@Override
					public void onConnectionError(Throwable throwable) {
						WmLogger.e(TAG.WEATHER, throwable);
						if (callbck != null) {
							callbck.onError(throwable);
						}

					}
				});
			}

			@Override
			public void onError(Throwable e) {
				WmLogger.e(TAG.WEATHER, e);
				if (callbck != null) {
					callbck.onError(e);
				}
			}
		});
	}

	/**
	 * Unlike the forecast path, this needs only the OpenWeatherMap client. Exceptions thrown
	 * before the async callbacks start are swallowed by the outer catch.
	 */
	public synchronized void updateCurrentWeather(final Context context, final WeatherCallbck callbck) {
        try {
            Logg.v( "updateCurrentWeather");
            if (openWeatherMapClient == null) {
                initWeatherClient(context);
            }

            if (openWeatherMapClient == null) {
                return;
            }

            updateLocation(context, new LocalLocationCallback() {
                @Override
                public void onSuccess(double lon, double lat) {
                    Logg.v("updateCurrentWeather location : " + lon + "/" + lat);
                    requestCurrentWeather(context, lon, lat, new WeatherEventListener() {
                        @Override
                        public void onWeatherRetrieved(CurrentWeather currentWeather) {

                            // A null result or a null weather block is ignored, with neither
                            // onSuccess nor onError sent.
                            if (currentWeather != null && currentWeather.weather != null) {
                                WeatherInfo weatherInfo = createInfo(currentWeather.weather);
                                WmLogger.i(WmLogger.TAG.WEATHER, "\tCurWeather Update : " + weatherInfo);
                                Logg.v("updateCurrentWeather success : " + weatherInfo);
                                if (callbck != null) {
                                    // Arrays.asList gives a fixed-size list with one element, so a
                                    // receiver cannot add or remove entries.
                                    callbck.onSuccess(Arrays.asList(weatherInfo));
                                }
                            }
                        }

                        @Override
                        public void onWeatherError(WeatherLibException e) {
                            WmLogger.e(TAG.WEATHER, e);
                            if (callbck != null) {
                                callbck.onError(e);
                            }
                        }

                        @Override
                        public void onConnectionError(Throwable throwable) {
                            WmLogger.e(TAG.WEATHER, throwable);
                            if (callbck != null) {
                                callbck.onError(throwable);
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    WmLogger.e(TAG.WEATHER, e);
                    if (callbck != null) {
                        callbck.onError(e);
                    }
                }
            });
        }catch (Exception e){
        }
	}

	/**
	 * Routes a current-conditions request. With no OpenWeatherMap client it goes straight to
	 * Wunderground. Otherwise it uses OpenWeatherMap and retries with Wunderground only on a
	 * weather error, not on a connection error.
	 */
	private void requestCurrentWeather(final Context context, final double longitude, final double latitude, final WeatherEventListener weatherEventListener) {
        try {
            if (openWeatherMapClient == null) {
                WmLogger.i(TAG.WEATHER, "[WM] requestCurrentWeather openweathermap location : " + longitude + ", " + latitude);

                if (wundergroundClient != null) {
                    wundergroundClient.getCurrentCondition(new WeatherRequest(longitude, latitude), weatherEventListener);
                } else {
                    // A synthetic error is sent so the caller's listener still hears back when
                    // neither client exists.
                    weatherEventListener.onWeatherError(new WeatherLibException("wunderground init error"));
                }
            } else {
                WmLogger.i(TAG.WEATHER, "[WM] requestCurrentWeather wunderground location : " + longitude + ", " + latitude);
                // The caller's listener is wrapped so that a provider error can be redirected
                // before it reaches the caller.
                openWeatherMapClient.getCurrentCondition(new WeatherRequest(longitude, latitude), new WeatherEventListener() {
                    @Override
                    public void onWeatherRetrieved(CurrentWeather currentWeather) {
                        weatherEventListener.onWeatherRetrieved(currentWeather);
                    }

                    @Override
                    public void onWeatherError(WeatherLibException e) {
                        // Fall back to wunderground when it is available
                        if (wundergroundClient != null) {
                            // The retry goes to the caller's listener directly, so the caller sees
                            // only the Wunderground outcome, and the OpenWeatherMap error is just
                            // logged.
                            wundergroundClient.getCurrentCondition(new WeatherRequest(longitude, latitude), weatherEventListener);
                        } else {
                            weatherEventListener.onWeatherError(e);
                        }
                        WmLogger.e(TAG.WEATHER, e);
                    }

                    @Override
                    public void onConnectionError(Throwable throwable) {
                        // Connection errors are passed through unchanged, with no retry.
                        weatherEventListener.onConnectionError(throwable);
                    }
                });
            }
        }catch (Exception e){
        }
	}

	/**
	 * Mirrors requestCurrentWeather for multi-day forecasts, with the same routing and the same
	 * retry rule.
	 */
	private void requestForecasetWeather(final Context context, final double longitude, final double latitude, final ForecastWeatherEventListener weatherEventListener) {
        try {
            if (openWeatherMapClient == null) {
                WmLogger.i(TAG.WEATHER, "[WM] requestCurrentWeather openweathermap location : " + longitude + ", " + latitude);

                if (wundergroundClient != null) {
                    wundergroundClient.getForecastWeather(new WeatherRequest(longitude, latitude), weatherEventListener);
                } else {
                    weatherEventListener.onWeatherError(new WeatherLibException("wunderground init error2"));
                }

            } else {
                WmLogger.i(TAG.WEATHER, "[WM] requestForecasetWeather wunderground location : " + longitude + ", " + latitude);
                openWeatherMapClient.getForecastWeather(new WeatherRequest(longitude, latitude), new ForecastWeatherEventListener() {
                    @Override
                    public void onWeatherRetrieved(WeatherForecast weatherForecast) {
                        weatherEventListener.onWeatherRetrieved(weatherForecast);
                    }

                    @Override
                    public void onWeatherError(WeatherLibException e) {
                        WmLogger.i(TAG.WEATHER, "[WM] requestForecasetWeather openweathermap location : " + longitude + ", " + latitude);
                        // updateForecastWeather calls this only after confirming that both clients
                        // are non-null.
                        wundergroundClient.getForecastWeather(new WeatherRequest(longitude, latitude), weatherEventListener);
                    }

                    @Override
                    public void onConnectionError(Throwable throwable) {
                        weatherEventListener.onConnectionError(throwable);
                    }
                });
            }
        }catch (Exception e){
        }
	}

    /**
     * Returns false only when both fine and coarse location are denied; one grant is enough. If
     * the check itself throws, it returns true.
     */
    public boolean checkLocationPermision(Context context) {
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } catch (Exception e) {
        }

        return true;
    }

	/**
	 * Fetched from the Context on first use and then reused for later lookups.
	 */
	LocationManager locationManager;

	/**
	 * Reports exactly one outcome through callback on its normal paths. A missing permission gives
	 * onError with code 2 before any provider is asked.
	 */
	private void updateLocation(final Context context, final LocalLocationCallback callback) {
        try {
            if (!checkLocationPermision(context)) {
                callback.onError(new WeatherException(ERROR_LOCATION_PERMISSION));
                return;
            }

            // The fused path is chosen when an init method set the client and its getLastLocation
            // task is non-null.
            if (fusedLocationProviderClient != null && fusedLocationProviderClient.getLastLocation() != null) {
                updateLocationFromGMS(context, callback);
            } else {
                updateLocationFromLocationManager(context, callback);
            }
        }catch (Exception e){
        }
	}

    private FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Calls getLastLocation twice, attaching the success listener to one task and the failure
     * listener to the other. A successful but null location falls back to LocationManager, and a
     * failed task starts a single low-power update request.
     */
    private void updateLocationFromGMS(final Context context, final LocalLocationCallback locationCallback) {
        try {
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            try {
                                if (location != null) {
                                    locationCallback.onSuccess(location.getLongitude(), location.getLatitude());
                                } else {
                                    updateLocationFromLocationManager(context, locationCallback);
                                }
                            }catch (Exception e){
                            }
                        }
                    });

            fusedLocationProviderClient.getLastLocation()
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            try {
                                LocationRequest mLocationRequest = LocationRequest.create();
                                // Low-power priority means a coarse fix is accepted here.
                                mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

                                // Updates are delivered on the calling thread's looper.
                                fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                    @Override
                                    public void onLocationResult(LocationResult locationResult) {
                                        super.onLocationResult(locationResult);
                                        // One update is enough: the listener is removed before
                                        // it reaches locationCallback.
                                        fusedLocationProviderClient.removeLocationUpdates(this);
                                        onLocationChanged(locationResult.getLastLocation());
                                    }

                                    // A plain helper, not an override; only onLocationResult calls
                                    // it.
                                    public void onLocationChanged(Location location) {
                                        if (location != null) {
                                            locationCallback.onSuccess(location.getLongitude(), location.getLatitude());
                                        } else {
                                            updateLocationFromLocationManager(context, locationCallback);
                                        }
                                    }
                                }, Looper.myLooper()).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e2) {
                                        // If the update request itself fails, the lookup falls
                                        // back to the last-known LocationManager fixes.
                                        updateLocationFromLocationManager(context, locationCallback);
                                    }
                                });
                            }catch (Exception e1){
                                // If requesting updates fails or throws, it falls back to LocationManager.
                                updateLocationFromLocationManager(context, locationCallback);
                            }
                        }
                    });
        }catch (Exception e){
        }
    }

	/**
	 * Tries the GPS, network and passive providers in that order and uses the first non-null fix.
	 * A fix whose longitude is exactly 0 counts as not found: longitude 0.0 with latitude 51.5
	 * yields onError with code 1.
	 */
	private void updateLocationFromLocationManager(Context context, LocalLocationCallback callback) {
        try {
            if (locationManager == null) {
                // Cached in the field so that later lookups skip the getSystemService call.
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }

            Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) {
                // GPS not found
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (loc == null) {
                loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }

            if(loc == null || loc.getLongitude() == 0 || loc.getLongitude() == 0) {
                // Location not found
                callback.onError(new WeatherException(ERROR_LOCATION_NOTFOUND));
            } else {
                callback.onSuccess(loc.getLongitude(), loc.getLatitude());
            }
        }catch (Exception e){
        }
	}

	/**
	 * A non-static inner class, so each instance holds the WeatherManager that created it; the
	 * instance methods here build it. Receivers read the cause through getErrorCode.
	 */
	public class WeatherException extends Exception {

		int errorCode;

		public WeatherException(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}

    /**
     * onSuccess receives longitude first and latitude second, the reverse of the usual lat/lon
     * order.
     */
    public interface LocalLocationCallback {
		void onSuccess(double lon, double lat);
		void onError(Throwable throwable);
	}

    /**
     * onSuccess receives one element for current weather and one element per forecast day.
     */
    public interface WeatherCallbck {
		void onSuccess(List<WeatherInfo> result);
		void onError(Throwable throwable);
	}

	/**
	 * Maps the condition code through WeatherCons, picks a day or night icon only when both
	 * sunrise and sunset are non-zero, then copies the temperatures, wind, pressure, rain and snow
	 * values.
	 */
	public static WeatherInfo createInfo(Weather weather) {
		WeatherInfo info = new WeatherInfo();

		info.setWeatherCode(WeatherCons.getCode(weather.currentCondition.getWeatherCode().getCode()));
		if(weather.location.getSunrise() != 0 && weather.location.getSunset() != 0) {
            long sunrise = weather.location.getSunrise();
            long sunset = weather.location.getSunset();
            long curTime = 0;
            Date currentTime = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            // Formats the current hour and minute into a string and parses it back with HH:mm.
            // This yields the millis of that time on the formatter's base day, so it can be
            // compared with sunrise and sunset reduced the same way.
            String currentTimeStr = String.format("%2d:%2d", currentTime.getHours(), currentTime.getMinutes());
            try {
                currentTime = dateFormat.parse(currentTimeStr);
                curTime = currentTime.getTime();
            } catch (ParseException e) {
                WmLogger.e(WmLogger.TAG.WEATHER, e);
            }
            // Values in seconds since epoch are reduced to a time of day comparable with curTime
            if(sunrise > 54000000L) {
                try {
                    sunrise = dateFormat.parse(dateFormat.format(new Date(sunrise * 1000))).getTime();
                    sunset = dateFormat.parse(dateFormat.format(new Date(sunset * 1000))).getTime();
                } catch (ParseException e) {
                    WmLogger.e(WmLogger.TAG.WEATHER, e);
                }
            }

            // The comparisons are strict. With sunrise 06:00 and sunset 18:30, 12:00 gives the day
            // icon, while 18:30 exactly gives the night icon.
            if (sunrise < curTime && curTime < sunset) {
                info.setIconCode(info.getWeatherCode().getDayIcon());
            } else {
                info.setIconCode(info.getWeatherCode().getNightIcon());
            }
        }

		// The int casts truncate toward zero, so 21.7 becomes 21 and -3.9 becomes -3.
		info.setTemp((int)weather.temperature.getTemp());
		info.setMinTemp((int)weather.temperature.getMinTemp());
		info.setMaxTemp((int)weather.temperature.getMaxTemp());

		info.setHumidity(weather.currentCondition.getHumidity());
		info.setWindSpeed(weather.wind.getSpeed());
		info.setWindDir(weather.wind.getDeg());
		info.setPressure(weather.currentCondition.getPressure());
		// Only the first element of the rain array is read.
		info.setRain(weather.rain[0].getAmmount());
		info.setSnow(weather.snow.getAmmount());

		// The Celsius flag comes from Pref, not from the unit system the client was built with.
		info.setIsCelsius(Pref.isWeatherSystemMetric());

		return info.refreshForNan();
	}

	/**
	 * Builds the base info from the day's weather, then overwrites the target date and the min and
	 * max temperatures with the forecast's own values.
	 */
	public static WeatherInfo createInfo(DayForecast forecast) {
		WeatherInfo info = createInfo(forecast.weather);
		info.setTargetDate(forecast.timestamp);
		// These values replace the min and max taken from weather.temperature in the first call,
		// truncated toward zero in the same way.
		info.setMinTemp((int)forecast.forecastTemp.min);
		info.setMaxTemp((int)forecast.forecastTemp.max);

		return info.refreshForNan();
	}

	/**
	 * A code ending in d maps to its leading number as a positive int, and one ending in n maps to
	 * the negative of that number, so "10d" gives 10 and "10n" gives -10.
	 */
	public static int getIconCode(String code) {
		if (StringUtils.equals(code,"01d")) {
			return 1;
		}
		if (StringUtils.equals(code,"02d")) {
			return 2;
		}
		if (StringUtils.equals(code,"03d")) {
			return 3;
		}
		if (StringUtils.equals(code,"04d")) {
			return 4;
		}
		if (StringUtils.equals(code,"09d")) {
			return 9;
		}
		if (StringUtils.equals(code,"10d")) {
			return 10;
		}
		if (StringUtils.equals(code,"11d")) {
			return 11;
		}
		if (StringUtils.equals(code,"13d")) {
			return 13;
		}
		if (StringUtils.equals(code,"50d")) {
			return 50;
		}
		if (StringUtils.equals(code,"01n")) {
			return -1;
		}
		if (StringUtils.equals(code,"02n")) {
			return -2;
		}
		if (StringUtils.equals(code,"03n")) {
			return -3;
		}
		if (StringUtils.equals(code,"04n")) {
			return -4;
		}
		if (StringUtils.equals(code,"09n")) {
			return -9;
		}
		if (StringUtils.equals(code,"10n")) {
			return -10;
		}
		if (StringUtils.equals(code,"11n")) {
			return -11;
		}
		if (StringUtils.equals(code,"13n")) {
			return -13;
		}
		if (StringUtils.equals(code,"50n")) {
			return -50;
		}
		// Any unlisted code, including null (StringUtils.equals accepts null), gets the same value
		// as "01d".
		return 1;
	}
}
