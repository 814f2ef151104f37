/*
 * Shows a full-screen payment choice sheet with three payment rows and a cancel row. Each payment
 * row reports a fixed code to the listener: 1 for the zhifu_ly row, 2 for wachat_ly and 3 for
 * balance_ly, while cancel only dismisses. The balance row's icon, text, color and clickability
 * depend on balanceEnough, which onCreate reads once, so setBalanceEnough must be called before
 * the first show.
 */
package com.beldetro.kuaid.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.kuaid.R;

public class PayTypeDialog extends Dialog {
	private RelativeLayout balance_ly;
	private TextView wallettv;
	/**
	 * Read only in onCreate; false greys out the balance row and disables it.
	 */
	private boolean balanceEnough;
	private ImageView balance;
	
	public boolean isBalanceEnough() {
		return balanceEnough;
	}

	public void setBalanceEnough(boolean balanceEnough) {
		this.balanceEnough = balanceEnough;
	}

	public interface PayTypeDialogListener {
		void clickitem(int code);
	}

	public PayTypeDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
	}

	/**
	 * With null, the payment rows ignore clicks; only the cancel row still acts.
	 */
	private PayTypeDialogListener listener;

	public void setListener(PayTypeDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.paytype_dilalog);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// MATCH_PARENT on both sides makes the dialog window fill the screen.
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		balance = (ImageView)findViewById(R.id.imgbalance);
		wallettv =(TextView)findViewById(R.id.wallettv);
		// 支付宝支付
		findViewById(R.id.zhifu_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.clickitem(1);
				}
			}
		});

		// 微信支付
		findViewById(R.id.wachat_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.clickitem(2);
				}
			}
		});
		// 零钱支付
		balance_ly=(RelativeLayout) findViewById(R.id.balance_ly);
		balance_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.clickitem(3);
				}
			}
		});

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayTypeDialog.this.dismiss();
			}
		});

		//重新加载余额变量，其中是否可以点击由balanceEnough控制
		if (balanceEnough) {
			balance.setImageDrawable(getContext().getResources().getDrawable(R.drawable.balancepay));
			wallettv.setText("钱包");
			wallettv.setTextColor(getContext().getResources().getColor(R.color.default_text));
			balance_ly.setClickable(true);
			balance_ly.setEnabled(true);
		} else {
			balance.setImageDrawable(getContext().getResources().getDrawable(R.drawable.nobalance));
			wallettv.setText("钱包(余额不足)");
			wallettv.setTextColor(getContext().getResources().getColor(R.color.grey));
			// A row that is disabled and not clickable never fires its listener, so code 3 is not
			// reported while the balance is short.
			balance_ly.setClickable(false);
			balance_ly.setEnabled(false);
		}
	}
}
