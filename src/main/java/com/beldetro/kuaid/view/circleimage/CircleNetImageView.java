package com.beldetro.kuaid.view.circleimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView drawn inside the largest circle that fits its bounds.
 */
public class CircleNetImageView extends NetworkImageView {

	private Path clipPath = new Path();

	public CircleNetImageView(Context context) {
		super(context);
	}

	public CircleNetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleNetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
