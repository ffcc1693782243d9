// Stand-in for the Unity engine's UnityPlayer: only the members that the plug-ins call. Unity
// itself is not rebuilt; each message that Unity would get is logged under the tag "Unity" as
// "object<TAB>method<TAB>message", so that runs and tests can read it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    /** The game's activity, set by the activity in its onCreate. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "\t" + method + "\t" + message);
    }
}
