// Stand-in for the Unity engine's game activity, the app's launcher: a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
