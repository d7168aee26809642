/*
 * Stand-in for the Wearable Support Library's RemoteIntent, which no registry serves: it would
 * start an activity on a paired watch. No watch is paired here, so every request reports
 * RESULT_FAILED to its receiver. Written from its caller (CapabilityUtil).
 */
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

public final class RemoteIntent {

    private static final String TAG = "RemoteIntent";

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver, String nodeId) {
        Log.w(TAG, "no paired watch, not started on node " + nodeId + ": " + intent);
        if (resultReceiver != null) {
            resultReceiver.send(RESULT_FAILED, null);
        }
    }
}
