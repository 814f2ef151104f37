/*
 * Draws a row of star images and keeps the rating in half-star units, so a value of 7 means three
 * full stars and one half star. XML attributes set the star count, size, spacing and images, and
 * setRating rebuilds the stars for a given rating. Unless the bar is an indicator, touches update
 * both the images and the stored rating, and each touch event reports getStar to the listener.
 */
package com.beldetro.kuaid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldetro.kuaid.R;

public class RatingBar extends LinearLayout {
	private static final String TAG = RatingBar.class.getSimpleName();

	/** default margin is 0 */
	private int margin = 0;
	/**
	 * Stays 0 without XML attributes, because init reads them only when attrs is non-null, so the
	 * one-argument constructor builds no stars.
	 */
	private int maxCount = 0;
	/** 是否只是显示 */
	private boolean isIndicator = false;
	/** 星大小 */
	private int size;
	/** 空drawable */
	private int emptyResourceId;
	/** 满drawable */
	private int fillResourceId;
	/** 半满drawable */
	private int halfResourceId;
	/**
	 * Half-star units, from 0 to twice maxCount.
	 */
	private int rating = 0;
	private OnStarChangedListener listener;
	private Context context;

	public RatingBar(Context context) {
		super(context);
		this.context = context;
		init(context, null);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context, attrs);
	}

	public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.rating);
			margin = typedArray.getDimensionPixelSize(R.styleable.rating_starPadding, 0);
			size = typedArray.getDimensionPixelSize(R.styleable.rating_starImageSize, 0);
			isIndicator = typedArray.getBoolean(R.styleable.rating_starIndicator, false);
			maxCount = typedArray.getInteger(R.styleable.rating_starCount, 5);
			emptyResourceId = typedArray.getResourceId(R.styleable.rating_starEmpty, R.drawable.starempty);
			fillResourceId = typedArray.getResourceId(R.styleable.rating_starFill, R.drawable.starfull);
			halfResourceId = typedArray.getResourceId(R.styleable.rating_starHalf, R.drawable.starfull);

			Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), emptyResourceId);
			// Without a starImageSize attribute, each star takes the width of the empty drawable's
			// bitmap.
			size = size == 0 ? bmp.getWidth(): size;
			typedArray.recycle();
			setRating(0);
		}
	}

	public void setRating(float realRating) {
		// The child views are removed and recreated on each call, one per maxCount, with the
		// spacing margin on every star but the last.
		this.removeAllViews();
		for (int index = 0; index < maxCount; index++) {
			ImageView imageViewExt = new ImageView(context);
			LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.width = size;
			lp.height = size;
			if (index == maxCount - 1) {
				lp.setMargins(0, 0, 0, 0);
			} else {
				lp.setMargins(0, 0, margin, 0);
			}

			imageViewExt.setLayoutParams(lp);
			this.addView(imageViewExt);
		}
		
		// Example: 7 gives mod 1 and curCount round(3.5) = 4, so setNormalHalfActive(3) fills
		// stars 0 to 2 and makes star 3 half; 6 gives mod 0 and setActiveToJ(3), which means three
		// full stars.
		rating = Math.round(realRating);
		int mod = rating % 2;
		int curCount = Math.round(rating / 2f);
		
		if (rating == 0) {
			setNormalHalfActive(-1);
		} else if (mod == 0) {
			setActiveToJ(curCount);
		} else {
			//rating 偶数变为奇数，用半星显示
			setNormalHalfActive(curCount - 1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isIndicator) {
			return true;
		}
		float x = event.getX();
		if (x < 0) {
			setNormalHalfActive(-1);
			rating = 0;
		} else {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				setMoveStar(x);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setDownStar(x);
			}
		}
		// Runs for every event, including ACTION_UP and others that change nothing, so the
		// listener can receive the same value more than once.
		if(listener!=null){
			listener.onStarChanged(this.getStar());
		}

		return true;
	}

	private void setMoveStar(float x) {
		// /////////////////////////////////////////////////////////////////////////////
		// evt.getX()和getLeft()都不能取到margin
		// /////////////////////////////////////////////////////////////////////////////
		for (int i = 0; i < maxCount; i++) {
			// Matches the first star whose right half, plus the spacing after it, holds x. Example
			// with size 40 and margin 10 (star 0 at 0 to 40, star 1 at 50 to 90): x = 30 selects
			// star 0 and gives rating 2, and x = 45 also selects star 0, since the gap counts
			// toward the star before it.
			if (x > getChildAt(i).getLeft() + size / 2 && x < getChildAt(i).getRight() + margin) {
				setActiveToJ(i + 1);
				rating = (i + 1) * 2;
				break;
			}
		}
		// Runs after the full-star check, so a touch in a star's left half overrides it with a
		// half star; in the example above, x = 10 gives rating 1.
		this.setStarHalf(x);
	}

	private void setDownStar(float x) {
		for (int i = 0; i < maxCount; i++) {
			// Unlike a move, a press in the spacing between stars matches no star here and none in
			// setStarHalf, so the images and rating stay as they were.
			if (x > getChildAt(i).getLeft() + size / 2 && x < getChildAt(i).getLeft() + size) {
				setActiveToJ(i + 1);
				rating = (i + 1) * 2;
				break;
			}
		}
		this.setStarHalf(x);
	}

	private void setStarHalf(float x) {
		for (int i = 0; i < maxCount; i++) {
			if (x > getChildAt(i).getLeft() && x < (getChildAt(i).getLeft() + size / 2)) {
				setNormalHalfActive(i);
				rating = (i + 1) * 2 - 1;
			}

		}
	}

	/**
	 * 小于点击的设置为normal前面的点为半星
	 * 
	 * @param halfIndex
	 *            --控件所点的元素
	 */
	private void setNormalHalfActive(int halfIndex) {
		for (int i = 0; i < maxCount; i++) {
			if (halfIndex < 0) {
				((ImageView) getChildAt(i)).setImageDrawable(getResources().getDrawable(emptyResourceId));
			} else if (i < halfIndex) {
				((ImageView) getChildAt(i)).setImageDrawable(getResources().getDrawable(fillResourceId));
			} else if (i == halfIndex) {
				((ImageView) getChildAt(i)).setImageDrawable(getResources().getDrawable(halfResourceId));
			} else {
				((ImageView) getChildAt(i)).setImageDrawable(getResources().getDrawable(emptyResourceId));
			}
		}
	}

	/**
	 * 小于点击的设置为J前面的点为active
	 * 
	 * @param count
	 *            --控件所点的元素
	 */
	private void setActiveToJ(int count) {
		for (int i = 0; i < maxCount; i++) {
			if (i < count) {
				((ImageView) getChildAt(i)).setImageDrawable(getResources().getDrawable(fillResourceId));
			} else {
				((ImageView) getChildAt(i)).setImageDrawable(getResources().getDrawable(emptyResourceId));
			}
		}
	}

	/**
	 * 设置事件监听器
	 * */
	public void setOnStarChangedListener(OnStarChangedListener listener) {
		this.listener = listener;
	}
	/**
	 * Returns half-star units, for example 5 for two and a half stars.
	 */
	public int getStar() {
		return rating;
	}

	public interface OnStarChangedListener {
		public void onStarChanged(int star);
	}

}
