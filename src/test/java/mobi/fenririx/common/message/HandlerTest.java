/*
 * Checks that a Message posted from any thread is delivered on the main thread only to the
 * registered Handlers of its own class, and that a handler nothing else holds is dropped. Recorder
 * adds the delivering thread to a static list, which each test clears first.
 */
package mobi.fenririx.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerTest {
    static class Ping extends Message {
    }

    static class Other extends Message {
    }

    static final List<Object> received = new ArrayList<Object>();

    static class Recorder extends Handler<Ping> {
        Recorder(boolean register) {
            super(Ping.class, register);
        }

        @Override
        protected void handle(Ping message) {
            received.add(Thread.currentThread());
        }
    }

    @Test
    public void postFromAnyThreadReachesTheHandlersOfItsClassOnTheMainThread() throws Exception {
        received.clear();
        Recorder recorder = new Recorder(true);
        Recorder later = new Recorder(false);
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                new Ping().post();
                new Other().post();
            }
        });
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Only recorder counts here: later is not registered yet, and Other has no handler of its
        // class.
        assertEquals(1, received.size());
        assertSame(Looper.getMainLooper().getThread(), received.get(0));

        later.register();
        new Ping().post();
        shadowOf(Looper.getMainLooper()).idle();
        // After later registers, one Ping reaches both recorders, taking the list from 1 entry to
        // 3.
        assertEquals(3, received.size());
        // Keeps recorder strongly reachable up to here, so collection cannot drop it before the
        // second post.
        Reference.reachabilityFence(recorder);
    }

    @Test
    public void aHandlerNobodyHoldsIsDropped() throws Exception {
        received.clear();
        WeakReference<Recorder> ref = new WeakReference<Recorder>(new Recorder(true));
        // The test holds the handler only through a weak reference; up to 50 rounds of gc and a 10
        // ms sleep give the collector time to clear it.
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(ref.get());
        new Ping().post();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, received.size());
    }
}
