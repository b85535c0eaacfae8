/*
 * Checks MainActivity's payment path. It reads the "product_id" and "content" extras and saves the
 * order id in the "WXPlugin" preferences. It then parses the nested JSON in content into a WeChat
 * pay request. On a parse failure it shows a toast and broadcasts "android.intent.action.Result"
 * to its own package, with result -10000, the order id and an error text. Broadcasts and started
 * intents pile up on the application's shadow across opens within one test, so later checks count
 * from the start of the test.
 */
package rennovio.we.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // As the game sends it: data and signData are JSON held in strings.
    private static String content(JSONObject signData) throws Exception {
        // Two levels of string nesting: signData is stored as a string under "data", and data is
        // stored as a string in the outer object.
        return new JSONObject().put("data", new JSONObject().put("signData", signData.toString()).toString()).toString();
    }

    private static JSONObject signData() throws Exception {
        return new JSONObject().put("appid", "wx1").put("partnerid", "1900000109").put("prepayid", "wx2014")
                .put("noncestr", "5K8264").put("timestamp", "1412000000").put("package", "Sign=WXPay").put("sign", "C380");
    }

    private MainActivity open(String productId, String content) {
        Intent intent = new Intent().putExtra("product_id", productId).putExtra("content", content);
        return Robolectric.buildActivity(MainActivity.class, intent).create().get();
    }

    private String savedOrderId() {
        return app.getSharedPreferences("WXPlugin", 0).getString("orderId", null);
    }

    @Test
    public void payRequestReachesWeChat() throws Exception {
        // The fake WeChat package carries the signature the SDK keeps in
        // WXApiImplComm.WX_APP_SIGNATURE. The value is read by reflection, so the test never
        // copies it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // This metadata names the class the pay intent is sent to, as checked below.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(weChat);

        MainActivity activity = open("order-42", content(signData()));

        assertEquals("order-42", savedOrderId());
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.PayEntry", toWeChat.getComponent().getClassName());
        // Each signData field reaches WeChat as an extra prefixed "_wxapi_payreq_".
        assertEquals("1900000109", toWeChat.getStringExtra("_wxapi_payreq_partnerid"));
        assertEquals("wx2014", toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
        // A request that reaches WeChat sends no result broadcast to the game.
        assertEquals(List.of(), shadowOf(app).getBroadcastIntents());
        assertTrue(activity.isFinishing());
    }

    private void assertReported(int count, String orderId, String errorMsg) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(count, sent.size());
        // count is the running total for the test, and only the newest broadcast is checked.
        Intent result = sent.get(count - 1);
        assertEquals("android.intent.action.Result", result.getAction());
        assertEquals(app.getPackageName(), result.getPackage());
        assertEquals(-10000, result.getIntExtra("result", 0));
        assertEquals(orderId, result.getStringExtra("orderId"));
        assertEquals(errorMsg, result.getStringExtra("errorMsg"));
    }

    @Test
    public void payErrorsReachTheGame() throws Exception {
        // Content without "data" gives a fixed toast, while errorMsg carries the raw content after
        // a fixed prefix.
        open("order-1", "{\"retcode\":-1}");
        assertEquals("JSON Error:No Content", ShadowToast.getTextOfLatestToast());
        assertReported(1, "order-1", "JSON ERROR : JSON is correct : {\"retcode\":-1}");

        JSONObject noSign = signData();
        noSign.remove("sign");
        open("order-2", content(noSign));
        // A missing "sign" key surfaces the JSON parser's message, once in the toast after a
        // prefix and once alone as errorMsg.
        assertEquals("异常：No value for sign", ShadowToast.getTextOfLatestToast());
        assertReported(2, "order-2", "No value for sign");

        // No content: the order id is still saved; nothing reaches WeChat or the game.
        open("order-3", null);
        assertEquals("order-3", savedOrderId());
        // The total stays at 2 and the newest broadcast is still the one for order-2.
        assertReported(2, "order-2", "No value for sign");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
