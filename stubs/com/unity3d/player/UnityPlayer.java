// Stand-in for the Unity engine's player: the engine is not part of this app. It logs each
// message it would deliver to a game object, so a run can see it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
    }
}
