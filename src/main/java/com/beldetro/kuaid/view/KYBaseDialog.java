/*
 * Builds a full-screen translucent alert with a title, a message, an optional second message, an
 * accept button and an optional cancel button. The add and set methods only store text, listeners,
 * colors and a layout id in fields. onCreate reads those fields once to fill the views, so they
 * must be set before the first show. setTitle and setCanceledOnTouchOutside also work on views
 * that already exist, and show plays entry animations on the content and root views. Each button
 * dismisses the dialog before it calls its listener.
 */
package com.beldetro.kuaid.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.util.AppLog;

public class KYBaseDialog extends Dialog {
	Context context;
	TextView titleTextView;
	String title;
	TextView messageTextView;
	TextView messageTextView2;
	String message;
	String message2;// 不是必须的第2个提示，默认不显示
	String buttonCancelText;
	String buttonAcceptText;
	View.OnClickListener onAcceptButtonClickListener;
	View.OnClickListener onCancelButtonClickListener;
	TextView buttonAccept;
	
	View view;
	View backView;
	TextView buttonCancel;
	boolean canceledOnTouchOutside;

	/**
	 * Color resource ids for the cancel (left) and accept (right) text; -1 leaves the layout's own
	 * color.
	 */
	int leftcolor = -1;
	int rightcolor = -1;
	/**
	 * Only R.layout.area_changedialog selects the area layout; any other value, including the
	 * default -1, makes onCreate use R.layout.basedialog.
	 */
	int contentlayoutid = -1;
	public KYBaseDialog(Context context, String title, String message) {
		super(context, android.R.style.Theme_Translucent);
		this.context = context;
		this.message = message;
		this.title = title;
	}

	public void setMessage2(String message) {
		this.message2 = message;
	}

	/**
	 * 要显示取消键，调用这个方法
	 * */
	public void addCancelButton(String buttonCancelText) {
		// A non-null text is what makes onCreate show the cancel button and its separator line;
		// with null only the accept button appears.
		this.buttonCancelText = buttonCancelText;
	}

	public void setContentlayoutid(int contentlayoutid) {
		this.contentlayoutid = contentlayoutid;
	}

	/**
	 * 只需要一个确认键，调用这个方法
	 * */

	public void addAcceptButton(String buttonAcceptText) {
		this.buttonAcceptText = buttonAcceptText;
	}
	
