/*
 * Receives callbacks from the WeChat SDK: onCreate and onNewIntent pass each incoming intent to
 * the IWXAPI, which then calls onReq or onResp on this activity. Every request just opens Login. A
 * response is turned into a result string, plus the auth token on success, and forwarded to
 * WechatLoginHandler. Both paths call finish() so this activity closes after one callback.
 */
package com.dalvivia.dalvivia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvivia.dalvivia.act.Login;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	//APP_ID 替换为你的应用从官方网站申请到的合法appId
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Created in onCreate; onNewIntent relies on it already being set.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        // IWXAPI 是第三方app和微信通信的openapi接口
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);

        api.handleIntent(getIntent(), this);
    }
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // An existing instance gets later intents here instead of onCreate, so without this call a
	    // second SDK callback would never reach onReq or onResp.
	    api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Only a default branch exists, so every request type ends up at Login.
		switch (req.getType()) {
		default:
			Intent gotoLogin=new Intent(WXEntryActivity.this, Login.class);
			startActivity(gotoLogin);
			finish();
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = null;
		// These are the literal string "null", not null; on any non-success code, type "null"
		// makes WechatLoginHandler take its default branch and forward result straight to Login.
		String code = "null";
		String type = "null";
		System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$" + resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "wechat_oauth_agreed";
			// On success the response is cast to SendAuth.Resp; its token is sent as "code" for
			// the oauth exchange.
			code =  ((SendAuth.Resp) resp).token;
			type = "oauth";
			System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "wechat_oauth_canceled";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "wechat_oauth_denied";
			break;
		default:
			result = "wechat_oauth_unknown";
		}
		System.out.println("#########################111111111111111111111");
		// WechatLoginHandler.onCreate reads the keys result, code and type.
		Intent gotoHandler = new Intent(WXEntryActivity.this, WechatLoginHandler.class);
		Bundle bundle = new Bundle();
		bundle.putString("result", result);
		bundle.putString("code", code);
		bundle.putString("type", type);
		gotoHandler.putExtras(bundle);
		startActivity(gotoHandler);
		finish();
	}
}
