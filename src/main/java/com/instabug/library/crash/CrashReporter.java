package com.instabug.library.crash;

import android.content.Context;

import com.instabug.library.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class supports custom exception reporting so that other library can also report the caught
 * exceptions
 */
public class CrashReporter {

    /**
     * Resolved by name at runtime; throws ClassNotFoundException when that class is not on the
     * classpath, which report() catches.
     */
    private static Class loadCrashClass() throws ClassNotFoundException {
        return Class.forName("com.instabug.crash.InstabugCrash");
    }

    /**
     * This method supports reporting caught exceptions.
     *
     * @param context   the context
     * @param exception the {@link Throwable} which needs to be reported
     * @param tag       a tag which identifies the caught exception
     */
    public static void report(final Context context, final Throwable exception, final String tag) {
        try {
            // Looked up by name only and invoked with a null receiver, so the target must be
            // static and accept (Context, Throwable, String).
            Method reportCaughtException = ReflectionUtils.getMethod(loadCrashClass(),
                    "reportCaughtException");
            if (reportCaughtException != null) {
                reportCaughtException.invoke(null, context, exception, tag);
            }
        } catch (ClassNotFoundException e) {
            // These three failures are only printed, never rethrown to the caller.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
