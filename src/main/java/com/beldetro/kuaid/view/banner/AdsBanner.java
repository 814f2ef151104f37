/*
 * Shows an endlessly scrolling poster gallery with a row of indicator dots beneath it. The gallery
 * adapter reports a huge count, so every gallery position is reduced modulo size before it picks a
 * dot or reaches the callback. setPosterSize is the call that brings the banner to life: it
 * rebuilds the dots, sizes their grid, reveals them, starts auto-scroll and jumps to a far
 * position. Images and names arrive separately through updateImageURL.
 */
package com.beldetro.kuaid.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.beldetro.kuaid.R;

public class AdsBanner extends FrameLayout {
    private static final int POINT_WIDTH_FOR_PHONE = 10;
    private static final int POINT_SPACING_FOR_PHONE = 0;
    private static final int POINT_WIDTH_FOR_TABLET = 7;
    private static final int POINT_SPACING_FOR_TABLET = 12;
    /**
     * Number of real posters. While it is 0 the click and select handlers do nothing, which also
     * keeps the modulo from dividing by zero.
     */
    private int size = 0;
    private Context mContext;
    private PosterGalleryView mGalleryView;
    private GridView mPointGridView;
    private PointAdapter mPointAdapter;
    private GalleryAdapter mGalleryAdapter;
    private LinearLayout mPointLayout;
    private CallBack callBack;
    private int pointWidth;
    private int pointSpacing;

    public AdsBanner(Context context) {
        this(context, null);
    }

    public AdsBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdsBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.ads_banner, this, true);
        initGalleryView();
        mPointLayout = (LinearLayout) findViewById(R.id.point_layout);
        mPointLayout.setVisibility(View.GONE);
        mPointGridView = (GridView) findViewById(R.id.point_gridview);
        mPointGridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes move events so a drag cannot scroll the dot grid; taps and other
                // actions pass through.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        initPointWidthAndSpace();
        // The point adapter is created here with size 0. setPosterSize later uses the
        // mPointAdapter field directly and relies on this call having run first.
        mPointGridView.setAdapter(getPointAdapter());
        mPointGridView.setColumnWidth(pointWidth);
        mPointGridView.setHorizontalSpacing(pointSpacing);
        mPointGridView.setStretchMode(GridView.NO_STRETCH);
    }

    private void initPointWidthAndSpace() {
        pointWidth = POINT_WIDTH_FOR_PHONE;
        pointSpacing = POINT_SPACING_FOR_PHONE;
        // Converts dp to pixels. With a density of 2.0 the width becomes 20 px, while the 0 dp
        // spacing becomes 1 px because dip2px never returns 0.
        pointWidth = dip2px(mContext, pointWidth);
        pointSpacing = dip2px(mContext, pointSpacing);
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        int value = Math.round(dpValue * scale);
        // A result that rounds to 0 is raised to 1, so a tiny nonzero size still takes at least
        // one pixel.
        if (value == 0) {
            value = 1;
        }
        return value;
    }

    private void initGalleryView() {
        mGalleryView = (PosterGalleryView) findViewById(R.id.poster_gallery);
        mGalleryView.setFocusable(true);
        mGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (callBack != null && size != 0) {
                    // Gallery positions run far past the poster count, so the modulo maps them
                    // back; with 4 posters, position 401 reports poster 1.
                    callBack.onItemClick(position % size);
                }
            }
        });
        mGalleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (size != 0) {
                    getPointAdapter().setFocus(position % size);
                    if (callBack != null) {
                        callBack.onItemSelected(position % size);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mGalleryView.setAdapter(getGalleryAdapter());
    }

    public void startAutoScroll() {
        // Auto-scroll runs only with two or more posters; otherwise any pending advance is
        // cancelled.
        if (size > 1) {
            mGalleryView.startAutoScroll();
        } else {
            mGalleryView.stopAutoScroll();
        }
    }

    public void stopAutoScroll() {
        mGalleryView.stopAutoScroll();
    }

    public void setPosterSize(int size, CallBack callBack) {
        // Passing the same size again only replaces the callback and leaves the dots and position
        // as they are.
        if (this.size != size) {
            this.size = size;
            mPointAdapter.setNum(size);
            ViewGroup.LayoutParams layoutParams = mPointGridView
                    .getLayoutParams();
            // The grid is just wide enough for size columns with gaps only between them. For
            // example, 3 dots of 20 px with 1 px spacing give 3 * 21 - 1 = 62 px.
            layoutParams.width = size * (pointSpacing + pointWidth)
                    - pointSpacing;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            mPointGridView.setLayoutParams(layoutParams);
            mPointGridView.setNumColumns(size);
            mPointLayout.setVisibility(VISIBLE);
            startAutoScroll();
            // Starting at size * 100 keeps position % size at 0, so the first poster and first dot
            // line up while leaving room to swipe backwards.
            mGalleryView.setSelection(size * 100);// 使初始位置向后偏移，向左滑动
            getPointAdapter().setFocus(0);
        }
        this.callBack = callBack;
    }

    public void updateImageURL(SparseArray<String> urlMap, SparseArray<String> nameMap) {
        // Uses the field directly; initGalleryView already filled it through getGalleryAdapter
        // during construction.
        mGalleryAdapter.setURLAndNameMap(urlMap, nameMap);
    }

    private PointAdapter getPointAdapter() {
        if (mPointAdapter == null) {
            mPointAdapter = new PointAdapter(mContext, size);
        }
        return mPointAdapter;
    }

    private GalleryAdapter getGalleryAdapter() {
        if (mGalleryAdapter == null) {
            mGalleryAdapter = new GalleryAdapter(mContext);
        }
        return mGalleryAdapter;
    }

    public interface CallBack {
        public void onItemClick(int position);

        public void onItemSelected(int position);
    }
}
