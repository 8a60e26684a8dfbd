// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: only the members UnityUtils
// calls. There is no engine here, so a message to a game object is logged instead of delivered.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/** The Unity player: the game's activity and the bridge that sends messages to game objects. */
public class UnityPlayer {

    private static final String TAG = "UnityPlayer";

    /** The Unity activity running the game; set by the game when it starts. */
    public static Activity currentActivity;

    /** Calls the method of the named game object with the message. */
    public static void UnitySendMessage(String aGameObject, String aMethod, String aMessage) {
        Log.i(TAG, aGameObject + "." + aMethod + "(" + aMessage + ")");
    }
}
