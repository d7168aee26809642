/*
 * Checks which connected Wear devices have an app that advertises a given capability, and can open
 * the Play Store page on the ones that lack it. checkCapabilityAsync connects the GoogleApiClient
 * in the background if needed. It then chains two asynchronous queries, the connected nodes and
 * then the capability's nodes, and reports one CapabilityState plus the nodes missing the app
 * through a CapabilityCallback. That list is what openPlayStoreOnWearDevicesWithoutApp takes, so a
 * NEED_INSTALL result can be passed straight to it.
 */
package dd.watchmaster.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import dd.watchmaster.common.R;

public class CapabilityUtil {
    /**
     * The package name is appended to this to form the Play Store URI sent to each watch.
     */
    private static final String PREFIX_PLAY_STORE_APP_URI = "market://details?id=";

    /**
     * Blocks the calling thread for up to 3 seconds waiting for a connection, so it is only called
     * from doInBackground; a time-out or a failed connection returns false.
     */
    private static boolean blockingConnect(final GoogleApiClient googleApiClient) {
        return googleApiClient.blockingConnect(3, TimeUnit.SECONDS).isSuccess();
    }

    /**
     * Every path reports exactly one result through the callback. An already connected client goes
     * straight to the queries; otherwise a connection attempt runs in the background first, and a
     * failed attempt reports NO_CONNECT with a null list.
     */
    public static void checkCapabilityAsync(final GoogleApiClient googleApiClient, final String capability, final CapabilityCallback callback) {
        if (googleApiClient.isConnected()) {
            _checkCapabilityAsync(googleApiClient, capability, callback);
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return blockingConnect(googleApiClient);
                }

                @Override
                protected void onPostExecute(Boolean isConnectionSuccess) {
                    super.onPostExecute(isConnectionSuccess);
                    // onPostExecute runs on the main thread, so the queries, or the NO_CONNECT
                    // callback, start from there.
                    if (isConnectionSuccess) _checkCapabilityAsync(googleApiClient, capability, callback);
                    else callback.onCapabilityLoaded(CapabilityState.NO_CONNECT, null);
                }
            }.execute();
        }
    }

    /**
     * The capability query is nested inside the connected-nodes callback because the comparison
     * needs both results; a failed status at either step reports NO_CONNECT with a null list.
     */
    private static void _checkCapabilityAsync(final GoogleApiClient googleApiClient, final String capability, final CapabilityCallback callback) {
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(@NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                if (getConnectedNodesResult.getStatus().isSuccess()) {
                    final List<Node> allConnectedDevices = getConnectedNodesResult.getNodes();
                    // Its nodes are all the devices that advertise the capability.
                    Wearable.CapabilityApi.getCapability(googleApiClient, capability, CapabilityApi.FILTER_ALL).setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                        @Override
                        public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
                            if (getCapabilityResult.getStatus().isSuccess()) {
                                final CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                                final Set<Node> nodes = capabilityInfo.getNodes();

                                // Example: connected nodes A, B and C with capability nodes {B}
                                // give [A, C] and NEED_INSTALL. Connected A and B, both in the
                                // capability set, give an empty list and INSTALLED_ALL_DEVICE. No
                                // connected nodes give NO_DEVICE_CONNECT with an empty list.
                                if (nodes != null && allConnectedDevices != null) {
                                    final ArrayList<Node> notInstalledAppDevices = getNotInstalledAppDevices(allConnectedDevices, nodes);
                                    if (allConnectedDevices.isEmpty()) {
                                        // there is no connected devices
                                        callback.onCapabilityLoaded(CapabilityState.NO_DEVICE_CONNECT, notInstalledAppDevices);
                                    } else {
                                        // there are connected devices, but the app is not installed
                                        // or all devices have the app installed
                                        if (!notInstalledAppDevices.isEmpty())
                                            callback.onCapabilityLoaded(CapabilityState.NEED_INSTALL, notInstalledAppDevices);
                                        else
                                            callback.onCapabilityLoaded(CapabilityState.INSTALLED_ALL_DEVICE, notInstalledAppDevices);
                                    }
                                } else {
                                    callback.onCapabilityLoaded(CapabilityState.NO_CONNECT, null);
                                }

                            } else {
                                callback.onCapabilityLoaded(CapabilityState.NO_CONNECT, null);
                            }

                        }
                    });

                } else
                    callback.onCapabilityLoaded(CapabilityState.NO_CONNECT, null);
            }
        });
    }

    /**
     * Keeps, in connected-node order, each connected node that the capability set does not
     * contain, using the nodes' equals and hashCode for membership; capability nodes that are not
     * connected never appear in the result.
     */
    private static ArrayList<Node> getNotInstalledAppDevices(List<Node> allDevices, Set<Node> nodes) {
        final ArrayList<Node> notInstalledAppDevices = new ArrayList<>();
        for (Node node : allDevices)
            if (!nodes.contains(node))
                notInstalledAppDevices.add(node);
        return notInstalledAppDevices;
    }

    /**
     * Sends a browsable VIEW intent for the Play Store page of appPackageName to each listed node,
     * one remote start per node, so an empty list sends nothing; the shared receiver gets a
     * separate result for each node.
     */
    public static void openPlayStoreOnWearDevicesWithoutApp(final Context context, final String appPackageName, final ArrayList<Node> notInstalledAppDevices, final boolean isFullApp) {
        if (!notInstalledAppDevices.isEmpty()) {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread, and results are delivered on that
            // thread.
            final ResultReceiver receiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // When isFullApp is false every result is ignored; otherwise OK shows a short
                    // centered toast, FAILED shows a long one, and any other code throws from this
                    // callback.
                    if(isFullApp) {
                        WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] openPlayStoreOnWearDevicesWithoutApp onReceiveResult: " + resultCode);
                        if (resultCode == RemoteIntent.RESULT_OK) {
                            final Toast toast = Toast.makeText(context, context.getString(R.string.setting_wear_install_toast), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (resultCode == RemoteIntent.RESULT_FAILED) {
                            final Toast toast = Toast.makeText(context, context.getString(R.string.wear_install_request_fail), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            throw new IllegalStateException("Unexpected result " + resultCode);
                        }
                    }
                }
            };

            final Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .setData(Uri.parse(PREFIX_PLAY_STORE_APP_URI + appPackageName));

            for (Node node : notInstalledAppDevices) {
                RemoteIntent.startRemoteActivity(context, intent, receiver, node.getId());
            }
        }
    }

    /**
     * Source-retained IntDef, so lint can check that state arguments are one of these four values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CapabilityState.NO_CONNECT,
            CapabilityState.NO_DEVICE_CONNECT,
            CapabilityState.NEED_INSTALL,
            CapabilityState.INSTALLED_ALL_DEVICE})
    public @interface CapabilityState {
        int NO_CONNECT = 0x0;
        int NO_DEVICE_CONNECT = 0x1;
        int NEED_INSTALL = 0x2;
        int INSTALLED_ALL_DEVICE = 0x3;
    }

    /**
     * The list is null for NO_CONNECT and a possibly empty list for the other three states.
     */
    public interface CapabilityCallback {
        void onCapabilityLoaded(@CapabilityState int state, ArrayList<Node> notInstalledAppDevices);
    }
}
