/*
 * The worker thread runs doTask and catches whatever it throws. It then posts the result or the
 * error to the main looper, where the abandoned flag decides whether onFinish runs. One instance
 * runs at most once.
 */
package mobi.fenririx.common.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doTask() on a worker thread and hands its result, or the error it threw, to onFinish() on
 * the main thread. abandon() interrupts the worker and drops the result: onFinish() is then not
 * called.
 */
public abstract class AsyncTask<Result> {
    /**
     * Shared by every task, so onFinish runs on the main thread whichever thread called execute.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Thread thread;
    /**
     * Written by abandon on any thread and read on the main thread when the result is delivered.
     */
    private volatile boolean abandoned;

    protected abstract Result doTask() throws Exception;

    protected abstract void onFinish(Result result, Throwable error);

    public final synchronized void execute() {
        // Single use, as a thread can only be started once.
        if (thread != null) throw new IllegalStateException();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                Throwable error = null;
                try {
                    result = doTask();
                } catch (Throwable e) {
                    error = e;
                }
                final Result finalResult = result;
                final Throwable finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery rather than when doTask ends, so an abandon that
                        // comes while the result waits in the queue still suppresses it.
                        if (!abandoned) onFinish(finalResult, finalError);
                    }
                });
            }
        });
        thread.start();
    }

    public final synchronized void abandon() {
        abandoned = true;
        // Interrupting only ends waits and blocking calls that respond to interruption; a doTask
        // that never checks runs on to its end, and its result is then dropped.
        if (thread != null) thread.interrupt();
    }
}
