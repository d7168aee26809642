/*
 * Sends one kind of request, tagged with the watch title, to the paired device at a throttled
 * rate. Only one request runs at a time; another follows dataInterval milliseconds after a
 * success, or growing delays after failures. The send result listener updates the shared counters
 * that sendTask reads.
 */
package dd.watchmaster.common.wear;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;

import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMessageTask;
import dd.watchmaster.common.util.SendMsg;

import java.util.ArrayList;

public class RequestMessageTask {
	private final Context context;
	private final GoogleApiClient googleApiClient;
	private final MessageKey message;
	private final long dataInterval;

	/**
	 * Retry delays in seconds, indexed by failedCount and capped at the last: 1 s after 1 failure,
	 * 3 s after 2, and 300 s after 7 or more.
	 */
	private static final int[] RETRY_REQUEST_DELAY_ARRAY = new int[] { 
		0, 
		1, 
		3, 
		5, 
		10, 
		30, 
		60, 
		5 * 60 };

	private boolean isRequesting = false;
	private long lastSuccessTime = 0;
	private final String watchTitle;
	private int failedCount = 0; // however failed, we have to retry
	private long lastFailedTime;

	public RequestMessageTask(Context context, GoogleApiClient googleApiClient, MessageKey message, long dataInterval, String watchTitle) {
		this.context = context;
		this.googleApiClient = googleApiClient;
		this.message = message;
		this.dataInterval = dataInterval;
		this.watchTitle = watchTitle;
	}

	/**
	 * force skips the timing checks but not an in-flight request.
	 */
	public synchronized void sendTask(boolean force) {
		if (isRequesting) {
			return;
		} else if (force
				|| (failedCount > 0 && System.currentTimeMillis() - lastFailedTime > 1000 * RETRY_REQUEST_DELAY_ARRAY[Math.min(failedCount, RETRY_REQUEST_DELAY_ARRAY.length - 1)])
				|| (failedCount == 0 && System.currentTimeMillis() - lastSuccessTime > dataInterval)) {
			isRequesting = true;
			SendMsg msg = new SendMsg(message);
			msg.put("watch_title", watchTitle);

			new SendMessageTask(context, googleApiClient, new SendMessageTask.ResultListener() {
				// One successful node result resets the failure count; empty or all-failed results
				// count as one more failure.
				@Override public void onResult(ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> results) {
					isRequesting = false;
					for (Pair<MessageKey, MessageApi.SendMessageResult> item : results) {
						if (item.second.getStatus().isSuccess()) {
							failedCount = 0;
							lastSuccessTime = System.currentTimeMillis();
							return;
						}
					}
					failedCount++;
					lastFailedTime = System.currentTimeMillis();
				}
			}).execute(msg);
		}
	}
}
