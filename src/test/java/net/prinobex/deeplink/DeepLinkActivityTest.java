/*
 * Checks that DeepLinkActivity hands a VIEW intent's URI to the game's DeepLinkListener object,
 * and holds the URI until InitListener is called if the listener is not yet ready. Each test
 * clears the activity's static link and ready flag by reflection, builds the activity with
 * Robolectric, then reads what reached the game from the lines UnityPlayer.UnitySendMessage logs.
 * Whether InitListener runs before or after the activity opens decides if the link is sent at once
 * or on InitListener.
 */
package net.prinobex.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @Before
    public void forgetEarlierLinks() throws Exception {
        // The activity's static fields outlive each test.
        Field link = DeepLinkActivity.class.getDeclaredField("s_deepLinkData");
        // Reset to false so a link is held, not sent, until a test calls InitListener itself.
        Field ready = DeepLinkActivity.class.getDeclaredField("s_ListenerInited");
        link.setAccessible(true);
        ready.setAccessible(true);
        link.set(null, null);
        ready.set(null, false);
        // Without this, log lines from an earlier test would show up in messagesToGame.
        ShadowLog.clear();
    }

    private static DeepLinkActivity open(Intent intent) {
        return Robolectric.buildActivity(DeepLinkActivity.class, intent).create().get();
    }

    private static List<String> messagesToGame() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void linkStartsGameAndReachesListenerOnceReady() {
        DeepLinkActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("legions://battle?id=7")));

        // The listener is not ready yet, so the activity only starts the game activity and
        // finishes; nothing is sent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(List.of(), messagesToGame());

        // The link held since the activity opened is sent now.
        DeepLinkActivity.InitListener();
        assertEquals(List.of("DeepLinkListener.HandleDeepLink: legions://battle?id=7"), messagesToGame());
    }

    @Test
    public void linkAfterListenerReadyIsDeliveredAtOnce() {
        DeepLinkActivity.InitListener();
        assertEquals(List.of(), messagesToGame());

        open(new Intent(Intent.ACTION_VIEW, Uri.parse("legions://shop")));
        assertEquals(List.of("DeepLinkListener.HandleDeepLink: legions://shop"), messagesToGame());
    }

    @Test
    public void intentNotViewOrWithoutDataBringsNoNewLink() {
        DeepLinkActivity.InitListener();
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("legions://first")));
        // An ACTION_MAIN intent with data, and a VIEW intent with no data, leave the stored link
        // as it was, but each create still sends it.
        open(new Intent(Intent.ACTION_MAIN, Uri.parse("legions://second")));
        open(new Intent(Intent.ACTION_VIEW));

        // The link kept before is sent again each time.
        String first = "DeepLinkListener.HandleDeepLink: legions://first";
        assertEquals(List.of(first, first, first), messagesToGame());
    }
}
