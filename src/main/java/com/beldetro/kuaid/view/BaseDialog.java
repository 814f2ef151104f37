package com.beldetro.kuaid.view;

import android.app.Dialog;
import android.content.Context;

import com.beldetro.kuaid.R;

/**
 * Plain dialog in the app's KYBaseDialog style; callers set its content view themselves.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, R.style.KYBaseDialog);
	}
}
