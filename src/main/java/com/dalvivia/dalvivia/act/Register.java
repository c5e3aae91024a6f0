/*
 * Lets a user register with a phone number: one button asks the server for a verification code for
 * the typed number, and another sends the phone, the hashed password and the typed code through
 * RegisterListener. Both requests show a ProgressDialog that their callbacks dismiss, send error
 * code 14 to NetworkUnavailable and finish this screen, and show other errors as a toast. A
 * successful registration stores the returned token, the phone and the login state through Config,
 * then opens Location. setupUI walks the whole view tree so that touching outside an input field
 * hides the soft keyboard.
 */
package com.dalvivia.dalvivia.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.CountDownTimer;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.GetPhoneCodeListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;
import com.dalvivia.dalvivia.net.RegisterListener;
import com.dalvivia.dalvivia.net.SHA1;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Acts as the single click listener for its three buttons, telling them apart by view id in
 * onClick.
 */
public class Register extends Activity implements View.OnClickListener{
    EditText userPhone,password,verifier;
    Button btnSendVerifier, btnRegister, btnGotoLogin;
    /**
     * Created in initialize together with the send button it updates, so it exists before any
     * click can call startTime or stopTime on it.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Runs before initialize because setupUI needs only the inflated layout, not the fields.
        setupUI(findViewById(R.id.root_layout));
        initialize();
    }

    private void initialize() {
        userPhone = (EditText) findViewById(R.id.edUserPhone);
        password = (EditText) findViewById(R.id.edPassword);
        verifier = (EditText) findViewById(R.id.edVerifier);
        btnSendVerifier = (Button) findViewById(R.id.btnSendVerifier);
        btnSendVerifier.setOnClickListener(this);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        btnGotoLogin = (Button) findViewById(R.id.btnLogin);
        btnGotoLogin.setOnClickListener(this);
        // Takes the countdown suffix, the resend label and the button whose text it drives.
        countDownTimer = new CountDownTimer("秒后可重发", "重新发送", btnSendVerifier);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendVerifier:
                final String phone = userPhone.getText().toString();
                // When Config.isPhoneNo rejects the number, nothing is sent and the button stays
                // enabled; only the toast in the else branch appears.
                if (Config.isPhoneNo(phone)) {
                    // The button is disabled and relabelled before the request, so a second tap
                    // cannot send another one; concatenation makes the first label 60 followed by
                    // the countdown suffix.
                    v.setEnabled(false);
                    btnSendVerifier.setText(60 + "秒后可重发");
                    countDownTimer.startTime();
                    final ProgressDialog pd = ProgressDialog.show(this, "", "正在连接服务器");
                    // Only the success path leaves the countdown running; both failure branches
                    // stop it after dismissing the dialog.
                    new GetPhoneCodeListener(this, phone, new HttpGetDataListener.SuccessCallback() {
                        @Override
                        public void onSuccess(String... msg) {
                            pd.dismiss();
                            Toast.makeText(Register.this, R.string.succeed_to_get_phone_code, Toast.LENGTH_SHORT).show();
                        }
                    }, new HttpGetDataListener.FailCallback() {
                        @Override
                        public void onFail(ErrorData errorData) {
                            // Error code 14 opens NetworkUnavailable and finishes this activity,
                            // so it is removed instead of staying under the new screen.
                            if (errorData.errorCode == 14) {
                                pd.dismiss();
                                countDownTimer.stopTime();
                                Intent intent = new Intent(Register.this, NetworkUnavailable.class);
                                startActivity(intent);
                                finish();
                            } else {
                                pd.dismiss();
                                countDownTimer.stopTime();
                                Toast.makeText(Register.this, errorData.getErrorInfo(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnLogin:
                // Finishing returns to the activity that opened registration, and the transition
                // override after finish gives that exit a slide animation.
                this.finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.btnRegister:
                String phone2 = userPhone.getText().toString();
                String pwd = password.getText().toString();
                String code = verifier.getText().toString();
                // Only the two checked exceptions that register declares are caught; they are
                // printed and the user sees no message.
                try {
                    register(phone2, pwd, code);
                } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void register(final String phone, String password, String code) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The length check runs before any dialog or request, so a rejected password only produces
        // the toast in the else branch.
        if(Config.checkPwdLen(password)){
            final ProgressDialog pd = ProgressDialog.show(this, "", "正在连接服务器");
            // The password is sent as the result of SHA1.sha1, not as the typed text, while the
            // phone and code go unchanged.
            new RegisterListener(Register.this, phone, SHA1.sha1(password), code, new HttpGetDataListener.SuccessCallback() {
                @Override
                public void onSuccess(String... token) {
                    pd.dismiss();
                    Toast.makeText(Register.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // token[0] is the first value the success callback receives; it is cached with
                    // the phone before the login flags, and this activity is not finished when
                    // Location opens.
                    Config.cacheToken(Register.this, token[0]);
                    Config.cachePhone(Register.this, phone);
                    Config.setIsLogin(Register.this);
                    Config.setLoginType(Register.this, "login_type_normal");//把登陆类型置为 普通账号登陆
                    Intent gotoLocation = new Intent(Register.this, Location.class);
                    startActivity(gotoLocation);
                }
            }, new HttpGetDataListener.FailCallback() {
                @Override
                public void onFail(ErrorData errorData) {
                    pd.dismiss();
                    // Any registration failure also stops the send button's countdown, as a failed
                    // code request does.
                    countDownTimer.stopTime();
                    if (errorData.errorCode == 14) {
                        Intent intent = new Intent(Register.this, NetworkUnavailable.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(Register.this, errorData.getErrorInfo(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "密码长度必须为6至16位", Toast.LENGTH_SHORT).show();
        }
    }

    //点击非输入框位置，隐藏键盘
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so the view still runs its normal click
            // and scroll handling after the keyboard is hidden.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(Register.this);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // A ViewGroup gets the listener itself and then each child is visited recursively, so
            // EditText views anywhere in the tree are the only ones skipped.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
    //****隐藏键盘
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the call is skipped.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focus.getWindowToken(), 0);
        }
    }
}
