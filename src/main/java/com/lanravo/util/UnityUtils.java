package com.lanravo.util;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

/**
 * Reaches the Unity game that opened Lanravo: its activity, and messages to its game objects.
 */
public class UnityUtils {

    /**
     * The class name of the Unity activity: the running one if there is one, otherwise the
     * launch activity of the app's package (a Unity game starts in its player activity).
     */
    public static String getUnityActivityName(Activity aActivity) {
        Activity unityActivity = getUnityActivity();
        if (unityActivity != null) {
            return unityActivity.getClass().getName();
        }
        Intent launch = aActivity.getPackageManager().getLaunchIntentForPackage(aActivity.getPackageName());
        return launch != null && launch.getComponent() != null ? launch.getComponent().getClassName() : null;
    }

    /**
     * The activity the Unity engine runs the game in, or null when Unity has not started.
     */
    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Calls aMethod with aMessage on the game object aObject in the Unity game.
     */
    public static void sendUnityMessage(Activity aActivity, String aObject, String aMethod, String aMessage) {
        Timber.d("Unity message from " + aActivity.getClass().getSimpleName() + ": " + aObject + "." + aMethod);
        UnityPlayer.UnitySendMessage(aObject, aMethod, aMessage);
    }
}
