/*
 * Resets the payment password for the phone number saved under "username" in shared preferences.
 * Tapping the get-code text sends an SMS verification request of type 3 and starts a one-second
 * countdown on a shared Timer, which keeps that text unclickable until the count reaches zero.
 * Tapping confirm checks the fields in a fixed order. When the two passwords match, it sends the
 * new password with the typed code and closes the screen once the server answers code "10000".
 * onDestroy cancels the Timer so no countdown outlives the screen.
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
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.util.Validator;
import com.beldetro.kuaid.view.KYBaseDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ResetPayPdActivity extends BaseActivity implements View.OnClickListener
{
    
    protected static final String TAG = ResetPayPdActivity.class.getName();
    
    private ImageView RegisterBack; // 返回键
    
    private TextView phoneNumber; // 输入手机号
    
    private EditText passWord; // 输入密码
    
    private EditText confirm_password;
    
    private EditText register_et; // 输入验证码
    
    private Button confirm; // 确认密码
    
    private TextView getCode; // 获取验证码
    
    private TimerTask mTimerTask;
    
    /**
     * Seconds left in the countdown. getTelCode resets it to 60 before each schedule, and each
     * tick decrements it on the UI thread, so it ends at -1 after the get-code text is enabled
     * again.
     */
    private int time = 60;
    
    /**
     * One Timer is shared by every countdown: each getTelCode call schedules a new task on it.
     * Cancelling it in onDestroy also stops any task still running.
     */
    private Timer mTimer = new Timer();
    
    // 弹出窗口
    private KYBaseDialog acountErrorKYBaseDialog;
    
    private String code;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_paypassword);
        
        initUIAndAction();
        
    }
    
    public void initUIAndAction()
    {
        RegisterBack = (ImageView)findViewById(R.id.register_back);
        
        phoneNumber = (TextView)findViewById(R.id.login_user_content);
        getCode = (TextView)findViewById(R.id.get_code);
        
        passWord = (EditText)findViewById(R.id.login_password_content);
        confirm = (Button)findViewById(R.id.confirm_btn);
        confirm_password = (EditText)findViewById(R.id.confirm_et);
        register_et = (EditText)findViewById(R.id.register_content);
        // 添加监听事件
        RegisterBack.setOnClickListener(this);
        getCode.setOnClickListener(this);
        confirm.setOnClickListener(this);
        getCode.setClickable(true);
        getCode.setTextColor(Color.parseColor("#f05528"));
        // The dialog is only built here; its buttons, colours and accept listener are set up in
        // showAccoutErrorDialog.
        acountErrorKYBaseDialog = new KYBaseDialog(ResetPayPdActivity.this, null, "该手机号不存在，是否注册？");
        // The phone number is not typed on this screen: it comes from the saved "username"
        // preference and defaults to an empty string, which confirmClick then rejects.
        String usename =
            SharedPreferencesUtils.getParam(ResetPayPdActivity.this, "username", "").toString();
        phoneNumber.setText(usename);
    }
    
    public boolean matchNumber(String number)
    {
        // 判断手机格式
        return Validator.isMobile(number);
    }
    
    @Override
    public void onClick(View v)
    {
        // Dispatches by view id; only the three views given this listener in initUIAndAction reach
        // here.
        switch (v.getId())
        {
            case R.id.register_back:
                finish();
                break;
            case R.id.confirm_btn:
                confirmClick();
                break;
            // 获取验证码
            case R.id.get_code:
                getTelCode();
                break;
            default:
                break;
        }
    }
    
    /**
     * 
     * 检测数据
     * 
     * @return void
     */
    public void confirmClick()
    {
        
        // Checks run in a fixed order and only the first failing one shows a toast: phone, code,
        // new password, its length, confirmation, then equality. Example: code "1234", password
        // "123456" and confirmation "123457" pass every check up to the last and show the mismatch
        // toast without sending any request.
        final String userno = phoneNumber.getText().toString();
        final String password = passWord.getText().toString();
        final String confirmPassword = confirm_password.getText().toString();
        final String register = register_et.getText().toString();
        
        if (TextUtils.isEmpty(userno))
        {
            Toast.makeText(ResetPayPdActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
            
        }
        else if (TextUtils.isEmpty(register))
        {
            Toast.makeText(ResetPayPdActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
        }
        else if (password.isEmpty())
        {
            Toast.makeText(ResetPayPdActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
        }
        else if (password.length() != 6)
        {
            // The rule is on length alone: "12345" is rejected here, while any six characters pass
            // on to the next checks.
            Toast.makeText(ResetPayPdActivity.this, "密码必须为6位数字", Toast.LENGTH_LONG).show();
            return;
        }
        else if (confirmPassword.isEmpty())
        {
            Toast.makeText(ResetPayPdActivity.this, "请输入确认密码", Toast.LENGTH_LONG).show();
        }
        
        else if (!confirmPassword.isEmpty() && password.equals(confirmPassword))
        {
            // 点击修改密码
            int type = 3;
            // Type 3 is the same value getVerificationCode sends with the SMS request. The first
            // argument is null, and the typed SMS code travels with the new password so the server
            // can verify it.
            VolleyUtil.getInstance(ResetPayPdActivity.this).managePayPassword(null,
                password,
                register,
                type,
                new Response.Listener<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        
                        try
                        {
                            // Only code "10000" counts as success and closes the screen. Any other
                            // code is turned into a message by UserConfigure.getRequestRsStr from
                            // the code and desc fields.
                            if (response.getString("code").equals("10000"))
                            {
                                ToastUtil.showToast(ResetPayPdActivity.this, "密码修改成功");
                                finish();
                            }
                            else
                            {
                                ToastUtil.showToast(ResetPayPdActivity.this,
                                    UserConfigure.getRequestRsStr(response.getString("code"), response
                                        .getString("desc")));
                            }
                        }
                        catch (Exception e)
                        {
                            // A missing "code" or "desc" key throws JSONException. It lands here
                            // along with any other exception and shows the generic retry message.
                            e.printStackTrace();
                            Toast.makeText(ResetPayPdActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                        }
                        
                    }
                }, new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Volley network or server errors show the same generic message, so the
                        // user cannot tell them apart from a malformed reply.
                        Toast.makeText(ResetPayPdActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                    }
                });
            
        }
        else
        {
            Toast.makeText(ResetPayPdActivity.this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_LONG).show();
        }
    }
    
    private void getTelCode()
    {
        
        // The SMS request goes out first and the text is made unclickable right after, so a second
        // tap during the countdown does not reach this method.
        getVerificationCode();
        getCode.setClickable(false);
        mTimerTask = new TimerTask() {
            
            @Override
            public void run()
            {
                // A TimerTask runs on the Timer's background thread, so the view updates are
                // posted to the UI thread, where time is also read and changed.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        // Trace: the first tick runs at once and shows 60, the tick one second
                        // later shows 59, and so on. The tick at 60 seconds sees 0, restores the
                        // text and clickability and cancels this task.
                        if (time <= 0)
                        {
                            getCode.setClickable(true);
                            getCode.setText("发送验证码");
                            
                            // Only this task is cancelled, not the shared Timer, so the Timer can
                            // still run the next countdown.
                            mTimerTask.cancel();
                        }
                        else
                        {
                            getCode.setClickable(false);
                            getCode.setText("剩余" + time + "秒");
                        }
                        time--;
                        
                    }
                });
            }
        };
        // Reset before scheduling, so a countdown started after an earlier one ended, when time
        // sits at -1, begins again from 60.
        time = 60;// 这里重新赋值时间
        // A delay of 0 and a period of 1000 ms give one tick per second, starting immediately.
        mTimer.schedule(mTimerTask, 0, 1000);
    }
    
    private TextWatcher mTextWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
            // Reads the phone TextView rather than the edited text s. A valid number enables the
            // get-code text in the accent colour; otherwise it is disabled and greyed. The format
            // warning appears only once 11 characters are present, so partial input is not
            // flagged.
            String number = phoneNumber.getText().toString();
            
            boolean isOk = matchNumber(number);
            if (isOk)
            {
                
                getCode.setClickable(true);
                getCode.setTextColor(Color.parseColor("#f05528"));
            }
            else
            {
                if (phoneNumber.getText().length() == 11)
                {
                    Toast.makeText(ResetPayPdActivity.this, "您输入的手机号格式不正确", Toast.LENGTH_SHORT).show();
                }
                getCode.setClickable(false);
                getCode.setTextColor(getResources().getColor(R.color.gray));
            }
        }
        
    };
    
    /**
     * 
     * 获取验证码
     * 
     * @return void
     */
    private void getVerificationCode()
    {
        // 通过封装VolleyUtil的方法请求数据
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response)
            {
                
                // The full response is logged at error level under TAG before it is parsed.
                Log.e(TAG, "register response data: " + response.toString());
                try
                {
                    
                    // Success only confirms the SMS was sent. The countdown already started in
                    // getTelCode keeps running whatever this reply says.
                    if (response.getString("code").equals("10000"))
                    {
                        Toast.makeText(ResetPayPdActivity.this, "发送成功，请注意查收", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast
                            .makeText(ResetPayPdActivity.this,
                                UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")),
                                Toast.LENGTH_LONG)
                            .show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(ResetPayPdActivity.this, "请重新获取", Toast.LENGTH_LONG).show();
                }
                
            }
            
        };
        
        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error)
            {
                
                Log.e(TAG, "register errorresponse data: " + error.toString());
                Toast.makeText(ResetPayPdActivity.this, "请重新获取", Toast.LENGTH_LONG).show();
            }
        };
        // (请求参数对象的定义，以及参数的设置)
        SmsVerificationRequest request = new SmsVerificationRequest();
        // The number comes from the displayed TextView, which is filled from preferences.
        request.setTel(phoneNumber.getText().toString());
        request.setType(3);
        VolleyUtil.getInstance(ResetPayPdActivity.this).smsVerification(request, response, mErrorListener);
        
    }
    
    /**
     * 
     * 帐号错误弹出层
     * 
     * @return void
     */
    public void showAccoutErrorDialog()
    {
        // Buttons, colours and the accept listener are set up on every call. Accepting opens
        // RegisterActivity, and the back key or an outside touch cannot dismiss the dialog.
        acountErrorKYBaseDialog.addCancelButton("取消");
        acountErrorKYBaseDialog.addAcceptButton("去注册");
        acountErrorKYBaseDialog.setLeftAndRightColor(R.color.black, R.color.title_color);
        acountErrorKYBaseDialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                startRegisterActivity();
            }
        });
        acountErrorKYBaseDialog.show();
        acountErrorKYBaseDialog.setCancelable(false);
        acountErrorKYBaseDialog.setCanceledOnTouchOutside(false);
    }
    
    @Override
    protected void onDestroy()
    {
        // Cancelling the Timer stops any countdown, so its task no longer posts updates to views
        // of a destroyed activity.
        mTimer.cancel();
        super.onDestroy();
    }
    
    private void startRegisterActivity()
    {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }
}
