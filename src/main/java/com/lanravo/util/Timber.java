package com.lanravo.util;

import android.util.Log;

/**
 * The app's static log over {@link Log}, tag "Lanravo", with {@link String#format} messages.
 */
public final class Timber {

    private static final String TAG = "Lanravo";

    private Timber() {
    }

    public static void d(String aMessage, Object... aArgs) {
        log(Log.DEBUG, null, aMessage, aArgs);
    }

    public static void i(String aMessage, Object... aArgs) {
        log(Log.INFO, null, aMessage, aArgs);
    }

    public static void e(String aMessage, Object... aArgs) {
        log(Log.ERROR, null, aMessage, aArgs);
    }

    public static void e(Throwable aThrowable, String aMessage, Object... aArgs) {
        log(Log.ERROR, aThrowable, aMessage, aArgs);
    }

    /**
     * A trailing Throwable among the arguments is logged as the throwable; the message is
     * formatted with the arguments only when there are any.
     */
    private static void log(int aPriority, Throwable aThrowable, String aMessage, Object... aArgs) {
        if (aThrowable == null && aArgs != null && aArgs.length > 0 && aArgs[aArgs.length - 1] instanceof Throwable) {
            aThrowable = (Throwable) aArgs[aArgs.length - 1];
        }
        String message = aMessage == null ? "" : aMessage;
        if (aArgs != null && aArgs.length > 0) {
            try {
                message = String.format(message, aArgs);
            } catch (RuntimeException e) {
                // A message that is not a valid format string is logged as it is.
            }
        }
        if (aThrowable != null) {
            message = message + '\n' + Log.getStackTraceString(aThrowable);
        }
        Log.println(aPriority, TAG, message);
    }
}
