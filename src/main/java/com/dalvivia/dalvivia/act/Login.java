/*
 * Signs the user in by phone and password, or through WeChat, and then opens the location picker.
 * A normal login checks both fields and sends the phone number with the password's SHA-1 digest
 * through LoginListener. On success it caches the token, phone, logged-in flag and login type.
 * WeChat login takes two steps: the button sends an auth request to the WeChat app, and when this
 * activity is later started with the loginSuccess extra set to "wechat_oauth_agreed", it logs in
 * with the unionid from cached WeChat login info. Back must be pressed twice within two seconds to
 * leave the app, and touches outside text fields hide the keyboard.
 */
package com.dalvivia.dalvivia.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.HttpGetDataListener;
import com.dalvivia.dalvivia.net.LoginListener;
import com.dalvivia.dalvivia.net.ReadHttpGet;
import com.dalvivia.dalvivia.net.SHA1;
import com.dalvivia.dalvivia.net.WechatLoginListener;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Activity
 */

public class Login extends Activity implements View.OnClickListener {
    EditText userPhone;
    EditText password;
    Button btnLogin;
    Button btnRegister;
    Button btnWCLogin;
    TextView forgetButton;

    private Bundle wcBundle;

    /**
     * True for two seconds after the first back press; backHandler resets it.
     */
    boolean isExit;

    private ReadHttpGet httpData;

    private IWXAPI api;

    LoginListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wcBundle = getIntent().getExtras();
        // wechatLogin runs before setContentView; neither it nor its callbacks touch the layout's
        // views.
        if (wcBundle != null && wcBundle.getString("loginSuccess").equals("wechat_oauth_agreed")) {
            wechatLogin();
        }

        setContentView(R.layout.login);

        setupUI(findViewById(R.id.root_layout));
        initialize();
    }

    private void initialize() {
        userPhone = (EditText) findViewById(R.id.userPhone);
        password = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.bLogin);
        btnLogin.setOnClickListener(this);
        btnRegister = (Button) findViewById(R.id.bRegister);
        btnRegister.setOnClickListener(this);
        btnWCLogin = (Button) findViewById(R.id.bWCLogin);
        btnWCLogin.setOnClickListener(this);
        forgetButton = (TextView) findViewById(R.id.forget_button);
        forgetButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bLogin:
                final String phone = userPhone.getText().toString();
                final String pwd = password.getText().toString();
                try {
                    // checkEdit shows its own toast when a field is empty, so nothing more happens
                    // here when it returns false.
                    if (checkEdit(phone, pwd)) {
                        // do login process
                        final ProgressDialog pd = ProgressDialog.show(this, "", "正在登陆");
                        // LoginListener receives the SHA-1 digest, not the typed password; the two
                        // checked exceptions caught below come from the hashing call and are only
                        // printed.
                        loginListener = new LoginListener(this, phone,
                                                          SHA1.sha1(pwd),
                                new HttpGetDataListener.SuccessCallback() {
                                    @Override
                                    public void onSuccess(String... args) {
                                        pd.dismiss();
                                        // The first success argument is cached as the session
                                        // token.
                                        Config.cacheToken(Login.this, args[0]);
                                        Config.cachePhone(Login.this, phone);
                                        Config.setIsLogin(Login.this);
                                        Config.setLoginType(Login.this, "login_type_normal");
                                        // The location screen skips itself and goes on to
                                        // MainActivity when a district is already cached.
                                        Intent gotoLocation = new Intent(Login.this, Location.class);
                                        startActivity(gotoLocation);
                                        finish();
                                    }
                                },
                                new HttpGetDataListener.FailCallback() {
                                    @Override
                                    public void onFail(ErrorData errorData) {
                                        pd.dismiss();
                                        if (errorData.errorCode == 14){
                                            Intent intent = new Intent(Login.this, NetworkUnavailable.class);
                                            startActivity(intent);
                                            finish();
                                        } else
                                            Toast.makeText(Login.this, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bRegister:
                Intent goToRegister = new Intent(this, Register.class);
                startActivity(goToRegister);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.bWCLogin:
                // The WeChat API object is created on the first tap and reused after that.
                if (api == null) {
                    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
                }
                if (!api.isWXAppInstalled()){
                    Toast.makeText(this, "没有安装微信，无法使用微信登陆", Toast.LENGTH_SHORT).show();
                    break;
                }
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_test";
                // The auth result does not come back to this method; login continues only when
                // this activity is started again with the loginSuccess extra.
                api.sendReq(req);
                break;
            case R.id.forget_button:
                Intent gotoModifyPassword = new Intent(Login.this, ModifyPassword.class);
                startActivity(gotoModifyPassword);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
    }

    private void wechatLogin() {
        // getString throws JSONException when the cached info has no unionid; the catch below then
        // dismisses the dialog.
        JSONObject accessResp = Config.getCachedWechatLoginInfo(this);
        final ProgressDialog pd = ProgressDialog.show(this, "", "正在登陆");
        try {
            new WechatLoginListener(this, accessResp.getString("unionid"),
                    new HttpGetDataListener.SuccessCallback() {
                @Override
                public void onSuccess(String... args) {
                    pd.dismiss();
                    Config.cacheToken(Login.this, args[0]);
                    // WeChat users have no phone number, so a fixed label is cached in its place.
                    Config.cachePhone(Login.this, "微信用户");
                    Config.setIsLogin(Login.this);
                    Config.setLoginType(Login.this, "login_type_wechat");
                    Intent gotoLocation = new Intent(Login.this, Location.class);
                    startActivity(gotoLocation);
                    finish();
                }
            },
            new HttpGetDataListener.FailCallback() {
                @Override
                public void onFail(ErrorData errorData) {
                    pd.dismiss();
                    if (errorData.errorCode == 14){
                        Intent intent = new Intent(Login.this, NetworkUnavailable.class);
                        startActivity(intent);
                        finish();
                    } else
                        Toast.makeText(Login.this, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            pd.dismiss();
            e.printStackTrace();
        }
    }

    private boolean checkEdit(String phone, String pwd) {
        boolean valid = false;
        // The both-empty case is tested first, so it shows one combined message instead of a
        // single-field one.
        if (phone.length() <= 0 && pwd.length() <= 0) {
            Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (phone.length() <= 0) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
        } else if (pwd.length() <= 0) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for back, so back never closes this activity directly; exit decides
        // what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The delayed message from exit arrives here after two seconds and closes the double-press
     * window.
     */
    Handler backHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // The 2000 ms delay sets the window in which a second back press exits.
            backHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // Sends the user to the home screen, then ends the whole process.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }

    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(Login.this);
                    return false;
                }
            });
        }
        // Recurses through the whole view tree under root_layout, so every nested non-text view
        // gets the listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
