package dd.watchmaster.common.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import dd.watchmaster.common.ContextProvider;
import dd.watchmaster.common.util.MessageKey;

/**
 * The real wearable client, never connected (no Play services here): the node lookup times out
 * after SendMessageTask's 5 s, no node answers, and the request counts as failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestMessageTaskTest {

    /**
     * A single thread, so requests run in turn and an empty task submitted later waits for the one
     * in flight.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final AtomicInteger sends = new AtomicInteger();

    @Before
    public void setUp() {
        ContextProvider.intialize(RuntimeEnvironment.getApplication());
        // every request is one SendMessageTask on this executor, counted
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            sends.incrementAndGet();
            background.execute(r);
        });
    }

    /** Cuts the last request's wait short (an interrupted wait fails it) so nothing outlives the test. */
    @After
    public void tearDown() throws Exception {
        background.shutdownNow();
        background.awaitTermination(10, TimeUnit.SECONDS);
        // Delivers what the interrupted request posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the request in flight and delivers its result on the main looper. */
    private void finishRequest() throws Exception {
        background.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedRequestIsRetriedOnlyAfterTheBackoff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        RequestMessageTask task = new RequestMessageTask(app, client, MessageKey.MSG_REQUEST_PHONE_BATTERY, 60 * 60 * 1000, "t");

        task.sendTask(false);
        task.sendTask(true);
        assertEquals("one request at a time, even forced", 1, sends.get());

        // The request fails here because no node answers, which starts the 1 s wait.
        finishRequest();
        task.sendTask(false);
        assertEquals("within the 1 s wait after the first failure", 1, sends.get());

        // 100 ms past the 1 s wait, as a margin.
        Thread.sleep(1100);
        task.sendTask(false);
        assertEquals("retried after the wait", 2, sends.get());
    }
}
