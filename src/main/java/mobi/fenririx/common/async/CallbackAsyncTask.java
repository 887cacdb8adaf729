/*
 * Runs a subclass's doTask through an inner AsyncTask worker and hands the result or error, with
 * this task, to a Callback held only weakly. Each instance can be executed once.
 */
package mobi.fenririx.common.async;

import java.lang.ref.WeakReference;

public abstract class CallbackAsyncTask<Result> {
    /**
     * Weak, so a running task does not keep the callback alive; once it is collected, the result
     * is dropped without notice.
     */
    private WeakReference<Callback<Result>> callbackHolder;

    private final AsyncTask<Result> worker = new AsyncTask<Result>() {
        @Override
        protected Result doTask() throws Exception {
            return CallbackAsyncTask.this.doTask();
        }

        @Override
        protected void onFinish(Result result, Throwable error) {
            if (callbackHolder != null) {
                Callback<Result> callback = callbackHolder.get();
                if (callback != null) callback.onFinish(CallbackAsyncTask.this, result, error);
            }
        }
    };

    public final void execute(Callback<Result> callback) {
        // Any second call throws, even after the first run has finished.
        if (callbackHolder != null) throw new IllegalStateException();
        callbackHolder = new WeakReference<Callback<Result>>(callback);
        worker.execute();
    }

    public final void abandon() {
        worker.abandon();
    }

    protected abstract Result doTask() throws Exception;

    public interface Callback<Result> {
        public void onFinish(CallbackAsyncTask<Result> asyncTask, Result object, Throwable error);
    }
}
