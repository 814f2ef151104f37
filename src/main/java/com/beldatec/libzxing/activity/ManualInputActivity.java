/*
 * Lets the user type an order number by hand and returns it to the calling activity. Confirm
 * rejects text containing Chinese characters, shows a confirmation dialog for short input, and
 * otherwise finishes with result code 1000 and the text under the extra "orderNo". The back view
 * and the back key finish with 1001 and no data.
 */
package com.beldatec.libzxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beldatec.libzxing.R;
import com.beldetro.kuaid.view.KYBaseDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManualInputActivity extends AppCompatActivity {

    /**
     * Built once in onCreate, so showBackWarnDialog can use it from any later confirm tap.
     */
    private KYBaseDialog backDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_input);
        findViewById(R.id.manual_back).setOnClickListener(clickListener);
        findViewById(R.id.end_confirm).setOnClickListener(clickListener);
        initBackWarnDialog();
    }

    /**
     * Assigned as a field initializer, so it exists before onCreate registers it.
     */
    View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.manual_back){
                setResult(1001);
                finish();
            }else if(v.getId()==R.id.end_confirm){
                endConfirm();
            }else {
                Log.e("ManualActivity","ManualActivity click null!");
            }
        }
    };

    private void endConfirm() {
        String orderNo = ((EditText) findViewById(R.id.manual_input_et)).getText().toString();
        if(!hasChinese(orderNo)){
            // Length five or less, including empty input, goes to the dialog: "12345" asks for
            // confirmation while "123456" returns at once.
            if(orderNo.length() <= 5){
                showBackWarnDialog();
            } else {
                Intent intent = new Intent();
                intent.putExtra("orderNo", orderNo);
                setResult(1000, intent);
                this.finish();
            }
        }else{
            Toast.makeText(ManualInputActivity.this,"抱歉，您输入的号码含有中文字符，请重新输入！",Toast.LENGTH_LONG).show();
        }
    }
    private boolean hasChinese(String orderNo) {
        // Matches one character from U+4E00 to U+9FA5, and find() succeeds on the first such
        // character anywhere in the text.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(orderNo);
        return m.find();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Set before the default handling so the caller receives 1001 when back closes the
                // activity.
                setResult(1001);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showBackWarnDialog() {
        // Keeps repeated confirm taps from showing the same dialog again.
        if (!backDialog.isShowing()) {
            backDialog.show();
        }
    }

    private void initBackWarnDialog() {
        backDialog = new KYBaseDialog(this, null,
                "您输入的单号小于5位，请确认单号是否正确?");
        backDialog.addAcceptButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                // Accepting returns the short text as typed, the same result as the direct path in
                // endConfirm.
                String orderNo = ((EditText) findViewById(R.id.manual_input_et)).getText().toString();
                Intent intent = new Intent();
                intent.putExtra("orderNo", orderNo);
                setResult(1000, intent);
                ManualInputActivity.this.finish();
            }
        });
        // Only the two buttons can close the dialog.
        backDialog.setCanceledOnTouchOutside(false);
        backDialog.addCancelButton("取消");
    }
}
