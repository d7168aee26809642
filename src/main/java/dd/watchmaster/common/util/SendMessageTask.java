/*
 * Sends one SendMsg to every connected Wear node in the background and gives the list of per-node
 * results to an optional listener on the main thread. It builds on SafeAsyncTask with a 5-second
 * limit that covers both the node lookup and all the sends. execute(SendMsg) runs it on the shared
 * thread pool, and the static lastMessageSend records when the latest send by any instance
 * started.
 */
package dd.watchmaster.common.util;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi.SendMessageResult;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class SendMessageTask extends SafeAsyncTask<SendMsg, Void, ArrayList<Pair<MessageKey, SendMessageResult>>> {

    private static final long WEAR_TIMEOUT = 5;
    /**
     * Written in onPreExecute and again once the nodes are known, each time with
     * System.currentTimeMillis().
     */
    public static long lastMessageSend = 0;
    private final GoogleApiClient mGoogleApiClient;
    private final Context mContext;
    private ResultListener resultListener;

    public SendMessageTask(Context context, GoogleApiClient googleApiClient) {
        this(context, googleApiClient, null);
    }

    public SendMessageTask(Context context, GoogleApiClient googleApiClient, ResultListener listener) {
        super(WEAR_TIMEOUT, TimeUnit.SECONDS);
        this.mContext = context;
        this.mGoogleApiClient = googleApiClient;
        resultListener = listener;
    }

    @Override
    protected void onPreExecute() {
        lastMessageSend = System.currentTimeMillis();
    }

    @Override
    protected ArrayList<Pair<MessageKey, SendMessageResult>> doInBackgroundCanThrowable(SendMsg... msgs) throws Exception {
        WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[SMT] doInBackgroundCanThrowable : " + WmLogger.toLogString(msgs[0]));
        Collection<String> nodeIds = getNodes();
        lastMessageSend = System.currentTimeMillis();
        ArrayList<Pair<MessageKey, SendMessageResult>> results = new ArrayList<>();
        for (String nodeId : nodeIds) {
            SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, msgs[0].getPath(), msgs[0].getData()).await();
            results.add(new Pair<>(msgs[0].getKey(), result));
            WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[SMT] doInBackgroundCanThrowable Result : " + WmLogger.toLogString(msgs[0]) + " / " + result.getStatus());
        }

        return results;
    }

    @Override
    protected void onPostExecuteSuccess(ArrayList<Pair<MessageKey, SendMessageResult>> results) {
        if (resultListener != null) resultListener.onResult(results);
    }

    @Override
    protected void onPostExecuteFailed(Throwable error) {
        WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, error);
        // A failed send, a time-out among them, reaches the listener as no node's result.
        if (resultListener != null) resultListener.onResult(new ArrayList<Pair<MessageKey, SendMessageResult>>());
    }

    /**
     * Waits up to timeOut for the node list and collects the ids in a set to drop duplicates; the
     * same limit also bounds the whole task, so a slow lookup leaves less time for the sends.
     */
    private Collection<String> getNodes() {
        HashSet<String> results = new HashSet<>();
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(timeOut, timeUnit);
        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }
        return results;
    }

    /**
     * THREAD_POOL_EXECUTOR lets several sends run in parallel instead of queuing on AsyncTask's
     * serial default.
     */
    public void execute(SendMsg msg) {
        super.executeOnExecutor(THREAD_POOL_EXECUTOR, msg);
    }

    public interface ResultListener {
        void onResult(ArrayList<Pair<MessageKey, SendMessageResult>> results);
    }

}
