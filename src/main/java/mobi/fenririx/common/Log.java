/*
 * Static logging wrapper over android.util.Log with one shared tag. debugMode starts false, so d
 * and w stay silent until setDebugMode(true), while e always writes. logTimeStart and logTimeEnd
 * time a span through one shared start stamp.
 */
package mobi.fenririx.common;

public class Log {
    private static String logTag;
    private static boolean debugMode;

    private static long logTimeStart;

    public static void setDebugMode(boolean debug) {
        Log.debugMode = debug;
    }

    public static void setLogTag(String logTag) {
        Log.logTag = logTag;
    }

    public static void init(String logtag) {
        Log.logTag = logtag;
    }

    public static void d(String message) {
        if (debugMode) {
            android.util.Log.d(logTag, message);
        }
    }

    /**
     * A Throwable passed to d is written at error priority, but only in debug mode.
     */
    public static void d(Throwable e) {
        if (debugMode) {
            android.util.Log.e(logTag, "Exception", e);
        }
    }

    public static void d(String message, Throwable e) {
        if (debugMode) {
            android.util.Log.e(logTag, message, e);
        }
    }


    public static void w(String message) {
        if (debugMode) {
            android.util.Log.w(logTag, message);
        }
    }

    public static void e(String message) {
        android.util.Log.e(logTag, message);
    }

    public static void e(Throwable exception) {
        android.util.Log.e(logTag, null, exception);
    }

    public static void e(String message, Exception e) {
        android.util.Log.e(logTag, message, e);
    }


    public static void logTimeStart() {
        logTimeStart = System.nanoTime();
    }

    public static void logTimeEnd(String message) {
        long logTimeEnd = System.nanoTime();
        // Multiplying nanoseconds by 0.000001 gives milliseconds. The start is reset to 0
        // afterwards, so each measurement needs its own logTimeStart call first.
        d(message + " exec time: " + ((logTimeEnd - logTimeStart)*0.000001f)); //ms
        logTimeStart = 0;
    }

}
