/*
 * Runs AsyncTask subclasses and checks what reaches onFinish: a returned value or a thrown
 * exception, always on the main looper's thread, and nothing at all after abandon. The callbacks
 * record into shared arrays and count down latches, so the test thread can assert once the main
 * looper has run the posted work.
 */
package mobi.fenririx.common.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

    /**
     * Posted callbacks run only when the main looper is idled, so this alternates a 10 ms sleep
     * with an idle for up to 500 rounds, about five seconds, and stops early when the latch hits
     * zero; a timeout returns silently and leaves the failure to the asserts.
     */
    private static void awaitMain(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 500 && latch.getCount() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultAndErrorReachOnFinishOnTheMainThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(2);
        // Slots 0 and 1 take the first task's result and callback thread, and slots 2 and 3 take
        // the second task's result and error.
        final Object[] seen = new Object[4];
        new AsyncTask<String>() {
            @Override
            protected String doTask() {
                return "ok";
            }

            @Override
            protected void onFinish(String result, Throwable error) {
                seen[0] = result;
                seen[1] = Thread.currentThread();
                done.countDown();
            }
        }.execute();
        final Exception failure = new Exception("boom");
        new AsyncTask<String>() {
            @Override
            protected String doTask() throws Exception {
                throw failure;
            }

            @Override
            protected void onFinish(String result, Throwable error) {
                seen[2] = result;
                seen[3] = error;
                done.countDown();
            }
        }.execute();
        awaitMain(done);
        assertEquals("ok", seen[0]);
        assertSame(Looper.getMainLooper().getThread(), seen[1]);
        assertNull(seen[2]);
        assertSame(failure, seen[3]);
    }

    @Test
    public void abandonInterruptsTheWorkerAndDropsTheResult() throws Exception {
        final CountDownLatch interrupted = new CountDownLatch(1);
        final boolean[] finished = new boolean[1];
        AsyncTask<Void> task = new AsyncTask<Void>() {
            @Override
            protected Void doTask() {
                try {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(30));
                } catch (InterruptedException e) {
                    interrupted.countDown();
                }
                return null;
            }

            @Override
            protected void onFinish(Void result, Throwable error) {
                finished[0] = true;
            }
        };
        task.execute();
        task.abandon();
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
        // The pause lets the interrupted worker return, and the idle then runs anything posted, so
        // a missing onFinish call is not just one still waiting in the queue.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!finished[0]);
    }
}
