/*
 * Receives Wearable messages and only passes each one to the base listener, while the protected
 * googleApiClient is never assigned here.
 */
package dd.watchmaster.common.wear.service;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class CommonWatchListenerService extends WearableListenerService {

    protected GoogleApiClient googleApiClient;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
    }
}
