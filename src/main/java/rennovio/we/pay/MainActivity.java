/*
 * Starts a WeChat payment from JSON passed in the launching intent, then closes itself. onCreate
 * first creates the IWXAPI handle, then reads the "content" extra and unwraps it in two steps,
 * data and then signData. It copies the signed fields into a PayReq and sends it. The "product_id"
 * extra is kept in Constants.gStrOrderId and in the "WXPlugin" preferences before any parsing, so
 * sendException can broadcast it with the failure code. Each return path in onCreate ends with
 * finish().
 */
package rennovio.we.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class MainActivity extends Activity {  
	
	/**
	 * Sent as the "result" extra by sendException to mark a failure inside this plugin, as opposed
	 * to a payment result.
	 */
	private final static int PLUGIN_WECHAT_PAY_SDK_RESULT = -10000;  // 内置插件执行报错
	
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	
	private Button btn_return;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_main);  
        btn_return = findViewById(R.id.btn_return);
        
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
        // 获取传入的JSON
        Intent intent = getIntent();
        if(null == intent ) {
        	
        	finish();
        	
        	return;
        }
        
		String strContent = intent.getStringExtra("content");
		
		// The order id is stored before the content is checked, so even a launch with no content
		// leaves it saved.
		Constants.gStrOrderId = intent.getStringExtra("product_id");
		this.setOrderId(Constants.gStrOrderId);

		if(null == strContent) {
        	
			finish();
			
        	return;
        }
		
        try {
        	
        	JSONObject json;
        	
        	json = new JSONObject(strContent);

			// Handle JSON Error
        	if (null == json || json.has("retcode")) {
        		
        		String strJsonError = "JSON ERROR : JSON is correct : " + strContent;
        		
        		// Prompt the error message
				Toast.makeText(this, "JSON Error:No Content", Toast.LENGTH_SHORT).show();

				this.sendException(strJsonError);

				finish();

				return;
			}
        	
			// If input JSON is correct..
        	String strData= json.optString("data");
        	// "data" holds a JSON string, and its "signData" is yet another JSON string that is
        	// parsed at the reassignment below. A missing key throws and lands in the catch.
        	String strSign	= new JSONObject(strData).getString("signData");
        	
			// Nothing to pay without sign data
			if (null == strSign || json.has("retcode")) {

				finish();
				
				return;
			}
			
			json  			= new JSONObject(strSign);
        	
        	PayReq req		= new PayReq();
        	
        	// getString throws on any absent field, so a partial sign object sends no request and
        	// broadcasts the error instead.
        	req.appId		= json.getString("appid");  
        	req.partnerId	= json.getString("partnerid");  
        	req.prepayId	= json.getString("prepayid");  
        	req.nonceStr	= json.getString("noncestr");  
        	req.timeStamp	= json.getString("timestamp");  
        	req.packageValue = json.getString("package");  
        	req.sign		= json.getString("sign");  
        	req.extData		= "app data"; // optional 
			
			// 调起微信app
			api.sendReq(req);
        	
		} catch (Exception e) {  
			Log.e("AndroidTest", "异常：" + e.getMessage());  

			// Prompt the error message
			Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();

			this.sendException(e.getMessage());
		}

		// Reached both after sendReq and after the catch, so the activity never stays open.
		finish();
		
    }  

    public void onClick(View v) {
        switch (v.getId()) {
      
	        case R.id.btn_return:
	            break;

            default:
        }
    }
    
    public void setOrderId(String strOrderId){
	    SharedPreferences sharedPreferences	= this.getSharedPreferences("WXPlugin", MODE_PRIVATE);
	    SharedPreferences.Editor editor 	= sharedPreferences.edit();
	    
		editor.putString("orderId", strOrderId);
		// commit writes synchronously on the calling thread, which here is the main thread.
		editor.commit();
    }

	private void sendException (String strError) {

		// 如果代码异常，表明内置插件执行出错，传回当前Order，和具体报错信息
		Intent intent = new Intent();
		intent.setAction("android.intent.action.Result");
		// Restricting the broadcast to this app's package means only receivers inside it get the
		// order id and error.
		intent.setPackage(this.getPackageName());
		intent.putExtra("result", PLUGIN_WECHAT_PAY_SDK_RESULT);
		intent.putExtra("orderId", Constants.gStrOrderId);
		intent.putExtra("errorMsg", strError);
		this.sendBroadcast(intent);

	}
  
}
