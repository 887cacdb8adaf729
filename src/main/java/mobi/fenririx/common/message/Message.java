/*
 * post() hands the message to Handler.dispatch, which queues it for the main thread and returns at
 * once.
 */
package mobi.fenririx.common.message;

/**
 * An event that post() delivers, on the main thread, to every registered Handler of its class.
 */
public abstract class Message {

    /**
     * May be called from any thread.
     */
    public final void post() {
        Handler.dispatch(this);
    }
}
