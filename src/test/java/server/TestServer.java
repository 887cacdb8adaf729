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
}
