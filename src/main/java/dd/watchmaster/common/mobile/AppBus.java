package dd.watchmaster.common.mobile;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's Otto bus: events may be posted from any thread and reach subscribers on the main thread.
 */
public class AppBus extends Bus {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AppBus() {
		// ANY: the bus does not check threads itself; post moves delivery to the main thread
		// instead.
		super(ThreadEnforcer.ANY);
	}

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			// Off the main thread, delivery happens after post has returned, so the poster cannot
			// rely on subscribers having run.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					AppBus.super.post(event);
				}
			});
		}
	}
}