	/**
	 * 同 {@link #addCancelButton(String)},并且设置其事件响应
	 * */
	public void addCancelButton(String buttonCancelText, View.OnClickListener onCancelButtonClickListener) {
		this.buttonCancelText = buttonCancelText;
		this.onCancelButtonClickListener = onCancelButtonClickListener;
	}
	/**
	 * 同 {@link #addAcceptButton(String)},并且设置其事件响应
	 * */
	public void addAcceptButton(String buttonAcceptText, View.OnClickListener onAcceptButtonClickListener) {
		this.buttonAcceptText = buttonAcceptText;
		this.onAcceptButtonClickListener = onAcceptButtonClickListener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, which is why this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		if(contentlayoutid == R.layout.area_changedialog ) {
			AppLog.d("setContentView(R.layout.area_changedialog)");
			// The code after this branch looks up title, message, message2, button_accept,
			// contentDialog and dialog_rootView in whichever layout was set, so both layouts need
			// those ids.
			this.setContentView(contentlayoutid);
			((TextView)findViewById(R.id.city)).setText(message);
			if(isChangeArea){//已经切换到此城市，如手动切换城市为南京，所在城市也为南京，此时显示“重要提示”不提示位置变化
				findViewById(R.id.leftcontent).setVisibility(View.VISIBLE);
			}else{
				((TextView)findViewById(R.id.hint)).setText("您所在的地区");
				findViewById(R.id.message).setVisibility(View.GONE);
			}
		}else{
			AppLog.d("setContentView(R.layout.basedialog)");
			this.setContentView(R.layout.basedialog);
		}
		view = this.findViewById(R.id.contentDialog);
		backView = this.findViewById(R.id.dialog_rootView);
		// If setCanceledOnTouchOutside(true) ran before onCreate, backView was still null and no
		// touch listener was installed; calling it again here installs it.
		if (canceledOnTouchOutside) {
			setCanceledOnTouchOutside(true);
		}

		titleTextView = (TextView) this.findViewById(R.id.title);
		// Going through setTitle means a null title hides the title view.
		setTitle(title);

		messageTextView = (TextView) findViewById(R.id.message);
		messageTextView.setText(message);
		messageTextView2 = (TextView) findViewById(R.id.message2);
		if (message2 != null) {
			messageTextView2.setText(message2);
			messageTextView2.setVisibility(View.VISIBLE);
		}
		buttonAccept = (TextView) findViewById(R.id.button_accept);
		if (buttonAcceptText != null) {
			buttonAccept.setText(buttonAcceptText);
		}
		// The listener field is read at click time, so setOnAcceptButtonClickListener still takes
		// effect after the dialog is built.
		buttonAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KYBaseDialog.this.dismiss();
				if (onAcceptButtonClickListener != null) {
					onAcceptButtonClickListener.onClick(v);
				}
			}
		});
		if(rightcolor != -1){
			buttonAccept.setTextColor(context.getResources().getColor(rightcolor));
		}
		
		// buttonCancel is looked up only here, so it stays null when no cancel text was given.
		if (buttonCancelText != null) {
			buttonCancel = (TextView) findViewById(R.id.button_cancel);
			ImageView separeLine = (ImageView)findViewById(R.id.separeline);
			separeLine.setVisibility(View.VISIBLE);
			buttonCancel.setVisibility(View.VISIBLE);
			buttonCancel.setText(buttonCancelText);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KYBaseDialog.this.dismiss();
					if (onCancelButtonClickListener != null) {
						onCancelButtonClickListener.onClick(v);
					}

				}
			});
			if(leftcolor != -1){
				buttonCancel.setTextColor(context.getResources().getColor(leftcolor));
			}
		}
	}
	/**
	 * 调用对话框确定按钮和取消按钮显示的颜色
	 * @param leftcolor
	 * @param rightcolor
	 */
	public void setLeftAndRightColor(int leftcolor,int rightcolor){
		// Both ids are read only in onCreate, so a later call doesn't recolor a dialog that is
		// already built.
		this.leftcolor = leftcolor;
		this.rightcolor = rightcolor;
	}
	private boolean isChangeArea;
	/**
	 * Read only when the area layout is used: true shows the leftcontent view, false sets the hint
	 * text and hides the message view.
	 */
	public void isChangeArea(boolean isChangeArea){
		this.isChangeArea = isChangeArea;
		
	}

	@Override
	public void show() {
		super.show();
		// super.show() runs onCreate on the first show, so view and backView are set before the
		// animations start.
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_main_show_amination));
		backView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_root_show_amin));
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		// backView is assigned in onCreate, which enables this again when it was set before.
		// A touch outside the bounds of the content view dismisses the dialog, and returning false
		// lets the event keep propagating.
		canceledOnTouchOutside = cancel;
		if (cancel && backView != null) {
			backView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Example: if the content view spans x 40 to 680, a touch at x 20 dismisses,
					// while one at x 300 inside the vertical range does not.
					if ((event.getX() < view.getLeft()) || (event.getX() > view.getRight()) || (event.getY() > view.getBottom()) || (event.getY() < view.getTop())) {
						//在范围外
						KYBaseDialog.this.dismiss();
					}
					return false;
				}
			});
		}
		super.setCanceledOnTouchOutside(cancel);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		// Only stored; once onCreate has run, the message view isn't updated.
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * titleTextView exists only after onCreate, which shows the stored title; a null title hides
	 * the view.
	 */
	public void setTitle(String title) {
		AppLog.d("setTitle(String title) method start...");
		this.title=title;
		if (titleTextView == null) {
			return;
		}
		if (title == null) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(title);
		}
	}

	/**
	 * 重新设置确定按钮监听器
	 * */
	public void setOnAcceptButtonClickListener(View.OnClickListener onAcceptButtonClickListener) {
		// Takes effect even on a dialog that is already shown, because the click handler reads
		// this field on each click.
		this.onAcceptButtonClickListener = onAcceptButtonClickListener;
	}

	/**
	 * 重新设置取消按钮的监听器
	 * */
	public void setOnCancelButtonClickListener(View.OnClickListener onCancelButtonClickListener) {
		this.onCancelButtonClickListener = onCancelButtonClickListener;
	}
}
