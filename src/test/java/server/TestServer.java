package server;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Starts the server replacement (stubs/server) in the test JVM; later calls, also from other
 * Robolectric class loaders, find it running.
 */
public final class TestServer {
    private TestServer() {
    }

    public static void start() {
        try {
            Server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Records that the user follows a new user of that name, as the app itself has no follow call;
     * answers the new user's id.
     */
    public static long follow(long userId, String name) {
        synchronized (Server.STORE) {
            Store.User followed = Server.STORE.user("device", Store.newToken(), name);
            Server.STORE.users.get(userId).followings.add(followed.id);
            return followed.id;
        }
    }
}
