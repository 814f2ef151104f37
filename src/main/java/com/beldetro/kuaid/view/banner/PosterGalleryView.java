/*
 * Extends Gallery with timed auto-advance and one-step flings. A runnable that reposts itself
 * moves one item to the right every five seconds, wrapping to the first item at the end. Each
 * fling restarts that timer.
 */
package com.beldetro.kuaid.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PosterGalleryView extends Gallery {
    private final static int AUTO_PLAY_TIME = 5000;

    public PosterGalleryView(Context context) {
        super(context);
    }

    public PosterGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startAutoScroll() {
        // Removing any pending run first keeps repeated calls from stacking several timers.
        removeCallbacks(mRunnable);
        postDelayed(mRunnable, AUTO_PLAY_TIME);
    }

    public void stopAutoScroll() {
        removeCallbacks(mRunnable);
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // A finger moving right means the previous item should come in, hence DPAD_LEFT below.
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        int keyCode;
        if (isScrollingLeft(e1, e2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        startAutoScroll();
        // Sending a key press instead of handing the fling to Gallery means any fling, however
        // fast, moves exactly one item.
        onKeyDown(keyCode, null);
        return true;
    }

    private final Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            int position = getSelectedItemPosition();
            // At or past the last item the selection jumps back to 0 without animation.
            if (position >= getCount() - 1) {
                setSelection(0);
            } else {
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
            postDelayed(mRunnable, AUTO_PLAY_TIME);
        }
    };
}
