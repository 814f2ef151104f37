/*
 * Password-reset screen. It takes a phone number, an SMS code, a new password and its
 * confirmation, checks them on the device, and then calls VolleyUtil.resetPassword with the MD5
 * hash of the new password. The send-code control follows the same pattern as registration:
 * Validator.isMobile gates it, and a 60-second countdown on the shared Timer locks the phone
 * field. Here the SMS request uses type 3. A reply "code" of "10000" counts as success and closes
 * the screen; other codes are mapped through UserConfigure.getRequestRsStr. A dialog built at
 * setup and opened by showAccoutErrorDialog offers to start RegisterActivity.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.SmsVerificationRequest;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.util.Validator;
import com.beldetro.kuaid.view.KYBaseDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The tag uses the fully qualified class name, so log lines carry the package path.
     */
    protected static final String TAG = ResetPasswordActivity.class.getName();
    private ImageView RegisterBack;
    private EditText phoneNumber;
    private EditText passWord, confirm_password, register_et;
    private TextView getCode;
    private Button confirm;
    /**
     * Countdown seconds, reset to 60 for each code request and decremented by each UI-thread tick.
     */
    private int time = 60;
    private TimerTask mTimerTask;
    /**
     * One Timer reused across countdowns; only onDestroy cancels it.
     */
    private Timer mTimer = new Timer();
    /**
     * Created once in initUIAndAction. Its buttons and accept action are attached in
     * showAccoutErrorDialog.
     */
    private KYBaseDialog acountErrorKYBaseDialog;
    private String code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initUIAndAction();

    }

    public void initUIAndAction() {
        RegisterBack = (ImageView) findViewById(R.id.register_back);
        phoneNumber = (EditText) findViewById(R.id.login_user_content);
        getCode = (TextView) findViewById(R.id.get_code);
        passWord = (EditText) findViewById(R.id.login_password_content);
        confirm = (Button) findViewById(R.id.confirm_btn);
        confirm_password = (EditText) findViewById(R.id.confirm_et);
        register_et = (EditText) findViewById(R.id.register_content);


        // Listeners are attached before setClickable(false), because setOnClickListener would
        // otherwise leave the send-code control clickable.
        RegisterBack.setOnClickListener(this);
        getCode.setOnClickListener(this);
        confirm.setOnClickListener(this);
        getCode.setTextColor(getResources().getColor(R.color.gray));
        getCode.setClickable(false);

        phoneNumber.addTextChangedListener(mTextWatcher);

        // The dialog holds a prompt asking whether to register the unknown number. Nothing is
        // shown until showAccoutErrorDialog runs.
        acountErrorKYBaseDialog = new KYBaseDialog(this,
                null,
                "该手机号不存在，是否注册？");
    }

    /**
     * A thin wrapper over Validator.isMobile that the phone text watcher calls on every edit.
     */
    public boolean matchNumber(String number) {
        return Validator.isMobile(number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back:
                finish();
                break;
            case R.id.confirm_btn:
                confirmClick();
                break;
            case R.id.get_code:
                getTelCode();
                break;
            default:
                break;
        }
    }

    /**
     * Each empty or invalid field shows a toast and returns, checked in the order phone, code, new
     * password, format, confirmation, match. Unlike registration, the phone and code lengths are
     * not checked, so a short code goes to the server as typed. Example: "abc123" with
     * confirmation "abc124" passes the format check and stops at the mismatch toast.
     */
    public void confirmClick() {
        String userno = this.phoneNumber.getText().toString();
        String password = this.passWord.getText().toString();
        String confirmPassword = this.confirm_password.getText().toString();
        String register = this.register_et.getText().toString();

        if (TextUtils.isEmpty(userno)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(register)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
            return;
        }

        if (!Validator.isPassword(password)) {
            Toast.makeText(this, "密码必须为6-20位，字母与数字的组合",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (confirmPassword.isEmpty()) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
            return;
        }

        // The empty case already returned above, so this branch fires only on a real mismatch.
        if (!confirmPassword.isEmpty()
                && password.equals(confirmPassword) == false) {
            Toast.makeText(this, "两次输入的密码不一致，请重新输入",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Only the hash of the new password is sent; the confirmation is used just for the local
        // comparison.
        password = MD5Util.MD5(password);


        // No progress dialog is shown here. The user gets feedback only from the toasts in these
        // callbacks.
        VolleyUtil.getInstance(this).resetPassword(userno, password, register, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("code").equals("10000")) {
                        ToastUtil.showToast(ResetPasswordActivity.this, "密码修改成功");
                        ResetPasswordActivity.this.finish();
                    } else {
                        // Any code other than "10000" is shown as a mapped message, and the screen
                        // stays open for another try.
                        ToastUtil.showToast(ResetPasswordActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when "code" or "desc" is missing from the reply, which gives the
                    // same message as a network error.
                    Toast.makeText(ResetPasswordActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ResetPasswordActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void getTelCode() {
        // The SMS request is sent first, and the countdown starts whether or not that request
        // later succeeds.
        getVerificationCode();
        getCode.setClickable(false);
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                // View updates are posted to the UI thread, because the TimerTask runs on the
                // Timer's own thread.
                runOnUiThread(new Runnable() {         // UI thread
                    @Override
                    public void run() {
                        if (time <= 0) {
                            getCode.setClickable(true);
                            getCode.setText("发送验证码");
                            phoneNumber.setEnabled(true);
                            // Cancelling just this task keeps mTimer schedulable for the next tap.
                            mTimerTask.cancel();
                        } else {
                            getCode.setClickable(false);
                            getCode.setText("剩余" + time + "秒");
                            phoneNumber.setEnabled(false);
                        }
                        time--;
                    }
                });

            }
        };
        // Reset before scheduling so the immediate first tick shows 60 instead of a leftover
        // value.
        time = 60;
        mTimer.schedule(mTimerTask, 0, 1000);

    }

    /**
     * Same flow as registration's code request, except the request type is 3 and the failure text
     * asks the user to request again.
     */
    private void getVerificationCode() {
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "register response data: " + response.toString());
                try {
                    if (response.getString("code").equals("10000")) {
                        Toast.makeText(ResetPasswordActivity.this, "发送成功，请注意查收", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Toast.makeText(ResetPasswordActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(ResetPasswordActivity.this, "请重新获取", Toast.LENGTH_LONG).show();
                }
            }
        };
        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "register errorresponse data: " + error.toString());
                Toast.makeText(ResetPasswordActivity.this, "请重新获取", Toast.LENGTH_LONG).show();
            }
        };
        SmsVerificationRequest t = new SmsVerificationRequest();
        t.setTel(phoneNumber.getText().toString());
        t.setType(3);
        VolleyUtil.getInstance(this).smsVerification(t, response, mErrorListener);
    }

    /**
     * Runs after every edit of the phone field. It enables the send-code control only for numbers
     * matchNumber accepts.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String number = phoneNumber.getText().toString();
            boolean isOk = matchNumber(number);
            if (isOk) {
                // 按钮可点击
                getCode.setClickable(true);
                getCode.setTextColor(Color.parseColor("#f05528"));
            } else {
                // 按钮不可点击
                if (phoneNumber.getText().length() == 11) {
                    // Appears only when 11 characters are entered but rejected, so it does not
                    // fire while the user is still typing.
                    Toast.makeText(ResetPasswordActivity.this, "您输入的手机号格式不正确",
                            Toast.LENGTH_SHORT).show();
                }
                getCode.setClickable(false);
                getCode.setTextColor(getResources().getColor(R.color.gray));
            }
        }

    };

    /**
     * Buttons, colours and the accept listener are set just before show. Cancelable and
     * outside-touch dismissal are turned off afterwards, so only the dialog's own buttons close
     * it.
     */
    public void showAccoutErrorDialog() {
        acountErrorKYBaseDialog.addCancelButton("取消");
        acountErrorKYBaseDialog.addAcceptButton("去注册");
        acountErrorKYBaseDialog.setLeftAndRightColor(R.color.black, R.color.title_color);
        acountErrorKYBaseDialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRegisterActivity();
            }
        });

        acountErrorKYBaseDialog.show();
        acountErrorKYBaseDialog.setCancelable(false);
        acountErrorKYBaseDialog.setCanceledOnTouchOutside(false);

    }
    @Override
    protected void onDestroy() {
        // Stops the shared Timer so that no pending tick touches views of a destroyed activity.
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Opens registration on top of this screen without finishing it, so going back returns here.
     */
    private void startRegisterActivity() {
        Intent intent = new Intent(this,RegisterActivity.class);
        startActivity(intent);
    }
}
