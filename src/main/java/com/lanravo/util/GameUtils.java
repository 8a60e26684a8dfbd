/*
 * Launches the host game's activities by class name and notifies Unity when the game is
 * Unity-based. startGame and exitLanravo build explicit intents whose class names pass through
 * modifyPackage. modifyPackage uses classExists to decide whether the game activity package must
 * be prepended. In the Unity path the calling activity is finished before the launch, and Unity
 * then receives a delegate message.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.lanravo.Lanravo;

public class GameUtils {

    /**
     * Start the game
     */
    public static void startGame(Activity activity) {
        LanravoPreferences preference = LanravoPreferences.instance(activity);
        Intent i = new Intent();

        // In Unity mode a blank configured class falls back to the name UnityUtils reports. The
        // match is started on the Unity activity after the started message is sent.
        if (preference.isUnity()) {
            activity.finish();
            ComponentName componentName = new ComponentName(preference.getGameActivityPackageName(), modifyPackage(preference.getGameActivityPackageName(), (preference.getGameActivityClassName() == null || "".equals(preference.getGameActivityClassName())) ? UnityUtils.getUnityActivityName(activity) : preference.getGameActivityClassName()));
            i.setComponent(componentName);
            activity.startActivity(i);
            UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "LanravoMatchStarted", "");
            Lanravo.startMatch(UnityUtils.getUnityActivity());
        } else {
            // Outside Unity, the game activity is launched before the current one finishes.
            i.setComponent(new ComponentName(preference.getGameActivityPackageName(), modifyPackage(preference.getGameActivityPackageName(), preference.getGameActivityClassName())));
            activity.startActivity(i);
            activity.finish();
        }
    }

    /**
     * Resolve the class name against the application package when it cannot be found as given
     *
     * @param packageName
     * @param className
     * @return
     */
    public static String modifyPackage(String packageName, String className) {
        // Names that load as given are returned unchanged. Otherwise, with package "com.game",
        // ".Main" becomes "com.game.Main" if that class exists, and "Main" becomes "com.game.Main"
        // with no further check. A null name yields "com.game.null".
        if (!classExists(className)) {
            if (className != null && className.length() > 0 && className.charAt(0) == '.' && classExists(packageName + className)) {
                className = packageName + className;
            } else {
                className = packageName + "." + className;
            }
        }
        return className;
    }

    /**
     * Check to see if the class can be reached
     *
     * @param className
     * @return
     */
    private static boolean classExists(String className) {
        boolean exists = false;
        if (className != null) {
            // Class.forName also runs the class's static initializers when it loads it.
            try {
                Class.forName(className);
                exists = true;
            } catch (ClassNotFoundException e) {
                // do nothing
            }
        }
        return exists;
    }

    /**
     * Exit Lanravo, launching the configured exit activity if there is one.
     *
     * @param activity
     */
    public static void exitLanravo(Activity activity) {
        Timber.d("Exiting game in ExitLanravo");
        LanravoPreferences preference = LanravoPreferences.instance(activity);
        // Launching the exit activity is optional, but the current activity is always finished,
        // and Unity is told afterwards.
        if (preference.getExitActivityClassName() != null && !"".equals(preference.getExitActivityClassName())) {
            Intent i = new Intent();
            i.setComponent(new ComponentName(preference.getGameActivityPackageName(), modifyPackage(preference.getGameActivityPackageName(), preference.getExitActivityClassName())));
            activity.startActivity(i);
        }
        activity.finish();
        if (preference.isUnity()) {
            UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "LanravoExited", "");
        }
    }
}
