/*
 * Draws 27 labels in equal horizontal bands over its full height and maps the y position of a
 * touch to the band under it. While a finger is down, the touched label is highlighted and each
 * new one is sent to the listener; lifting or cancelling clears the highlight without a callback.
 */
package com.beldetro.kuaid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar of the letters A-Z and "#" beside the city list. Touching or sliding over a letter
 * reports it to the listener, once per change of letter.
 */
public class ChoseCitySideBar extends View {

	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	/** Index of the touched letter, -1 when not touched. */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public ChoseCitySideBar(Context context) {
		super(context);
		init();
	}

	public ChoseCitySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChoseCitySideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 12 sp in pixels, using scaledDensity so the labels follow the user's font size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			// Centres the text in its band: ascent is negative, so (band - ascent - descent) / 2
			// places the glyph's middle at the band's middle.
			float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(letters[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		default:
			// 点击y坐标所占总高度的比例*letters数组的长度就等于点击letters中的个数
			int c = (int) (event.getY() / getHeight() * letters.length);
			// On a 540 px bar each band is 20 px, so y = 95 gives index 4 and reports "E". A y at
			// or past the bottom edge gives 27 or more and is ignored, and so is a move within the
			// same letter.
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				invalidate();
			}
			break;
		}
		// Returning true claims the whole gesture, so move and up events keep coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
