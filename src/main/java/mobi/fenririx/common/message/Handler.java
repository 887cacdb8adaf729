package mobi.fenririx.common.message;

import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives the messages of one class on the main thread. Handlers are held weakly: one that its
 * owner no longer references stops receiving once it is collected, so none needs unregistering.
 */
public abstract class Handler<T extends Message> {
    /**
     * All handlers of every message class share this one list, which is guarded by synchronizing
     * on itself.
     */
    private static final List<WeakReference<Handler<?>>> handlers = new ArrayList<WeakReference<Handler<?>>>();
    private static final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

    private final Class<T> messageClass;
    /**
     * Makes register idempotent, so a handler sits in the list at most once.
     */
    private boolean registered;

    public Handler(Class<T> messageClass) {
        this(messageClass, true);
    }

    /**
     * With register false, no message arrives until register() is called.
     */
    public Handler(Class<T> messageClass, boolean register) {
        this.messageClass = messageClass;
        if (register) register();
    }

    public final void register() {
        synchronized (handlers) {
            if (!registered) {
                registered = true;
                handlers.add(new WeakReference<Handler<?>>(this));
            }
        }
    }

    protected abstract void handle(T message);

    static void dispatch(final Message message) {
        // Even when post() is called on the main thread, delivery happens later, after post() has
        // returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Receivers are collected under the lock and called after it. A handle() that
                // registers another handler would otherwise change the list while it is being
                // iterated, and a handler added during delivery misses the current message.
                List<Handler<?>> receivers = new ArrayList<Handler<?>>();
                synchronized (handlers) {
                    for (Iterator<WeakReference<Handler<?>>> i = handlers.iterator(); i.hasNext(); ) {
                        Handler<?> handler = i.next().get();
                        if (handler == null) {
                            // Collected handlers are pruned only here, while a message is being
                            // dispatched.
                            i.remove();
                        } else if (handler.messageClass.isInstance(message)) {
                            receivers.add(handler);
                        }
                    }
                }
                for (Handler<?> handler : receivers) {
                    handler.deliver(message);
                }
            }
        });
    }

    private void deliver(Message message) {
        // The cast cannot fail, because dispatch delivers only messages that passed isInstance for
        // this handler's class.
        handle(messageClass.cast(message));
    }
}
