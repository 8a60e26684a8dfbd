package com.lanravo.util;

import com.squareup.otto.Bus;

/**
 * Holds the Otto bus the screens share for user and footer updates.
 */
public class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
