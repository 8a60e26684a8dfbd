package com.lanravo.api;

import android.app.Activity;
import android.content.Context;

/**
 * The payment bindings (PaymentApi) on the payment URL, one per app.
 */
public class ApiTransactions extends ApiCommon {

    private static ApiTransactions sInstance;
    private static Context sContext;

    public static synchronized ApiTransactions getInstance(Context aContext) {
        // A new application (as in each test run) gets its own instance.
        if (sInstance == null || sContext != aContext.getApplicationContext()) {
            sContext = aContext.getApplicationContext();
            sInstance = new ApiTransactions();
            sInstance.setUp(sContext);
        }
        return sInstance;
    }

    /**
     * Rebuilds the bindings for the current server URL and game id.
     */
    public void refreshServerUrl(Activity aActivity) {
        setUp(aActivity.getApplicationContext());
    }

    private void setUp(Context aContext) {
        ApiSetup(1, aContext);
        refreshHeaders();
        checkAuth();
    }
}
