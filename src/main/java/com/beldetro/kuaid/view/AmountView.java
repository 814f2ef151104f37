/*
 * Builds its own three cells in code (a minus button, the count and a plus button) and handles
 * both buttons' clicks itself, updating the field and the displayed text together. The class has
 * no listener, so callers read the result with getAmount when they need it.
 */
package com.beldetro.kuaid.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count between a minus and a plus button, starting at 1. Minus stops at 1.
 */
public class AmountView extends LinearLayout implements View.OnClickListener {

	private int amount = 1;
	private TextView btnDecrease;
	private TextView btnIncrease;
	private TextView amounttv;

	public AmountView(Context context) {
		this(context, null);
	}

	public AmountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		btnDecrease = addCell(context, "-", density);
		amounttv = addCell(context, String.valueOf(amount), density);
		btnIncrease = addCell(context, "+", density);
		btnDecrease.setOnClickListener(this);
		btnIncrease.setOnClickListener(this);
	}

	private TextView addCell(Context context, String text, float density) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(Color.parseColor("#EEEEEE"));
		// Each cell is 40 by 30 dp, which is 120 by 90 px at density 3; the 1 px left margin
		// leaves a thin gap between cells.
		LayoutParams lp = new LayoutParams((int) (40 * density), (int) (30 * density));
		lp.leftMargin = 1;
		addView(tv, lp);
		return tv;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public void onClick(View v) {
		if (v == btnDecrease) {
			// At 1 the minus click returns before the text update, so the count never drops below
			// 1.
			if (amount <= 1) {
				return;
			}
			amount--;
		} else if (v == btnIncrease) {
			amount++;
		}
		amounttv.setText(String.valueOf(amount));
	}
}
