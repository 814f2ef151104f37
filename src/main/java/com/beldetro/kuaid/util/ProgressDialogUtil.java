/*
 * Holds at most one ProgressDialog; both methods lock the singleton, so a show and a dismiss never
 * interleave.
 */
package com.beldetro.kuaid.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的"加载中"对话框。dismissDialog 可以在任何线程调用, 没有显示时什么也不做。
 */
public class ProgressDialogUtil {

	private static ProgressDialogUtil instance;

	private ProgressDialog mDialog;

	public static synchronized ProgressDialogUtil getInstance() {
		if (instance == null) {
			instance = new ProgressDialogUtil();
		}
		return instance;
	}

	public synchronized void showProgressDialog(Context context) {
		// Without this, a dialog shown from an earlier screen would lose its only reference and
		// could no longer be dismissed.
		dismissDialog();
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("加载中...");
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/** Dialog.dismiss 不在创建它的线程调用时会转到该线程执行。 */
	public synchronized void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
