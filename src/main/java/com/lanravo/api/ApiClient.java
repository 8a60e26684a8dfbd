package com.lanravo.api;

import android.app.Activity;
import android.content.Context;

/**
 * The game server's bindings (UserApi, LanravoApi, OAuthApi) on the game URL, one per app.
 */
public class ApiClient extends ApiCommon {

    private static ApiClient sInstance;
    private static Context sContext;

    public static synchronized ApiClient getInstance(Context aContext) {
        // A new application (as in each test run) gets its own instance.
        if (sInstance == null || sContext != aContext.getApplicationContext()) {
            sContext = aContext.getApplicationContext();
            sInstance = new ApiClient();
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
        ApiSetup(0, aContext);
        refreshHeaders();
        checkAuth();
    }
}
