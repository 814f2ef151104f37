package com.beldetro.kuaid.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.kuaid.R;

/**
 * Bottom sheet asking 是/否 with a cancel row. The first row always reports "是" and the second
 * "否", whatever setText shows on them; a third row, shown only when setText gives it a label,
 * reports that label. Every row closes the sheet.
 */
public class IOSDialog extends Dialog implements View.OnClickListener {

	private TextView firsttv, secondtv, thirdtv, canceltv;
	private IOSDialogListener listener;

	public IOSDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
		init(context);
	}

	private void init(Context context) {
		// Built here rather than in onCreate, so setText also works after show().
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));
		firsttv = addRow(root, "是", density);
		secondtv = addRow(root, "否", density);
		thirdtv = addRow(root, "", density);
		thirdtv.setVisibility(View.GONE);
		canceltv = addRow(root, "取消", density);
		((LinearLayout.LayoutParams) canceltv.getLayoutParams()).topMargin = (int) (8 * density);
		setContentView(root);

		Window win = getWindow();
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	private TextView addRow(LinearLayout root, String text, float density) {
		TextView row = new TextView(getContext());
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(17);
		row.setTextColor(Color.BLACK);
		row.setBackgroundColor(Color.WHITE);
		row.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * density));
		lp.bottomMargin = 1;
		root.addView(row, lp);
		return row;
	}

	public void setListener(IOSDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Changes the labels only; the first two rows still report "是" and "否".
	 */
	public void setText(String first, String second, String third) {
		firsttv.setText(first);
		secondtv.setText(second);
		thirdtv.setText(third);
		thirdtv.setVisibility(TextUtils.isEmpty(third) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (listener == null || v == canceltv) {
			return;
		}
		if (v == firsttv) {
			listener.isDaopay("是");
		} else if (v == secondtv) {
			listener.isDaopay("否");
		} else if (v == thirdtv) {
			listener.isDaopay(thirdtv.getText().toString());
		}
	}

	public interface IOSDialogListener {
		/**
		 * Receives "是" or "否", or the third row's label.
		 */
		void isDaopay(String isUserPay);
	}
}
