/*
 * Runs a subclass's background work, which may throw, with an optional time-out, and routes the
 * outcome to a success or a failure callback on the main thread. doInBackground runs
 * doInBackgroundCanThrowable as a FutureTask on a separate thread and waits for it. It packs
 * either the value or the caught exception into an AsyncTaskResult, and onPostExecute splits on
 * whether an error is set.
 */
package dd.watchmaster.common.util;

import android.os.AsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, AsyncTaskResult<Result>> {
    /**
     * Zero or less, the default, means the wait has no limit.
     */
    protected long timeOut = -1;
    protected TimeUnit timeUnit = TimeUnit.SECONDS;

    public SafeAsyncTask() {
    }

    public SafeAsyncTask(long timeout, TimeUnit timeUnit) {
        this.timeOut = timeout;
        this.timeUnit = timeUnit;
    }

    @Override
    final protected AsyncTaskResult<Result> doInBackground(final Params... params) {
        try {
            final FutureTask<Result> futureTask = new FutureTask<>(new Callable<Result>() {
                @Override
                public Result call() throws Exception {
                    return doInBackgroundCanThrowable(params);
                }
            });
            // The work runs on a thread of its own, so the timed get below can give up on it.
            new Thread(futureTask).start();

            Result result;
            try {
                // A time-out arrives as TimeoutException, and an exception thrown by the work
                // arrives as an ExecutionException wrapping it; the outer catch turns both into
                // the error that onPostExecuteFailed receives.
                if (timeOut > 0) result = futureTask.get(timeOut, timeUnit);
                else result = futureTask.get();
            } finally {
                // Work still running after a time-out or an interrupt is interrupted too.
                futureTask.cancel(true);
            }

            return new AsyncTaskResult<>(result);
        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        }
    }

    @Override
    final protected void onPostExecute(AsyncTaskResult<Result> resultAsyncTaskResult) {
        super.onPostExecute(resultAsyncTaskResult);
        if (resultAsyncTaskResult.getError() == null) onPostExecuteSuccess(resultAsyncTaskResult.getResult());
        else onPostExecuteFailed(resultAsyncTaskResult.getError());
    }

    protected abstract void onPostExecuteFailed(Throwable error);

    protected abstract void onPostExecuteSuccess(Result result);

    protected abstract Result doInBackgroundCanThrowable(Params... params) throws Exception;

}
