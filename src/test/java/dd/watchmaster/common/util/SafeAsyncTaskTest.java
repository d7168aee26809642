/*
 * Drives a small SafeAsyncTask subclass through its three outcomes: normal return, thrown
 * exception, and work that outlasts timeOut. Task.run blocks on execute().get() until the
 * background part is done, then idles the main looper so that onPostExecuteSuccess or
 * onPostExecuteFailed runs before the assertions. The success and failure fields record which of
 * the two fired and with what value.
 */
package dd.watchmaster.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeAsyncTaskTest {

    /** Runs work on the task's background thread and records which callback the main thread got. */
    private static class Task extends SafeAsyncTask<String, Void, String> {
        final Exception toThrow;
        String success;
        Throwable failure;

        Task(Exception toThrow) {
            this.toThrow = toThrow;
        }

        @Override
        protected String doInBackgroundCanThrowable(String... params) throws Exception {
            if (toThrow != null) throw toThrow;
            // run() passes "work", so a normal return yields "work!".
            return params[0] + "!";
        }

        @Override
        protected void onPostExecuteSuccess(String result) {
            success = result;
        }

        @Override
        protected void onPostExecuteFailed(Throwable error) {
            failure = error;
        }

        Task run() throws Exception {
            execute("work").get();          // the background part is done
            shadowOf(Looper.getMainLooper()).idle();  // onPostExecute runs on the main looper
            return this;
        }
    }

    @Test
    public void returningWorkReachesSuccess() throws Exception {
        Task task = new Task(null).run();
        assertEquals("work!", task.success);
        assertNull(task.failure);
    }

    @Test
    public void throwingWorkReachesFailedWithTheErrorAsCause() throws Exception {
        IOException boom = new IOException("boom");
        Task task = new Task(boom).run();
        assertNull(task.success);
        // The callback gets a wrapper, not the thrown exception itself; assertSame on getCause
        // shows that the very same IOException object is kept as the cause.
        assertSame(boom, task.failure.getCause());
    }

    @Test
    public void workThatOutlastsTheTimeOutReachesFailed() throws Exception {
        CountDownLatch never = new CountDownLatch(1);
        Task task = new Task(null) {
            {
                // The instance initializer sets the inherited timeOut before run() starts the
                // task, so the limit already applies to this execution.
                timeOut = 1;
            }

            @Override
            protected String doInBackgroundCanThrowable(String... params) throws Exception {
                // Blocks on a latch that nobody counts down while the task runs, so the work takes
                // far longer than the one-unit timeout.
                never.await(10, TimeUnit.SECONDS);
                return super.doInBackgroundCanThrowable(params);
            }
        }.run();
        // Releases the latch so that the still-waiting background call returns at once instead of
        // holding its thread for up to 10 s.
        never.countDown();
        assertNull(task.success);
        assertTrue(task.failure instanceof TimeoutException);
    }
}
