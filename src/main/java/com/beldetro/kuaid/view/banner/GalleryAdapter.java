/*
 * Feeds poster images and captions to the banner gallery. Both maps are read by key from 0 up to
 * their own size, and positions wrap with a modulo, so the huge reported count gives endless
 * scrolling. Images load through Picasso, with the banner drawable as both placeholder and error
 * image.
 */
package com.beldetro.kuaid.view.banner;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.squareup.picasso.Picasso;

public class GalleryAdapter extends BaseAdapter {
    private Context mContext;
    private SparseArray<String> urlMap;
    private SparseArray<String> nameMap;

    public GalleryAdapter(Context context) {
        urlMap = new SparseArray<String>();
        nameMap = new SparseArray<String>();
        mContext = context;
    }

    public void setURLAndNameMap(SparseArray<String> urlMap, SparseArray<String> nameMap) {
        // Keeps the caller's maps as given and redraws. Keys must run from 0 to size minus 1,
        // since lookups use position % size as the key.
        this.nameMap = nameMap;
        this.urlMap = urlMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty map still reports one item so the gallery has a view to show. Otherwise
        // Integer.MAX_VALUE makes the list effectively endless.
        return urlMap.size() == 0 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Positions wrap around the real size like getView; an empty set returns null.
        if (urlMap.size() != 0) {
            return urlMap.get(position % urlMap.size());
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Rows are inflated only when the gallery offers no view to reuse, and the holder
            // keeps their child views so later calls skip the lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ads_banner_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.ads_banner_image);
            holder.name = (TextView) convertView.findViewById(R.id.ads_banner_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (urlMap.size() != 0) {
            int index = position % urlMap.size();
            if (!TextUtils.isEmpty(urlMap.get(index))) {
                Picasso.with(mContext).load(urlMap.get(index)).placeholder(R.drawable.banner).error(R.drawable.banner).into(holder.image);
            } else {
                // Cancelling matters for a reused view, because a load still pending from its
                // earlier position could otherwise land after the default drawable is set.
                Picasso.with(mContext).cancelRequest(holder.image);
                holder.image.setImageResource(R.drawable.banner);
            }
        }
        if (nameMap.size() != 0) {
            // Names wrap by their own map's size, which may differ from the URL map's size.
            int index = position % nameMap.size();
            holder.name.setText(nameMap.get(index));
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView image;
        private TextView name;
    }
}
