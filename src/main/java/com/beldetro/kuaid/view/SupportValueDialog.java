/*
 * Shows a full-screen dialog where the user types a declared value and sees a fee of one hundredth
 * of that value update as they type. When confirmed, the dialog hands both on. The constructor
 * builds the views at once, and a text watcher keeps the fee label in step with the input. The
 * click handler checks the range, calls the listener, hides the soft keyboard and closes the
 * dialog.
 */
package com.beldetro.kuaid.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.util.PhoneUtil;
import com.beldetro.kuaid.util.ToastUtil;

public class SupportValueDialog extends Dialog implements View.OnClickListener {

    private EditText supportPrice;
    private LinearLayout hint_ly;
    private TextView small_tv;
    private SupportValueDialogListener sl;

    public SupportValueDialog(Context context) {
        // init runs here rather than in onCreate so the input field exists as soon as the dialog
        // is built, letting setContent and setListener be called before the dialog is shown.
        super(context, R.style.ActionSheetDialogStyle);
        init();
    }

    public void init() {
        setContentView(R.layout.supportvalue_dialog);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.support_cancel).setOnClickListener(this);
        supportPrice = (EditText) findViewById(R.id.support_price);
        hint_ly = (LinearLayout) findViewById(R.id.hint_ly);
        small_tv = (TextView) findViewById(R.id.small_price);
        // The watcher field is already assigned here, because instance initializers run right
        // after the super constructor and before this body calls init.
        supportPrice.addTextChangedListener(watcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Widens the window to fill the screen in both directions once the dialog is created.
        win.setAttributes(lp);
    }

    public void setListener(SupportValueDialogListener sl) {
        this.sl = sl;
    }

    public void setContent(String content) {
        // Setting the text fires the watcher, so the fee label is refreshed for a preset value
        // too.
        supportPrice.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.support_cancel:
            case R.id.cancel:
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(supportPrice.getWindowToken(), 0);
                dismiss();
                break;
            case R.id.confirm:
                // Empty input skips the range check and reaches the listener as an empty string.
                if (!supportPrice.getText().toString().isEmpty()) {
                    // Any non-empty value must parse as a number from 500 to 15000 inclusive. For
                    // example, "300" shows the toast and leaves the dialog open, since the break
                    // skips both the listener and dismiss.
                    if (!PhoneUtil.isDouble(supportPrice.getText().toString()) || Double.parseDouble(supportPrice.getText().toString()) < 500 || Double.parseDouble(supportPrice.getText().toString()) > 15000) {
                        ToastUtil.showToast(getContext(), "保价费用不能低于500,不能高于15000");
                        break;
                    }
                }
                if (sl != null) {
                    // The second argument is the label's text, not a number, so it carries
                    // whatever the watcher last displayed.
                    sl.supportMoney(supportPrice.getText().toString(), small_tv.getText().toString());
                }
                InputMethodManager imml = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imml.hideSoftInputFromWindow(supportPrice.getWindowToken(), 0);
                dismiss();
            default:
                break;
        }
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String fee = s + "";

            if (!PhoneUtil.isDouble(fee)) {
                // Empty or non-numeric input (such as ".") resets the fee display to "0.00".
                small_tv.setText("0.00");
            } else {
                // The fee is one percent of the value: "1000" gives 10.0, which is then formatted
                // through the limmt_price string resource.
                double total = Double.valueOf(fee) / 100 * 1;
                small_tv.setText(String.format(getContext().getResources().getString(R.string.limmt_price), total));
            }
        }
    };


    public interface SupportValueDialogListener {
        void supportMoney(String content, String insuranceFee);
    }
}
