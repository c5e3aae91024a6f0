/*
 * Shows the signed-in user's phone, nickname and credit, and lets the user change the nickname or
 * bind a phone number, the latter only when the cached login type is login_type_wechat.
 * onCreateView runs initialize to find the views and attach click handlers, then setContent to
 * fetch the profile with the cached token and fill the three text views. onClick opens an input
 * dialog for the phone row or the name row, and each dialog's confirm button sends its own request
 * while a progress dialog is shown. Every failure callback either opens NetworkUnavailable and
 * finishes the host activity when the error code is 14, or shows the server's error text.
 */
package com.dalvivia.dalvivia.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.CountDownTimer;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.act.NetworkUnavailable;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.BindingPhoneListener;
import com.dalvivia.dalvivia.net.EditUserInfoListener;
import com.dalvivia.dalvivia.net.GetPhoneCodeListener;
import com.dalvivia.dalvivia.net.GetUserInfoListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;
import com.dalvivia.dalvivia.net.SHA1;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class UserInfoFragment extends Fragment implements View.OnClickListener{
    View view;
    Context context;

    LinearLayout phoneItem;
    LinearLayout nameItem;
    LinearLayout creditItem;

    TextView userPhone;
    TextView userName;
    TextView userCredit;
    ImageView phoneEditable;

    GetUserInfoListener getUserInfoListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_info, container, false);
        // initialize must run first, because setContent uses context and phoneItem, which only
        // initialize assigns.
        initialize();
        setContent();
        return view;
    }

    private void setContent() {
        // The token is read once here and captured by the request; no refresh happens if it
        // changes later.
        final String token = Config.getCachedToken(context);
        final ProgressDialog pd = ProgressDialog.show(context, "", "正在连接服务器");
        // The profile arrives as positional strings. values[0] is the phone, values[1] the
        // nickname and values[2] the credit, in the order the text views below take them.
        getUserInfoListener = new GetUserInfoListener(context, token, new HttpGetDataListener.SuccessCallback() {
            @Override
            public void onSuccess(String... values) {
                pd.dismiss();
                // An empty phone string means no number is bound, so a placeholder label is shown
                // in its place.
                if (values[0].length() > 0) userPhone.setText(values[0]);
                else userPhone.setText("未绑定");
                userName.setText(values[1]);
                userCredit.setText(values[2]);
            }
        }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                //判断网络不可用的情况，如果是网络不可用，则跳转至提示页面
                if(errorData.errorCode == 14){
                    pd.dismiss();
                    Intent intent = new Intent(context, NetworkUnavailable.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else {
                    pd.dismiss();
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only for this login type does the edit icon show and the phone row get a listener. For
        // any other login phoneItem has no listener, so onClick never receives its id.
        if (Config.getLoginType(context).equals("login_type_wechat")) {
            phoneEditable = (ImageView)view.findViewById(R.id.phone_editable);
            phoneEditable.setVisibility(View.VISIBLE);
            phoneItem.setOnClickListener(this);
        }
    }

    private void initialize() {
        context = getActivity();
        userPhone = (TextView)view.findViewById(R.id.userInfo_phone_content);
        userName = (TextView)view.findViewById(R.id.userInfo_name_content);
        userCredit = (TextView)view.findViewById(R.id.userInfo_credit_content);

        phoneItem = (LinearLayout)view.findViewById(R.id.userInfo_phone_item);
        nameItem = (LinearLayout)view.findViewById(R.id.userInfo_name_item);
        // The name and credit rows are always clickable, whereas the phone row's listener is added
        // later in setContent, depending on the login type.
        nameItem.setOnClickListener(this);
        creditItem = (LinearLayout)view.findViewById(R.id.userInfo_credit_item);
        creditItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The token is fetched on every click, but only the name branch sends it; the binding
        // request does not take it.
        int viewId = v.getId();
        final String token = Config.getCachedToken(context);

        switch (viewId) {
            case R.id.userInfo_phone_item:
                LayoutInflater inflater1 = getActivity().getLayoutInflater();
                final View layout = inflater1.inflate(R.layout.binding_dialog, (ViewGroup)getActivity().findViewById(R.id.dialog));
                TextView title = (TextView)layout.findViewById(R.id.title);
                title.setText("请输入绑定信息");
                final EditText phoneEdit = (EditText)layout.findViewById(R.id.dialog_phone_edit);
                final EditText codeEdit = (EditText)layout.findViewById(R.id.dialog_code_edit);
                final EditText passwordEdit = (EditText)layout.findViewById(R.id.dialog_password_edit);

                final Button codeBtn = (Button)layout.findViewById(R.id.dialog_code_btn);
                codeBtn.setText("获取");
                // One CountDownTimer per dialog is built from a suffix, the idle label and the
                // button it acts on. It is shared by the send handler and that handler's failure
                // callback.
                final CountDownTimer countDownTimer = new CountDownTimer("s", "获取", codeBtn);
                codeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String phone = phoneEdit.getText().toString();
                        // A number that fails Config.isPhoneNo never reaches the request; it only
                        // produces the toast in the else branch.
                        if (Config.isPhoneNo(phone)) {
                            // The button is disabled and set to 60s before the request goes out,
                            // so further taps cannot send more codes while the countdown runs.
                            view.setEnabled(false);
                            codeBtn.setText(60 + "s");
                            countDownTimer.startTime();

                            final ProgressDialog pd = ProgressDialog.show(context, "", "正在连接服务器");
                            new GetPhoneCodeListener(context, phone, new HttpGetDataListener.SuccessCallback() {
                                @Override
                                public void onSuccess(String... values) {
                                    pd.dismiss();
                                    Toast.makeText(context, R.string.succeed_to_get_phone_code, Toast.LENGTH_SHORT).show();
                                }
                            }, new HttpGetDataListener.FailCallback() {
                                @Override
                                public void onFail(ErrorData errorData) {
                                    //判断网络不可用的情况，如果是网络不可用，则跳转至提示页面
                                    if(errorData.errorCode == 14){
                                        pd.dismiss();
                                        // Both failure paths call stopTime, while the success path
                                        // leaves the countdown running.
                                        countDownTimer.stopTime();
                                        Intent intent = new Intent(context, NetworkUnavailable.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                    else {
                                        pd.dismiss();
                                        countDownTimer.stopTime();
                                        Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                        else Toast.makeText(context, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                });

                new AlertDialog.Builder(context).setView(layout)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // All three fields are read only when confirm is pressed. The code
                                // is sent exactly as typed.
                                final String phone = phoneEdit.getText().toString();
                                String code = codeEdit.getText().toString();
                                String pwd = passwordEdit.getText().toString();

                                try {
                                    // The password is hashed with SHA1 before it is sent to
                                    // BindingPhoneListener.
                                    pwd = SHA1.sha1(pwd);
                                } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // The progress dialog appears before the length check, so the
                                // branch that fails the check must dismiss it too.
                                final ProgressDialog pd = ProgressDialog.show(context, "", "正在连接服务器");
                                // The length rule is checked on the typed text rather than on pwd,
                                // because after hashing pwd no longer has the user's length; a
                                // SHA1 hex digest is always 40 characters.
                                if (Config.checkPwdLen(passwordEdit.getText().toString())) {
                                    new BindingPhoneListener(context, phone, pwd, code, new HttpGetDataListener.SuccessCallback() {
                                        @Override
                                        public void onSuccess(String... strings) {
                                            pd.dismiss();
                                            Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                                        }
                                    }, new HttpGetDataListener.FailCallback() {
                                        @Override
                                        public void onFail(ErrorData errorData) {
                                            // Here pd is dismissed once before the branch, whereas
                                            // the other failure callbacks dismiss it inside each
                                            // branch; the effect is the same.
                                            pd.dismiss();
                                            //判断网络不可用的情况，如果是网络不可用，则跳转至提示页面
                                            if(errorData.errorCode == 14){
                                                Intent intent = new Intent(context, NetworkUnavailable.class);
                                                startActivity(intent);
                                                getActivity().finish();
                                            }
                                            else {
                                                Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_LONG).show();
                                                // After a failed bind, the typed phone is written
                                                // back into phoneEdit.
                                                phoneEdit.setText(phone);
                                            }
                                        }
                                    });
                                }
                                else {
                                    pd.dismiss();
                                    Toast.makeText(context, "密码长度必须为6至16位", Toast.LENGTH_SHORT).show();
                                    phoneEdit.setText(phone);
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.userInfo_name_item:
                LayoutInflater inflater2 = getActivity().getLayoutInflater();
                // This follows the same dialog pattern as the phone branch, using the generic
                // dialog layout with its single edit field made visible.
                final View layout2 = inflater2.inflate(R.layout.dialog, (ViewGroup)getActivity().findViewById(R.id.dialog));
                TextView title2 = (TextView)layout2.findViewById(R.id.title);
                final EditText content = (EditText)layout2.findViewById(R.id.dialog_edit);
                title2.setText("请输入昵称");
                content.setVisibility(View.VISIBLE);
                new AlertDialog.Builder(context).setView(layout2)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The name is captured as final so the success callback can show
                                // it without fetching the profile again. An empty name is sent
                                // unchanged, because nothing checks it.
                                final String name = content.getText().toString();
                                final ProgressDialog pd = ProgressDialog.show(context, "", "正在连接服务器");

                                new EditUserInfoListener(context, token, name, new HttpGetDataListener.SuccessCallback() {
                                    @Override
                                    public void onSuccess(String... strings) {
                                        pd.dismiss();
                                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                                        // Only the local label changes, and the other profile
                                        // values are not refreshed from the server.
                                        userName.setText(name);
                                    }
                                }, new HttpGetDataListener.FailCallback() {
                                    @Override
                                    public void onFail(ErrorData errorData) {
                                        //判断网络不可用的情况，如果是网络不可用，则跳转至提示页面
                                        if(errorData.errorCode == 14){
                                            pd.dismiss();
                                            Intent intent = new Intent(context, NetworkUnavailable.class);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                        else {
                                            pd.dismiss();
                                            Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            // The credit row has a listener but takes no action.
            case R.id.userInfo_credit_item:
                break;
        }
    }
}
