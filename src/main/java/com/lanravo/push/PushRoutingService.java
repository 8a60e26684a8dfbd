/*
 * Decides on the main thread whether a push goes straight to the screen or is stored for later. A
 * lifecycle callback registered on the Application tracks one static flag: whether a HomeActivity
 * is the resumed activity. onPushReceived registers that callback first, then posts to the main
 * looper. There it reads the flag and either posts the message on the bus or saves it to
 * LanravoPreferences. The flag is written only by the callbacks and read only inside the posted
 * runnable, so both happen on the main thread.
 */
package com.lanravo.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanravo.activity.HomeActivity;
import com.lanravo.util.LanravoPreferences;
import com.squareup.otto.Bus;

/**
 * Routes incoming pushes: shown at once on PUSH_MESSAGE_BUS while the home screen is in front,
 * otherwise stored in LanravoPreferences until the home screen resumes.
 */
public class PushRoutingService {

    /**
     * Otto's default Bus requires posting from the main thread, which is why onPushReceived posts
     * through a main-looper Handler.
     */
    public static final Bus PUSH_MESSAGE_BUS = new Bus();

    private static Application sMonitored;
    private static boolean sHomeInFront;

    private static final Application.ActivityLifecycleCallbacks MONITOR = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Any resumed activity sets the flag, so it becomes true for the home screen and false
            // for every other activity.
            sHomeInFront = activity instanceof HomeActivity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only pausing the home screen clears the flag; pausing another activity leaves it
            // unchanged.
            if (activity instanceof HomeActivity) {
                sHomeInFront = false;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Starts following which activity is in front; later calls for the same application do nothing.
     */
    public static synchronized void registerLifeCycleMonitor(Context aContext) {
        Context app = aContext.getApplicationContext();
        // Nothing happens when the application context is not an Application or is already
        // monitored. A different Application replaces the old registration.
        if (app instanceof Application && app != sMonitored) {
            if (sMonitored != null) {
                sMonitored.unregisterActivityLifecycleCallbacks(MONITOR);
            }
            sMonitored = (Application) app;
            // No resume has been seen yet from the newly monitored application, so the home screen
            // counts as not in front until one arrives.
            sHomeInFront = false;
            sMonitored.registerActivityLifecycleCallbacks(MONITOR);
        }
    }

    /**
     * Delivers an incoming push, from any thread.
     */
    public static void onPushReceived(final Context aContext, final PushMessage aPush) {
        // On the very first push the flag starts false, so that push is stored rather than posted.
        registerLifeCycleMonitor(aContext);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sHomeInFront) {
                    PUSH_MESSAGE_BUS.post(aPush);
                } else {
                    // Uses the caller's context for the preferences, not the application context
                    // taken by the monitor.
                    LanravoPreferences.instance(aContext).savePushMessage(aPush);
                }
            }
        });
    }
}
