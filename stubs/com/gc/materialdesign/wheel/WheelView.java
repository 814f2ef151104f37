// Stand-in for the android-wheel picker (repackaged as com.gc.materialdesign.wheel): a vertical
// wheel showing its current item in the middle between two lines, with its neighbours above and
// below. Dragging or flinging moves the current item; every change of the current item (also
// from setCurrentItem) is reported to the changing listeners. A new adapter keeps the current
// index, as the callers expect of this widget.
package com.gc.materialdesign.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Turns touches into wheel moves through a GestureDetector: drags call scrollItems, which adds the
 * pixels to scrollOffset, turns each full itemHeight row into one step of the current index
 * through setCurrentItem (which tells the listeners), and stops at the first or last item. A fling
 * starts the Scroller, and computeScroll then feeds each new fling distance into scrollItems until
 * an edge or the scroller's end. After a release or a fling ends, settle snaps the nearest row
 * into the middle and clears the offset. onMeasure sizes the view to the widest item text plus
 * itemHeight by visibleItems rows. onDraw draws the rows around currentItem shifted by
 * scrollOffset, fading the side rows with distance.
 */
public class WheelView extends View {
    private static final int TEXT_SIZE_SP = 18;
    private static final int FLING_RANGE = 0x7FFFFFF;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    private Paint itemPaint;
    private Paint currentPaint;
    private Paint linePaint;
    private int itemHeight;
    /** How far the items are dragged off their rows; positive moves them down, toward earlier items. */
    private float scrollOffset;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private int lastFlingY;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.rgb(0x99, 0x99, 0x99));
        currentPaint = new Paint(itemPaint);
        currentPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        linePaint = new Paint();
        linePaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        itemHeight = Math.max(1, (int) (textSize * 2.2f));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollItems(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastFlingY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -FLING_RANGE, FLING_RANGE);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the given item if the adapter has it, telling the listeners when it changes. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Drags the items by delta pixels; each full row passed changes the current item. Returns
     * true when the first or last item stopped the drag.
     */
    private boolean scrollItems(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            return true;
        }
        scrollOffset += delta;
        int steps = (int) (scrollOffset / itemHeight);
        scrollOffset -= steps * itemHeight;
        int target = currentItem - steps;
        boolean atEdge = false;
        if (target <= 0 && (target < 0 || scrollOffset > 0)) {
            target = 0;
            scrollOffset = 0;
            atEdge = true;
        } else if (target >= count - 1 && (target > count - 1 || scrollOffset < 0)) {
            target = count - 1;
            scrollOffset = 0;
            atEdge = true;
        }
        setCurrentItem(target);
        invalidate();
        return atEdge;
    }

    /** After a drag or fling, lets the nearest row snap into the middle. */
    private void settle() {
        if (scrollOffset > itemHeight / 2f) {
            setCurrentItem(currentItem - 1);
        } else if (scrollOffset < -itemHeight / 2f) {
            setCurrentItem(currentItem + 1);
        }
        scrollOffset = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            if (scrollItems(y - lastFlingY)) {
                scroller.forceFinished(true);
            }
            lastFlingY = y;
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxTextWidth = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            CharSequence text = viewAdapter.getItemText(i);
            maxTextWidth = Math.max(maxTextWidth, currentPaint.measureText(text, 0, text.length()));
        }
        int width = (int) maxTextWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        float halfHeight = Math.max(1f, centerY - getPaddingTop());
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = getItemsCount();
        int half = visibleItems / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = currentItem + k;
            if (index < 0 || index >= count) {
                continue;
            }
            float rowCenter = centerY + k * itemHeight + scrollOffset;
            Paint paint = k == 0 ? currentPaint : itemPaint;
            if (k != 0) {
                // Rows fade out toward the edges of the wheel.
                float fade = 1f - Math.abs(rowCenter - centerY) / halfHeight;
                paint.setAlpha((int) (255 * Math.max(0f, Math.min(1f, fade))));
            }
            CharSequence text = viewAdapter.getItemText(index);
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, 0, text.length(), centerX, baseline, paint);
        }
    }
}
