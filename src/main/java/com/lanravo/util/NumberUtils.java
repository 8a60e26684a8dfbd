package com.lanravo.util;

import java.util.Locale;

/**
 * Number formats shown on screen.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * A ticketz count with grouped thousands, e.g. 12345 gives "12,345".
     */
    public static String formatTicketz(int aTicketz) {
        return String.format(Locale.getDefault(), "%,d", aTicketz);
    }
}
