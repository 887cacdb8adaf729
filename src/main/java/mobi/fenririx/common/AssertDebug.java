/*
 * Debug-only checks that all end in Log.d. fail(String) logs a new AssertionError, so the logged
 * trace points at the failed check, and fail(Throwable) logs the given cause instead.
 */
package mobi.fenririx.common;

/**
 * Assertions that only report: in debug mode (Log.setDebugMode) a failed one is logged with its
 * stack trace, otherwise it is silent. None of them throws.
 */
public final class AssertDebug {

    public static void fail() {
        fail((String) null);
    }

    public static void fail(String message) {
        Log.d(message, new AssertionError(message));
    }

    public static void fail(Throwable cause) {
        Log.d("Assertion failed", cause);
    }

    public static void isTrue(boolean condition) {
        if (!condition) fail();
    }

    public static void notNull(Object object) {
        if (object == null) fail("Unexpected null");
    }
}
