/*
 * Handles an incoming deep link by starting the package's launch activity, saving the VIEW
 * intent's URI in a static field, and finishing itself. The saved URI goes to the Unity object
 * DeepLinkListener only after InitListener has set the ready flag. So whichever of onCreate and
 * InitListener runs second delivers the link.
 */
package net.prinobex.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class DeepLinkActivity extends Activity {
	
	private static String TAG = "DeepLinkActivity";
	private static String DEEPLINK_LISTENER = "DeepLinkListener";
    
	/**
	 * Static, so the link outlives this finished activity; it is never cleared, so each later
	 * SendDeepLink call sends it again.
	 */
	private static String s_deepLinkData;
    private static boolean s_ListenerInited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent mainActivityIntent = new Intent(this, getMainActivityClass());
        Intent intent = getIntent();
        
    	// Start the main activity first
    	startActivity(mainActivityIntent);
    	
    	// Handle the deep link.
        if (intent != null && intent.getDataString() != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
             String dataStr = intent.getDataString();
             s_deepLinkData = dataStr;
        }
                
        SendDeepLink();
        
        finish();
    }
    
    /**
     * Marks the listener ready, then delivers any link stored before this call.
     */
    public static void InitListener() {
        s_ListenerInited = true;
        
        SendDeepLink();
    }
    
    static void SendDeepLink() {
    	if (s_ListenerInited && s_deepLinkData != null) {
    		UnityPlayer.UnitySendMessage(DEEPLINK_LISTENER, "HandleDeepLink", s_deepLinkData);
    	}
    }
    
    /**
     * Get the main Activity Class for this package
     */
    private Class<?> getMainActivityClass() {
        String packageName = getPackageName();
        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        Class<?> activityClass = null;
        try {
            // The launch intent's component names the activity the package declares as its
            // launcher entry.
            String className = launchIntent.getComponent().getClassName();
            activityClass = Class.forName(className);
        }
        catch (Exception ex) {
        	Log.e(TAG, "Unable to find Main Activity Class");
        }
        return activityClass;
    }
}
