/*
 * Registration screen. It collects a phone number, an SMS verification code, an optional invite
 * code and a password, checks them on the device, and then sends a registration request through
 * VolleyUtil with the MD5 hash of the password and a device UUID. A phone number that passes
 * Validator.isMobile enables the send-code control. Tapping it fires an SMS request and starts a
 * one-second countdown on the shared Timer, which locks the phone field until the count reaches
 * zero. A server reply whose "code" field equals "10000" counts as success. Any other code is
 * turned into a message by UserConfigure.getRequestRsStr.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.DeviceUuidFactory;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.util.Validator;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "RegisterActivity";
    private ImageView RegisterBack;
    private EditText invitetv;
    private TextView getCode,xieyi;
    private EditText passWord;
    private EditText phoneNumber;
    private Button register;
    private String code;
    /**
     * Seconds left in the current countdown. It is reset to 60 before each schedule and
     * decremented once per tick on the UI thread.
     */
    private int time = 60;
    /**
     * The current countdown task, kept in a field so that its own tick can cancel it when the
     * count runs out.
     */
    private TimerTask mTimerTask;
    /**
     * A single Timer shared by every countdown on this screen. Only onDestroy cancels it, so it
     * stays usable for repeated code requests.
     */
    private Timer mTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        // initView must run first, because setListener dereferences the view fields it assigns.
        initView();
        setListener();
    }

    private void setListener() {
        RegisterBack.setOnClickListener(this);
        getCode.setOnClickListener(this);
        register.setOnClickListener(this);
        phoneNumber.addTextChangedListener(mTextWatcher);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        // Placed after setOnClickListener, because setting a click listener makes a view clickable
        // again. The send-code control stays grey and inert until the text watcher accepts a
        // number.
        getCode.setClickable(false);
        getCode.setTextColor(getResources().getColor(R.color.gray));
    }

    private void initView() {
        invitetv= (EditText) findViewById(R.id.invitetv);
        RegisterBack = (ImageView) findViewById(R.id.register_back);
        xieyi = (TextView) findViewById(R.id.user_agreement);
        // setFlags replaces the paint's whole flag set with just the underline flag, which
        // underlines the agreement link.
        xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneNumber = (EditText) findViewById(R.id.login_user_content);
        passWord = (EditText) findViewById(R.id.login_password_content);
        getCode = (TextView) findViewById(R.id.get_code);
        register = (Button) findViewById(R.id.user_register);
    }

    private void startWebRuleActivity() {
        Intent intent = new Intent(this, WebRuleActivity.class);
        // Opens the bundled agreement HTML from assets in WebRuleActivity, with a fixed page title
        // passed alongside.
        intent.putExtra(WebRuleActivity.REWORD_URL, "file:///android_asset/user_agreement.html");
        intent.putExtra(WebRuleActivity.TITLE, "用户协议");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back:
                finish();
                break;

            case R.id.user_register:
                register();
                break;

            case R.id.get_code:
                getTelCode();
                break;

            case R.id.user_agreement:
                startWebRuleActivity();
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns, so the user
     * sees one message at a time. The phone and code checks test only length: "1380013800" (10
     * chars) is rejected, but any 11-character text passes here. The invite code is skipped when
     * empty; otherwise it needs at least 6 characters.
     */
    private void register() {

        // The verification-code field is looked up on each call rather than kept in a field.
        EditText et=(EditText) findViewById(R.id.register_content);
        String recode = et.getText().toString();
        String phoneNumber = this.phoneNumber.getText().toString();
        String password = this.passWord.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (phoneNumber.length() < 11) {
            Toast.makeText(this, "手机号为11位数字", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(recode)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (recode.length() < 6) {
            Toast.makeText(this, "验证码由6位数字组成", Toast.LENGTH_LONG).show();
            return;
        }
        if(!TextUtils.isEmpty(invitetv.getText().toString())){
            if (invitetv.getText().toString().length() < 6) {
                Toast.makeText(this, "邀请码由6位或8位数字和字母组成", Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (!password.isEmpty() && !Validator.isPassword(password)) {
            Toast.makeText(this, "密码由6-20位字母和数字组成",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // From here on, only the MD5 hash of the password is used; the plain text is not passed to
        // VolleyUtil.
        password = MD5Util.MD5(password);
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog shown before the request is dismissed on both the success and the
                // error path.
                ProgressDialogUtil.getInstance().dismissDialog();
                Log.e(TAG, "register response data: " + response.toString());
                try {
                    // getString throws when "code" or "desc" is missing. That lands in the catch
                    // below and shows the generic failure toast.
                    if (response.getString("code").equals("10000")) {
                        ToastUtil.showToast(RegisterActivity.this, "恭喜您，注册成功。");
                        RegisterActivity.this.finish();
                        return;
                    } else {
                        Toast.makeText(RegisterActivity.this,
                                UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(RegisterActivity.this, "注册失败，请稍后再试...", Toast.LENGTH_LONG).show();
                }
            }
        };
        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtil.getInstance().dismissDialog();
                Log.e(TAG, "register errorresponse data: " + error.toString());
                Toast.makeText(RegisterActivity.this, "注册失败，请稍后再试...", Toast.LENGTH_LONG).show();
            }
        };
        // Shown before the request is queued, so the dialog covers the whole round trip.
        ProgressDialogUtil.getInstance().showProgressDialog(this);
        // The invite text is sent as typed, which is an empty string when the user left it blank.
        VolleyUtil.getInstance(this).register(phoneNumber, password, getUUID(),invitetv.getText().toString() ,recode,response, mErrorListener);
    }

    //获取验证码
    private void getTelCode() {
        // The SMS request goes out first. The countdown starts regardless of its outcome, so a
        // failed send still locks the button for the full minute.
        getVerificationCode();
        getCode.setClickable(false);
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so every view change is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {         // UI thread
                    @Override
                    public void run() {
                        // Trace: the first tick runs at once and shows 60, then 59 down to 1 one
                        // second apart. The tick that finds 0 restores the button and phone field
                        // and stops the task.
                        if (time <= 0) {
                            getCode.setClickable(true);
                            getCode.setText("发送验证码");
                            phoneNumber.setEnabled(true);
                            // Only the task is cancelled, not mTimer. A cancelled Timer rejects
                            // further schedule calls, which would break the next code request.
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
        // Reset before scheduling so the immediate first tick displays 60 even after an earlier
        // countdown left time at -1.
        time = 60;
        mTimer.schedule(mTimerTask, 0, 1000);

    }

    /**
     * Sends the phone field's current text with type 2 to the SMS endpoint. The result is reported
     * only by toast; the countdown is not touched here.
     */
    private void getVerificationCode() {
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "register response data: " + response.toString());
                try {
                    if (response.getString("code").equals("10000")) {
                        Toast.makeText(RegisterActivity.this,"发送验证码成功", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Toast.makeText(RegisterActivity.this,
                                UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(RegisterActivity.this, "发送验证码失败，请稍后再试...", Toast.LENGTH_LONG).show();
                }
            }
        };
        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "register errorresponse data: " + error.toString());
                Toast.makeText(RegisterActivity.this, "发送验证码失败，请稍后再试...", Toast.LENGTH_LONG).show();
            }
        };
        SmsVerificationRequest t = new SmsVerificationRequest();
        t.setTel(phoneNumber.getText().toString());
        t.setType(2);
        VolleyUtil.getInstance(this).smsVerification(t, response, mErrorListener);
    }


    /**
     * Re-evaluates the whole phone field after every edit and toggles the send-code control. While
     * a countdown runs the field is disabled, so no edit can re-enable the button mid-count.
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
            if (Validator.isMobile(number)) {
                // 按钮可点击
                AppLog.d("afterTextChanged getCode button set clickable.");
                getCode.setClickable(true);
                // The active colour is set together with clickability, so colour always matches
                // whether the control responds.
                getCode.setTextColor(Color.parseColor("#f05528"));
            } else {
                // 按钮不可点击
                if (phoneNumber.getText().length() == 11) {
                    // Shown only when 11 characters are present yet rejected, so partial typing
                    // produces no message.
                    Toast.makeText(RegisterActivity.this, "请输入11位标准格式手机号码",
                            Toast.LENGTH_SHORT).show();
                }
                getCode.setClickable(false);
                getCode.setTextColor(getResources().getColor(R.color.gray));
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Cancels the Timer so that queued ticks do not post view updates after the activity is
        // destroyed.
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * A new DeviceUuidFactory is built per call, and getDeviceUuid is called twice: once for the
     * log and once for the returned string.
     */
    private String getUUID() {
        DeviceUuidFactory duFactory = new DeviceUuidFactory(this);
        AppLog.d(duFactory.getDeviceUuid().toString());
        return duFactory.getDeviceUuid().toString();
    }

}
