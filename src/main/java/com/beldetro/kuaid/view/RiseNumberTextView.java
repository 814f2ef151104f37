package com.beldetro.kuaid.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Shows a number counting up from 0 to the value given in withNumber once start() is called,
 * with two decimals.
 */
public class RiseNumberTextView extends TextView {

	private float number;
	private long duration = 1000;
	private DecimalFormat fnum = new DecimalFormat("##0.00");

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void withNumber(float number) {
		this.number = number;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void start() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(fnum.format(animation.getAnimatedValue()));
			}
		});
		animator.start();
	}
}
