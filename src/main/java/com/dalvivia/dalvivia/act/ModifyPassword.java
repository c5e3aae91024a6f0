/*
 * Resets the password in two steps on one screen. The send-code button checks the phone and asks
 * the server for an SMS code. The submit button checks the new password's length and sends the
 * phone, hashed password and code. Both requests show a progress dialog that each callback
 * dismisses, and both use onError for failures. A successful reset caches the returned token and
 * phone, marks the user as logged in with the normal login type, and moves on to Location.
 */
package com.dalvivia.dalvivia.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.CountDownTimer;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.GetResetPassword;
import com.dalvivia.dalvivia.net.GetResetPhoneCodeListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;
import com.dalvivia.dalvivia.net.SHA1;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Resets a forgotten password with an SMS code (Login's forget_button), then logs in as Register does.
 */
public class ModifyPassword extends Activity implements View.OnClickListener {
    EditText userPhone, verifier, password;
    Button btnSendVerifier;
    /**
     * Built once in onCreate around btnSendVerifier with the countdown and resend labels; the
     * send-code path calls startTime and stopTime on it.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);
        userPhone = (EditText) findViewById(R.id.modify_phone);
        verifier = (EditText) findViewById(R.id.modify_code);
        password = (EditText) findViewById(R.id.modify_new_password);
        btnSendVerifier = (Button) findViewById(R.id.modify_send_code);
        btnSendVerifier.setOnClickListener(this);
        findViewById(R.id.modify_submit).setOnClickListener(this);
        countDownTimer = new CountDownTimer("秒后可重发", "重新发送", btnSendVerifier);
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons; only the send-code path checks it with isPhoneNo, while
        // submit sends it as typed.
        final String phone = userPhone.getText().toString();
        switch (v.getId()) {
            case R.id.modify_send_code:
                if (Config.isPhoneNo(phone)) {
                    // The button is disabled and labelled for 60 seconds before the request goes
                    // out, so further taps do nothing while it is pending.
                    v.setEnabled(false);
                    btnSendVerifier.setText(60 + "秒后可重发");
                    countDownTimer.startTime();
                    final ProgressDialog pd = ProgressDialog.show(this, "", "正在连接服务器");
                    new GetResetPhoneCodeListener(this, phone, new HttpGetDataListener.SuccessCallback() {
                        @Override
                        public void onSuccess(String... msg) {
                            pd.dismiss();
                            Toast.makeText(ModifyPassword.this, R.string.succeed_to_get_phone_code, Toast.LENGTH_SHORT).show();
                        }
                    }, new HttpGetDataListener.FailCallback() {
                        @Override
                        public void onFail(ErrorData errorData) {
                            pd.dismiss();
                            // On failure the countdown is stopped before the error is shown.
                            countDownTimer.stopTime();
                            onError(errorData);
                        }
                    });
                } else {
                    Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.modify_submit:
                String pwd = password.getText().toString();
                // Length is checked before hashing, so an out-of-range password never reaches the
                // server.
                if (!Config.checkPwdLen(pwd)) {
                    Toast.makeText(this, "密码长度必须为6至16位", Toast.LENGTH_SHORT).show();
                    break;
                }
                try {
                    final ProgressDialog pd = ProgressDialog.show(this, "", "正在连接服务器");
                    // Only the SHA-1 of the password is sent, matching the pwdSha1 parameter of
                    // Config's reset URL.
                    new GetResetPassword(this, phone, SHA1.sha1(pwd), verifier.getText().toString(),
                            new HttpGetDataListener.SuccessCallback() {
                        @Override
                        public void onSuccess(String... token) {
                            pd.dismiss();
                            Toast.makeText(ModifyPassword.this, "密码重置成功", Toast.LENGTH_SHORT).show();
                            // The first callback value is cached as the user token that later
                            // requests send as user_token.
                            Config.cacheToken(ModifyPassword.this, token[0]);
                            Config.cachePhone(ModifyPassword.this, phone);
                            Config.setIsLogin(ModifyPassword.this);
                            Config.setLoginType(ModifyPassword.this, "login_type_normal");
                            startActivity(new Intent(ModifyPassword.this, Location.class));
                            // finish removes this screen, so Back from Location does not return to
                            // the reset form.
                            finish();
                        }
                    }, new HttpGetDataListener.FailCallback() {
                        @Override
                        public void onFail(ErrorData errorData) {
                            pd.dismiss();
                            onError(errorData);
                        }
                    });
                } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void onError(ErrorData errorData) {
        // Error code 14 replaces this screen with NetworkUnavailable; every other code shows its
        // getErrorInfo text.
        if (errorData.errorCode == 14) {
            startActivity(new Intent(this, NetworkUnavailable.class));
            finish();
        } else {
            Toast.makeText(this, errorData.getErrorInfo(), Toast.LENGTH_LONG).show();
        }
    }
}
