/*
 * Forwards each public call by reflection to the TestServer class loaded by the JVM's system class
 * loader. Whichever Robolectric sandbox calls it, startHere and followHere therefore run on that
 * single copy and its Server state. onHost loads the class there, invokes the named static method
 * and passes on a RuntimeException that the method threw.
 */
package server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Starts the server replacement (stubs/server) in the test JVM. Each Robolectric sandbox loads its
 * own copy of these classes, so the server and its store always live in the JVM's application class
 * loader, and calls from a sandbox are passed on to that copy.
 */
public final class TestServer {
    private static final ClassLoader HOST = ClassLoader.getSystemClassLoader();

    private TestServer() {
    }

    public static void start() {
        onHost("startHere", new Class<?>[0]);
    }

    /**
     * Records that the user follows a new user of that name, as the app itself has no follow call;
     * answers the new user's id.
     */
    public static long follow(long userId, String name) {
        return (Long) onHost("followHere", new Class<?>[] { long.class, String.class }, userId, name);
    }

    static void startHere() {
        try {
            Server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static long followHere(long userId, String name) {
        // Locks the store for the lookup and the update together, so code that also synchronizes
        // on STORE never sees the new user without the following.
        synchronized (Server.STORE) {
            Store.User followed = Server.STORE.user("device", Store.newToken(), name);
            Server.STORE.users.get(userId).followings.add(followed.id);
            return followed.id;
        }
    }

    private static Object onHost(String name, Class<?>[] types, Object... args) {
        try {
            Method method = Class.forName(TestServer.class.getName(), true, HOST).getDeclaredMethod(name, types);
            // The *Here methods are package-private, so they are made accessible before the
            // reflective call.
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            // A RuntimeException from the host method is rethrown unchanged so the test sees the
            // original failure; any other cause is wrapped.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
