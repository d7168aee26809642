package dd.watchmaster.common.mobile.weather;

import android.os.Handler;
import android.os.Looper;

import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.ApiKeyRequiredException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * weatherlib client whose current-weather and forecast requests go over OkHttp 3 without blocking
 * the caller. weatherlib's ClientBuilder creates it by reflection (public no-argument constructor),
 * then calls init, setProvider and updateWeatherConfig, all inherited. The requests nobody makes
 * keep StandardHttpClient's behaviour.
 *
 * The provider builds the URL and parses the answer. Listeners are called on the main thread;
 * the answer is parsed there too, so a provider instance is never used by two threads at once.
 */
public class WeatherOkHttp3Client extends StandardHttpClient {

	// One OkHttp client for every weather client: they share its connection pool and threads.
	private static final OkHttpClient okHttpClient = new OkHttpClient();

	/**
	 * Bound to the main looper, so the client can be built on a thread without a looper.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void getCurrentCondition(WeatherRequest request, final WeatherClient.WeatherEventListener listener) throws ApiKeyRequiredException {
		// Anything thrown while building the URL or the request, such as a URL OkHttp rejects,
		// reaches the caller directly, not the listener.
		String url = provider.getQueryCurrentWeatherURL(request);
		// enqueue returns at once; the callback runs on an OkHttp thread.
		okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new WeatherCallback<CurrentWeather>(listener) {
			@Override
			CurrentWeather parse(String body) throws WeatherLibException {
				return provider.getCurrentCondition(body);
			}

			@Override
			void deliver(CurrentWeather result) {
				listener.onWeatherRetrieved(result);
			}
		});
	}

	@Override
	public void getForecastWeather(WeatherRequest request, final WeatherClient.ForecastWeatherEventListener listener) throws ApiKeyRequiredException {
		String url = provider.getQueryForecastWeatherURL(request);
		okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new WeatherCallback<WeatherForecast>(listener) {
			@Override
			WeatherForecast parse(String body) throws WeatherLibException {
				return provider.getForecastWeather(body);
			}

			@Override
			void deliver(WeatherForecast result) {
				listener.onWeatherRetrieved(result);
			}
		});
	}

	/**
	 * Reads the answer on OkHttp's thread and hands it to the main thread. As in
	 * StandardHttpClient, a failed connection or an HTTP error status is a connection error and an
	 * answer the provider cannot parse is a weather error.
	 */
	private abstract class WeatherCallback<T> implements Callback {

		/**
		 * Typed as the common listener supertype: only its error methods are called here. Results
		 * go through deliver.
		 */
		private final WeatherClient.WeatherClientListener listener;

		WeatherCallback(WeatherClient.WeatherClientListener listener) {
			this.listener = listener;
		}

		/**
		 * Runs on the main thread.
		 */
		abstract T parse(String body) throws WeatherLibException;

		/**
		 * Runs on the main thread, once parsing succeeded.
		 */
		abstract void deliver(T result);

		@Override
		public void onFailure(Call call, final IOException e) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onConnectionError(e);
				}
			});
		}

		@Override
		public void onResponse(Call call, Response response) {
			final String body;
			try {
				// A non-2xx status becomes an IOException, so it takes the connection-error path
				// with the status and URL in its message.
				if (!response.isSuccessful()) {
					throw new IOException("HTTP " + response.code() + " for " + call.request().url());
				}
				// The whole body is read here, off the main thread; a failure partway through
				// lands in the same catch.
				body = response.body().string();
			} catch (IOException e) {
				// Called directly, so a failed read is reported on the main thread like a failed
				// connection, exactly once.
				onFailure(call, e);
				return;
			} finally {
				// Runs on every path, the error path included, so the connection is released.
				response.close();
			}

			// Only the raw text crosses threads; parsing waits for the main thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					T result;
					try {
						result = parse(body);
					} catch (WeatherLibException e) {
						// deliver is skipped, so each request ends in one listener call.
						listener.onWeatherError(e);
						return;
					}
					deliver(result);
				}
			});
		}
	}
}
