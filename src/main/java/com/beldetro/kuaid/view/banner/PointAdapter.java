/*
 * Supplies the indicator dots for the banner's grid. It inflates one ImageView per poster up front
 * and returns those same views from getView. Because of that, setFocus can swap their bitmaps
 * directly and the grid shows the change. setNum rebuilds the whole set and resets the highlighted
 * dot.
 */
package com.beldetro.kuaid.view.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldetro.kuaid.R;

import java.util.ArrayList;
import java.util.List;

public class PointAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private int num = 0;
    /**
     * Index of the dot currently drawn as selected; setFocus clears it before marking the new one.
     */
    private int lastPosition = 0;
    List<ImageView> pointImages = new ArrayList<ImageView>(0);
    private Bitmap selectBitmap = null;
    private Bitmap unSelectBitmap = null;

    public PointAdapter(Context context, int n) {
        mContext = context;
        this.num = n;
        createImageViews();
    }

    public void setNum(int num) {
        this.num = num;
        this.lastPosition = 0;
        createImageViews();
        this.notifyDataSetChanged();
    }

    private void createImageViews() {
        // Both bitmaps are decoded again on every rebuild.
        selectBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_circle_active);
        unSelectBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_circle_normal);
        pointImages.clear();
        inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < num; i++) {
            ImageView mImagePoint = (ImageView) inflater.inflate(R.layout.ads_banner_point, null);
            pointImages.add(mImagePoint);
        }
    }

    @Override
    public int getCount() {
        return num;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        if (position < pointImages.size()) {
            return pointImages.get(position);
        }
        // Positions past the dot list return the boxed index instead of a view.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because each position owns one fixed view.
        return pointImages.get(position);
    }

    public void setFocus(int current) {
        // Out-of-range indexes are ignored. Clearing before setting means setFocus(2) after dot 0
        // leaves only dot 2 selected, and repeating the same index keeps that dot selected.
        if (current < pointImages.size() && lastPosition < pointImages.size()) {
            pointImages.get(lastPosition).setImageBitmap(unSelectBitmap);
            pointImages.get(current).setImageBitmap(selectBitmap);
            lastPosition = current;
        }
    }
}
