/*
 * Completes WeChat sign-in by getting or refreshing an access token, caching it and then handing a
 * result to Login. onCreate branches on the "type" extra: "oauth" exchanges the code from
 * WXEntryActivity, "refresh" uses the cached refresh token, and any other value goes straight to
 * Login. Both network paths use GetWechatInfoListener. Its success callback caches the response
 * JSON with refresh_token_expire_time added, then passes the original result to goToLogin. Parse
 * errors and non-network failures report "wechat_oauth_unknown", a network-unavailable error opens
 * NetworkUnavailable, and every path ends with finish().
 */
package com.dalvivia.dalvivia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.act.Login;
import com.dalvivia.dalvivia.act.NetworkUnavailable;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.GetWechatInfoListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginHandler extends Activity {

	/**
	 * Holds the launching intent's extras; goToLogin builds its own Bundle instead.
	 */
	private Bundle bundle;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		bundle = getIntent().getExtras();
		String type = bundle.getString("type");
		String result = bundle.getString("result");
		
		switch(type){
		case "oauth":
			getAccessToken(bundle.getString("code"), result);
			break;
		case "refresh":
			try {
				// The cached entry must already hold refresh_token, refresh_token_expire_time and
				// unionid. If any is missing, "json error" is printed and Login opens to sign in again.
				JSONObject wechatInfo = Config.getCachedWechatLoginInfo(this);
				refreshAccessToken(wechatInfo.getString("refresh_token"),
					   wechatInfo.getLong("refresh_token_expire_time"),
					   wechatInfo.getString("unionid"),
					   result);
			} catch (JSONException e) {
				System.out.println("json error");
				goToLogin("wechat_oauth_unknown");
			}
			break;
		default: 
			goToLogin(result);
		}
	}
	
	private void getAccessToken(String code, final String result){
		new GetWechatInfoListener(
				this,
				Config.genUrlForWechatOauth(code),
				new HttpGetDataListener.SuccessCallback(){
					@Override
					public void onSuccess(String... strings) {
						// refresh token lifetime: 30 days
						final long expireSeconds = 86400l * 30;
						try 
						{
							// strings[0] is taken as the response body; a body that is not JSON
							// goes to the catch and reports "wechat_oauth_unknown".
							JSONObject accessResp = new JSONObject(strings[0]);
							
							// Stored as epoch milliseconds: 86400 × 30 = 2,592,000 seconds, so the
							// value is now + 2,592,000,000 ms.
							accessResp.put("refresh_token_expire_time", System.currentTimeMillis() + expireSeconds * 1000);
							Config.cacheWechatLoginInfo(WechatLoginHandler.this, accessResp.toString());
							goToLogin(result);
						} 
						catch (JSONException e) {
							System.out.println("json error");
							goToLogin("wechat_oauth_unknown");
						}
					}
				}, 
				new HttpGetDataListener.FailCallback(){
					@Override
					public void onFail(ErrorData errorData) {
						// 14: network unavailable
						if(errorData.errorCode == 14){
							Intent intent = new Intent(WechatLoginHandler.this, 
									NetworkUnavailable.class);
							startActivity(intent);
							finish();
						} else{
							// Shows the error text from ErrorData before falling back to Login
							// with an unknown result.
							Toast.makeText(WechatLoginHandler.this, errorData.getErrorInfo(), 
									Toast.LENGTH_LONG).show();
							goToLogin("wechat_oauth_unknown");
						}
					}
				}				
			);	
	}
	
	private void refreshAccessToken(String refreshToken, 
									long refreshTokenExpire, 
									String unionid, 
									final String result){
		new GetWechatInfoListener(
				this,
				Config.genUrlForWechatRefresh(refreshToken),
				new HttpGetDataListener.SuccessCallback(){
					@Override
					public void onSuccess(String... strings) {
						try 
						{
							JSONObject accessResp = new JSONObject(strings[0]);
							
							// The new response replaces the whole cached entry. The old expiry and
							// unionid are copied back so a later refresh still finds them, and the
							// expiry keeps the deadline from the first oauth.
							accessResp.put("refresh_token_expire_time", refreshTokenExpire);
							accessResp.put("unionid", unionid);
							
							Config.cacheWechatLoginInfo(WechatLoginHandler.this, accessResp.toString());
							goToLogin(result);
						} 
						catch (JSONException e) {
							System.out.println("json error");
							goToLogin("wechat_oauth_unknown");
						}
					}
				}, 
				new HttpGetDataListener.FailCallback(){
					@Override
					public void onFail(ErrorData errorData) {
						// 14: network unavailable
						if(errorData.errorCode == 14){
							Intent intent = new Intent(WechatLoginHandler.this, 
									NetworkUnavailable.class);
							startActivity(intent);
							finish();
						} else{
							Toast.makeText(WechatLoginHandler.this, errorData.getErrorInfo(), 
									Toast.LENGTH_LONG).show();
							goToLogin("wechat_oauth_unknown");
						}
					}
				}				
			);	
	}
	
	/**
	 * Sends the result to Login under the key "loginSuccess", then finishes so Back does not
	 * return to this screen.
	 */
	private void goToLogin(String result){
		Intent gotoLogin = new Intent(WechatLoginHandler.this, Login.class);
		Bundle bundle = new Bundle();
		bundle.putString("loginSuccess", result);
		gotoLogin.putExtras(bundle);
		startActivity(gotoLogin);
		finish();
	}
}
