package com.beldetro.kuaid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Rounded button that fills from the left with the download progress while in state DOWNLOADING,
 * and is filled completely in state NORMAL. The text is drawn over the fill.
 */
public class AnimDownloadProgressButton extends TextView {

	public static final int NORMAL = 0;
	public static final int DOWNLOADING = 1;

	private int mState = NORMAL;
	/** 0 to 100. */
	private float mProgress = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private int mainColor = Color.parseColor("#3385FF");
	private int trackColor = Color.parseColor("#CCCCCC");

	public AnimDownloadProgressButton(Context context) {
		this(context, null);
	}

	public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void setState(int state) {
		mState = state;
		invalidate();
	}

	/**
	 * Shows e.g. "下载中 45%" and fills that share of the button.
	 */
	public void setProgressText(String text, float progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		setText(text + " " + (int) mProgress + "%");
		invalidate();
	}

	public void setCurrentText(CharSequence text) {
		setText(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		if (mState == DOWNLOADING) {
			mPaint.setColor(trackColor);
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
			canvas.save();
			canvas.clipRect(0, 0, getWidth() * mProgress / 100f, getHeight());
			mPaint.setColor(mainColor);
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
			canvas.restore();
		} else {
			mPaint.setColor(mainColor);
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
		}
		super.onDraw(canvas);
	}
}
