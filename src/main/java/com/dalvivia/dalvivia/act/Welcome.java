/*
 * Runs the app's start-up checks as a chain of asynchronous steps, where each callback starts the
 * next step. First the cached order and version data are cleared and the version is checked.
 * WeChat registration follows, then either first-use device registration or a login check. Most
 * branches end by opening another screen, such as VersionUnavailable, NetworkUnavailable, Guide,
 * the main screen, Login, WechatLoginHandler or a WeChat authorization request, and finishing this
 * one.
 */
package com.dalvivia.dalvivia.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.GetVersionInfoListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;
import com.dalvivia.dalvivia.net.RegisterDeviceListener;
import com.dalvivia.dalvivia.wxapi.WechatLoginHandler;

import java.util.UUID;

import org.json.JSONException;

public class Welcome extends ActionBarActivity {


    String userToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        initializeCachedInfo();
        // The version check is the only step started here; the rest of start-up runs from its
        // callbacks.
        checkNewVersion();




    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void checkFirstLogin(){
        System.out.println("checkFirstLogin");
        //判断wechat登录的有效期
        userToken = Config.getCachedToken(this);
        boolean isLogin = Config.isLogin(this);
        String loginType = Config.getLoginType(this);
        // A session counts as logged in only when a token is cached and the login flag is set;
        // otherwise the login screen opens.
        if (userToken!=null && isLogin ){
            if (loginType.equals("login_type_normal")){
                Intent goToMainActivity = new Intent("android.intent.action.MAINACTIVITY");
                startActivity(goToMainActivity);
                finish();
            }else if (loginType.equals("login_type_wechat")) {
                // For WeChat logins, an expired refresh token sends a new WeChat authorization
                // request, or opens Login if WeChat is not installed. A still-valid token is
                // handed to WechatLoginHandler with type "refresh".
                if (refreshTokenExpire()){
                    //refreshToken过期 重新请求微信授权
                    IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
                    if (!api.isWXAppInstalled()){
                        //未安装微信 转到登录界面
                        Intent gotoLogin=new Intent(this,Login.class);
                        startActivity(gotoLogin);
                        finish();
                        return;
                    }
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_test";
                    // Unlike the other branches, this one does not finish the activity.
                    api.sendReq(req);

                }else{
                    //refreshToken仍然有效 交给WechatLoginHandler刷新
                    Intent gotoHandler = new Intent(this,WechatLoginHandler.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type","refresh");
                    bundle.putString("result","wechat_oauth_agreed");
                    gotoHandler.putExtras(bundle);
                    startActivity(gotoHandler);
                    finish();
                }
            }



        }else{
            Intent goToLogin = new Intent("android.intent.action.LOGIN");
            startActivity(goToLogin);
            finish();
        }

    }
    private void registerWechat(){
        System.out.println("registerWechat");
        // After registering with WeChat, the chain continues with the first-use check.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        checkFirstUsed();
    }

    private boolean refreshTokenExpire(){
        try {
            // The token counts as expired from 100 seconds before the stored expiry time. With
            // expiry at 1,000,000 ms, any time after 900,000 ms returns true. A value that cannot
            // be read also counts as expired.
            long refreshTokenExpireTime = Config.getCachedWechatLoginInfo(this).getLong("refresh_token_expire_time");
            if (System.currentTimeMillis() > refreshTokenExpireTime-100*1000) {
                // 提前100秒视为过期
                return true;
            } else {
                return false;
            }

        }catch (JSONException e){
            return true;
        }

    }


    private void checkNewVersion(){
        System.out.println("checkNewVersion");
        new GetVersionInfoListener(this, new HttpGetDataListener.SuccessCallback() {
            @Override
            public void onSuccess(String... results) {
                int result;
                // results[1] is both the download URL and, when results[0] is empty, the flag.
                // ("", "1") gives 1, ("", anything else) gives 2, and a non-empty results[0] gives
                // 0.
                final String downloadUrl = results[1];
                if (results[0].equals("")){
                    if (results[1].equals("1")){
                        result = 1;
                    }
                    else{
                        result = 2;
                    }
                }
                else{
                    result = 0;
                }
                // Result 0 caches the check and opens VersionUnavailable with the URL; any other
                // result is cached and start-up continues.
                if (result==0) {
                    Config.cacheCheckVersionResult(Welcome.this, result, downloadUrl);
                    Config.cacheVersionUnasked(Welcome.this);
                    Intent intent = new Intent(Welcome.this, VersionUnavailable.class);
                    intent.putExtra("downloadUrl", downloadUrl);
                    startActivity(intent);
                    finish();
                }else{
                    Config.cacheCheckVersionResult(Welcome.this, result, downloadUrl);
                    Config.cacheVersionUnasked(Welcome.this);
                    registerWechat();
                }
            }
        },new HttpGetDataListener.FailCallback(){
            @Override
            public void onFail(ErrorData e) {
                Toast.makeText(Welcome.this, e.getErrorInfo(), Toast.LENGTH_SHORT).show();
                // Error code 14 opens NetworkUnavailable. Any other failure is cached as result 2
                // with an empty URL, and start-up continues.
                if (e.errorCode == 14){
                    Intent intent = new Intent(Welcome.this, NetworkUnavailable.class);
                    startActivity(intent);
                    finish();
                }else {
                    Config.cacheCheckVersionResult(Welcome.this, 2, "");
                    Config.cacheVersionUnasked(Welcome.this);
                    registerWechat();
                }
            }
        });
    }


    private void checkFirstUsed(){
        System.out.println("checkFirstUsed");
        int used = Config.getCachedUsed(this);
        //0为首次使用
        if (used == 0){
            String uniqueId = UUID.randomUUID().toString();
            String deviceType = android.os.Build.MODEL;
            String systemVersion = android.os.Build.VERSION.RELEASE;
            System.out.println("####"+uniqueId+"&&"+deviceType+"&&"+systemVersion);
            Config.cacheUniqueId(this, uniqueId);
            new RegisterDeviceListener(this, uniqueId, deviceType, systemVersion, new HttpGetDataListener.SuccessCallback() {
                @Override
                public void onSuccess(String... result) {
                    // Only a successful registration marks the app as used, so after a failure
                    // this branch runs again on the next start.
                    Config.cacheUsed(Welcome.this);
                    Intent intent = new Intent(Welcome.this,Guide.class);
                    startActivity(intent);
                    finish();
                }
            }, new HttpGetDataListener.FailCallback() {
                @Override
                public void onFail(ErrorData e) {
                    if (e.errorCode == 14){
                        Intent intent = new Intent(Welcome.this, NetworkUnavailable.class);
                        startActivity(intent);
                        finish();
                    }else {
                        // Any failure other than code 14 ends the process.
                        System.exit(0);
                    }
                }
            });
        }else {
            checkFirstLogin();
        }
    }

    private void initializeCachedInfo(){
        // Clears cached orders and version info, so each launch starts without results from a
        // previous run.
        Config.removeAllCachedOrder(this);
        Config.removeVersionInfo(this);
    }
}
