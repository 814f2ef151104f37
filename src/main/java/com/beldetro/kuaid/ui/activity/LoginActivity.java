/*
 * Android login screen that lets a user sign in by phone number with either a password or an SMS
 * code, and offers QQ and WEIXIN OAuth through UMShareAPI. A tap on the login button runs login(),
 * which checks the fields, sends the request through VolleyUtil and, on code 10000, stores the
 * returned token in the in-memory header. It then calls authentication(), which fetches the
 * account, turns away couriers, saves the profile to SharedPreferences and opens MainActivity. The
 * field loginType (2 or 3) links the tab switcher, the validation and the request. The fields
 * time, mTimer and mTimerTask drive the 60-second resend countdown.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.base.ViewManager;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.SmsVerificationRequest;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.util.GpsUtil;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.util.Validator;
import com.beldetro.kuaid.view.KYBaseDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick dispatches on view id, so each clickable view registered in setListener must have a
 * matching case here.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = "LoginActivity";

    private TextView QQtv; // qq登陆
    private TextView chattv; // 微信登陆
    // 标记用户是否正在退出程序
    private static Boolean isPhysicalExit = false;

    /**
     * The two flags are static, so every LoginActivity instance shares them. Each one is set on
     * the first back press and cleared by a Timer thread 1500 ms later.
     */
    private static Boolean isBackExit = false;

    /**
     * Seconds left before a code can be resent. pollingCode resets it to 60, and each timer tick
     * shows it and then decrements it.
     */
    private int time = 60;
    private String code;

    /**
     * One Timer serves the activity's whole life and runs the countdown task. onDestroy cancels
     * it.
     */
    private Timer mTimer = new Timer();

    /**
     * Replaced on each successful code request. The task cancels itself once the countdown reaches
     * zero.
     */
    private TimerTask mTimerTask;

    private RelativeLayout passwordLogin, codeLogin;

    private ImageView passwordImageView, codeImageView;

    private LinearLayout passwordLayout, codeLayout, register_layout, reminder_layout;

    private TextView register; // 立即注册

    private TextView forget_tv; // 找回

    private EditText phoneNumber; // 电话号码输入

    private EditText userNameET; // 用户账号输入框

    private EditText et_code; // 验证码输入框

    private String username;

    private TextView getCode; // 获取验证码

    private Button login; // 登陆

    // 2: 密码登录, 3: 验证码登录
    private int loginType = 2;

    // 登录信息错误dialog

    private KYBaseDialog passwordErrorKYBaseDialog; // 用户密码错误

    private KYBaseDialog accoutErrorKYBaseDialog; // 账号不存在

    /**
     * Set in onCreate before any click can reach it. It is used for OAuth and to forward activity
     * results.
     */
    private UMShareAPI mShareAPI = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener, because setListener calls methods on the views
        // that initView looks up. Without it they would still be null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mShareAPI = UMShareAPI.get(this);
        initView();
        setListener();
        initStaticTitile();
    }

    private void initStaticTitile() {
        // The translucent status and navigation flags exist from API 19, so older devices keep the
        // default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().
                    addFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private void initView() {
        passwordLogin = (RelativeLayout) findViewById(R.id.login_password);
        codeLogin = (RelativeLayout) findViewById(R.id.login_code);
        passwordImageView = (ImageView) findViewById(R.id.login_password_image);
        codeImageView = (ImageView) findViewById(R.id.login_code_image);
        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        codeLayout = (LinearLayout) findViewById(R.id.code_layout);
        register = (TextView) findViewById(R.id.register_user);
        phoneNumber = (EditText) findViewById(R.id.code_user_content);
        userNameET = (EditText) findViewById(R.id.login_user_content);
        getCode = (TextView) findViewById(R.id.login_get_code);
        login = (Button) findViewById(R.id.user_login);
        QQtv = (TextView) findViewById(R.id.qqtv);
        chattv = (TextView) findViewById(R.id.chattv);
        register_layout = (LinearLayout) findViewById(R.id.register_layout);
        reminder_layout = (LinearLayout) findViewById(R.id.reminder_layout);
        forget_tv = (TextView) findViewById(R.id.forget_tv);
        et_code = (EditText) findViewById(R.id.et_code);
        // Each dialog is built once here and reused for every failed login that returns its error
        // code.
        passwordErrorKYBaseDialog = new KYBaseDialog(this, "登录失败！", "密码有误，找回密码或重新输入");
        accoutErrorKYBaseDialog = new KYBaseDialog(this,
                "登录失败！", "账号不存在，请重新输入或注册新账号");
    }

    private void setListener() {
        passwordLogin.setOnClickListener(this);
        codeLogin.setOnClickListener(this);
        register.setOnClickListener(this);
        phoneNumber.addTextChangedListener(mTextWatcher);
        userNameET.addTextChangedListener(userNameETWatcher);
        getCode.setOnClickListener(this);
        // The get-code button starts disabled. Only mTextWatcher enables it, once the phone field
        // holds a number that Validator.isMobile accepts.
        getCode.setClickable(false);
        getCode.setEnabled(false);
        login.setOnClickListener(this);
        QQtv.setOnClickListener(this);
        chattv.setOnClickListener(this);
        forget_tv.setOnClickListener(this);
    }

    /**
     * Runs on every edit of the code-login phone field. It enables and colours the get-code button
     * only while the number is valid.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String number = phoneNumber.getText().toString();
            boolean isOk = Validator.isMobile(number);
            if (isOk) {
                getCode.setClickable(true);
                getCode.setEnabled(true);
                getCode.setTextColor(Color.parseColor("#f05528"));
            } else {
                // The warning appears only at exactly 11 characters. For example, an invalid
                // number shows no toast while 10 digits are typed, but it shows one when the 11th
                // digit is added.
                if (phoneNumber.getText().length() == 11) {
                    Toast.makeText(LoginActivity.this, "您输入的手机号格式不正确",
                            Toast.LENGTH_SHORT).show();
                }
                getCode.setClickable(false);
                getCode.setEnabled(false);
                getCode.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    };
    /**
     * Unlike mTextWatcher, this only warns about a bad account number and enables or disables
     * nothing.
     */
    private TextWatcher userNameETWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String number = userNameET.getText().toString();
            boolean isOk = Validator.isMobile(number);

            if (!isOk) {
                if (number.length() == 11) {
                    Toast.makeText(LoginActivity.this, "您输入的手机号格式不正确",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The two OAuth cases only start authorization. Their results come back through
        // onActivityResult into umAuthListener.
        switch (v.getId()) {
            case R.id.login_password:
                showPasswordLayout();
                break;
            case R.id.login_code:
                showCodeLayout();
                break;
            case R.id.forget_tv:
                startResetPasswordActivity();
                break;
            case R.id.login_get_code:
                getTelCode();
                break;
            case R.id.user_login:
                login();
                break;
            case R.id.register_user:
                startRegisterActivity();
                break;
            case R.id.chattv:
                Log.e(TAG, "微信登录");
                mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.qqtv:
                Log.e(TAG, "qq登录");
                mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, umAuthListener);
                break;
        }
    }

    private void login() {
        String password = null;
        // Code login reads the phone field and treats the SMS code as the password. Password login
        // reads the account and password fields instead.
        if (loginType == 3) {
            password = et_code.getText().toString();
            username = ((EditText) findViewById(R.id.code_user_content))
                    .getText().toString();
        } else {
            username = ((EditText) findViewById(R.id.login_user_content))
                    .getText().toString();
            password = ((EditText) findViewById(R.id.login_password_content))
                    .getText().toString();
        }

        // The checks run in order and stop at the first failure: empty phone, invalid phone, empty
        // code (in code mode), then empty password. The request is sent only if all of them pass.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_LONG)
                    .show();
        } else if (!Validator.isMobile(username)) {
            Toast.makeText(LoginActivity.this, "您输入的手机号格式不正确",
                    Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password) && loginType == 3) {
            Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_LONG)
                    .show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG)
                    .show();
        } else {
            // Only a typed password is hashed with MD5 before it is sent. An SMS code goes to the
            // server as typed.
            if (loginType != 3) {
                password = MD5Util.MD5(password);
            }
            // Both this listener and the error listener dismiss the progress dialog first, so it
            // never stays on screen after a reply or a failure.
            Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ProgressDialogUtil.getInstance().dismissDialog();
                    Log.e(TAG, "login response code: " + response.optString("code"));
                    try {
                        String code = response.getString("code");
                        if (code.equals("10000")) {// 登陆成功
                            // The in-memory header carries the token to authentication(), which
                            // keeps it in SharedPreferences only once the account is accepted.
                            UserConfigure.instance().setHttpHeader("X-BELDATEC-APP-Token",
                                    response.getString("data"));// 储存内存中一份
                            // This broadcast goes out as soon as the login reply succeeds, before
                            // authentication() has fetched or stored any profile data.
                            sendBroadcast(new Intent("com.beldetro.kuaid.ui.activity.userinfo_update"));
                            authentication();
                        } else if (code.equals("10001")) { // 密码错误
                            showPasswordErrorDialog();

                        } else if (code.equals("10002")) { // 账号不存在
                            showAcountErrorDialog();
                        } else {
                            // Any code other than 10000, 10001 or 10002 shows a message that
                            // UserConfigure.getRequestRsStr builds from the code and the server's
                            // desc text.
                            Toast.makeText(
                                    LoginActivity.this,
                                    UserConfigure.getRequestRsStr(code, response.getString("desc")),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(LoginActivity.this, " 数据异常，请稍后在试",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // A transport failure leaves loginType and the typed fields unchanged, so the user can
            // simply tap login again.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressDialogUtil.getInstance().dismissDialog();
                    Log.e(TAG, "login errorresponse data: " + error.toString());
                    Toast.makeText(LoginActivity.this, "网络异常 ，请稍后再试...",
                            Toast.LENGTH_LONG).show();
                }
            };
            VolleyUtil.getInstance(this).login(username, password, loginType, response, errorListener);
            // The dialog is shown after the request is queued. The response callbacks, which run
            // later, are what dismiss it.
            ProgressDialogUtil.getInstance().showProgressDialog(this);
        }
    }

    public void authentication() {
        // The VolleyUtil singleton is reset, and authentication goes through a fresh instance.
        // login() has already put the token into the X-BELDATEC-APP-Token header before this runs.
        VolleyUtil.setInstancenull();
        VolleyUtil.getInstance(this).authentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e("authentication:" + response.toString());
                // The header goes back to the stored session until the account is accepted.
                String token = UserConfigure.instance().getHttpHeader().get("X-BELDATEC-APP-Token");
                UserConfigure.instance().setHttpHeader("X-BELDATEC-APP-Token", "");
                try {
                    // On any path except an accepted non-courier account, the header stays an
                    // empty string and no token is written to SharedPreferences.
                    String code = response.getString("code");
                    if (code.equals("10000")) {
                        JSONObject user = response.getJSONObject("data");
                        // A courier account gets a toast and stays on this screen. Nothing is
                        // saved, and the header has already been blanked.
                        if (user.getInt("role") == Constant.UserRole.COURIER
                                .getRole()) {// 如果是快递员返回,快递员不允许登录用户端
                            ToastUtil.showToast(LoginActivity.this,
                                    "登录快递员账号，请使用裹裹抢单APP");
                        } else {
                            // The token is written both to SharedPreferences and back into the
                            // header, so that later requests in this process and later launches
                            // both carry it.
                            SharedPreferencesUtils.setParam(LoginActivity.this, "beldatec_clienttoken", token);// 储存中一份
                            UserConfigure.instance().setHttpHeader("X-BELDATEC-APP-Token", token);// 储存内存中一份
                            SharedPreferencesUtils.setParam(LoginActivity.this,
                                    "id", user.getString("id"));
                            SharedPreferencesUtils.setParam(LoginActivity.this,
                                    "username", username);
                            SharedPreferencesUtils.setParam(LoginActivity.this,
                                    "isVip", user.getInt("isVip"));
                            SharedPreferencesUtils.setParam(LoginActivity.this,
                                    "isNullPayPassword", user.getInt("isNullPayPassword"));
                            SharedPreferencesUtils.setParam(LoginActivity.this,
                                    "isPassPassword", user.getInt("isPassPassword"));
                            SharedPreferencesUtils.setParam(LoginActivity.this,
                                    "invtCode", user.getString("invtCode"));
                            sendBroadcast(new Intent("com.beldetro.kuaid.ui.activity.userinfo_update"));
                            // The stored is_bind_chat flag comes from the openid in the user data.
                            isBindChat(user.getString("openid"));
                            // MainActivity is started only if ViewManager is not already tracking
                            // one, which avoids stacking a second copy on top of the first.
                            if (!ViewManager.INSTANCE.hasActivity(MainActivity.class)) {
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            }
                            finish();
                        }
                    } else {
                        Toast.makeText(
                                LoginActivity.this,
                                UserConfigure.getRequestRsStr(code, response.getString("desc")),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, " 数据异常，请稍后在试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed authentication request also blanks the header, so the token from
                // login() is thrown away.
                UserConfigure.instance().setHttpHeader("X-BELDATEC-APP-Token", "");
                Toast.makeText(LoginActivity.this, " 数据异常，请稍后在试",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void isBindChat(String openId) {
        // An openid that is null, empty or the literal text "null" stores "0". Any other value
        // stores "1".
        if (openId == null || openId.equals("") || openId.equals("null")) {
            SharedPreferencesUtils.setParam(this, "is_bind_chat", "0");
        } else {
            SharedPreferencesUtils.setParam(this, "is_bind_chat", "1");
        }

    }

    /**
     * 获取电话验证码
     */
    private void getTelCode() {
        getVerificationCode();
        // The button is disabled right after the request is sent, so repeated taps cannot send a
        // second SMS while one is pending. The response callbacks enable it again on failure.
        getCode.setClickable(false);
        getCode.setEnabled(false);
    }

    /**
     * Called only after the server confirms the SMS was sent. The countdown it starts keeps the
     * button and the phone field locked until it ends.
     */
    public void pollingCode() {
        mTimerTask = new TimerTask() {
            public void run() {
                // TimerTask.run executes on the Timer's thread, so the view updates are posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // With time set to 60 and a 1000 ms period, the first tick at 0 ms shows
                        // "剩余60秒" and the 60th, at about 59 s, shows 1. The 61st tick, at about 60
                        // s, finds time at 0, enables the button again and cancels the task.
                        if (time <= 0) {
                            getCode.setClickable(true);
                            getCode.setEnabled(true);
                            getCode.setText("发送验证码");
                            phoneNumber.setEnabled(true);
                            // 停止Timer计时
                            mTimerTask.cancel();
                        } else {
                            getCode.setClickable(false);
                            getCode.setEnabled(false);
                            getCode.setText("剩余" + time + "秒");
                            phoneNumber.setEnabled(false);
                        }
                        time--;
                    }
                });
            }
        };
        time = 60;
        // A zero delay makes the first label update straight away rather than one second later.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key presses are routed to the double-press exit logic.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    // 连续按两次退出程序
    private void exitBy2Click() {
        // For example, a press at 0 ms arms the flag and shows the toast. A second press at 800 ms
        // exits, while a second press at 2000 ms finds the flag already cleared and only arms it
        // again.
        if (!isPhysicalExit) {
            isPhysicalExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isPhysicalExit = false; // 取消退出
                }
            }, 1500);// 如果1500毫秒内没有按下话，则取消本次退出程序操作
        } else {
            // Before finishing, the exit path reports the process kill to MobclickAgent and stops
            // location updates through GpsUtil.
            MobclickAgent.onKillProcess(LoginActivity.this);
            GpsUtil.getInstance(LoginActivity.this).stopLocal();
            finish();
        }
    }

    // 连续按两次退出程序
    private void exitBy2ClickBack() {
        // Same two-press logic as exitBy2Click, but it uses the separate static isBackExit flag.
        if (!isBackExit) {
            isBackExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isBackExit = false; // 取消退出
                }
            }, 1500);// 如果1500毫秒内没有按下话，则取消本次退出程序操作
        } else {
            MobclickAgent.onKillProcess(LoginActivity.this);

            GpsUtil.getInstance(LoginActivity.this).stopLocal();
            finish();
        }
    }

    /**
     * 请求验证码
     */
    private void getVerificationCode() {
        // Only code 10000 starts the countdown. Every other outcome enables the get-code button
        // again so the user can retry.
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "register response data: " + response.toString());
                try {
                    if (response.getString("code").equals("10000")) {// 如果为正常返回
                        pollingCode();
                        Toast.makeText(LoginActivity.this, "发送验证码成功.", Toast.LENGTH_LONG).show();
                    } else {
                        getCode.setClickable(true);
                        getCode.setEnabled(true);
                        // The failure message is built by UserConfigure.getRequestRsStr from the
                        // server's code and desc.
                        Toast.makeText(LoginActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "发送验证码失败，请稍后再试...",
                            Toast.LENGTH_LONG).show();
                    getCode.setClickable(true);
                    getCode.setEnabled(true);
                }
            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "register errorresponse data: " + error.toString());
                getCode.setClickable(true);
                getCode.setEnabled(true);
                Toast.makeText(LoginActivity.this, "发送验证码失败，请稍后再试...",
                        Toast.LENGTH_LONG).show();
            }
        };
        SmsVerificationRequest t = new SmsVerificationRequest();
        // The number is read from the phone field at the moment the request is sent.
        t.setTel(phoneNumber.getText().toString());
        t.setType(1);
        VolleyUtil.getInstance(LoginActivity.this).smsVerification(t, response, mErrorListener);
    }

    /**
     * Besides swapping which views are visible, switching tabs sets loginType, which decides which
     * fields login() reads and whether the password is hashed.
     */
    private void showPasswordLayout() {
        loginType = 2;
        userNameET.requestFocus();
        passwordImageView.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        register_layout.setVisibility(View.VISIBLE);
        codeImageView.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        reminder_layout.setVisibility(View.GONE);
    }

    /**
     * Code mode sets loginType to 3, moves focus to the phone field and hides the register links
     * in favour of the reminder layout.
     */
    private void showCodeLayout() {
        loginType = 3;
        phoneNumber.requestFocus();
        passwordImageView.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        register_layout.setVisibility(View.GONE);
        reminder_layout.setVisibility(View.VISIBLE);
        codeImageView.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.VISIBLE);
    }

    private void startRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void startResetPasswordActivity() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the shared Timer stops any countdown that is still running, so its task
        // cannot touch views after the activity is destroyed.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded so UMShareAPI can finish the OAuth flow and call umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The callbacks only show toasts and log. None of them calls login() or authentication(), so
     * OAuth does not sign the user in here.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(getApplicationContext(), "Authorize succeed", Toast.LENGTH_SHORT).show();
            // Only the key names of the returned map are logged, not their values.
            Log.e("user info :" + action, "user info:" + data.keySet().toString());
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "Authorize fail",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    public void showPasswordErrorDialog() {
        // The cancel button opens ResetPasswordActivity. It is added again on each call because
        // the same dialog instance is reused.
        passwordErrorKYBaseDialog.addCancelButton("找回密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startResetPasswordActivity();
            }
        });
        passwordErrorKYBaseDialog.addAcceptButton("重新输入");
        passwordErrorKYBaseDialog.show();
        // Making the dialog non-cancelable, for back presses and for taps outside, leaves its two
        // buttons as the only way to close it.
        passwordErrorKYBaseDialog.setCancelable(false);
        passwordErrorKYBaseDialog.setCanceledOnTouchOutside(false);
    }

    public void showAcountErrorDialog() {
        // The cancel button here opens RegisterActivity, so a user whose account does not exist
        // can go straight to registration.
        accoutErrorKYBaseDialog.addCancelButton("立即注册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegisterActivity();
            }
        });
        accoutErrorKYBaseDialog.addAcceptButton("重新输入");
        accoutErrorKYBaseDialog.show();
        accoutErrorKYBaseDialog.setCancelable(false);
        accoutErrorKYBaseDialog.setCanceledOnTouchOutside(false);

    }
}
