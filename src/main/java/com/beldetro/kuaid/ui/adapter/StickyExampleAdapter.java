/*
 * Binds monthly bill rows from the caller's StickyModel list, which must be in year order for the
 * grouping to hold. A row opens a year when it is the first row or its year differs from the row
 * above. The tag and content description set on each itemView are what a floating header reads.
 * Clicks are passed, with the row's model, to an optional listener.
 */
package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.StickyModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Monthly bill rows grouped by year. The first row of each year shows the year header. Each row
 * carries, for the screen's floating header, the year text as content description and a tag:
 * FIRST_STICKY_VIEW for the first row, HAS_STICKY_VIEW for a later row that opens a year,
 * NONE_STICKY_VIEW otherwise.
 */
public class StickyExampleAdapter extends RecyclerView.Adapter<StickyExampleAdapter.ViewHolder> {

	/**
	 * Tag values for itemView; they mean something only to the code that reads those tags.
	 */
	public static final int FIRST_STICKY_VIEW = 1;
	public static final int HAS_STICKY_VIEW = 2;
	public static final int NONE_STICKY_VIEW = 3;

	private Context context;
	private List<StickyModel> list;
	private OnItemClickListener mItemClickListener;
	/**
	 * Formats amounts with at least one integer digit and exactly two decimals, so 5 shows as 5.00
	 * and 1234.5 as 1234.50.
	 */
	private DecimalFormat fnum = new DecimalFormat("##0.00");

	public StickyExampleAdapter(Context context, List<StickyModel> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * While this is null, row clicks are ignored.
	 */
	public void setmItemClickListener(OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.stickyexample_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final StickyModel model = list.get(position);
		// The year with 年 appended serves as both the header text and the content description.
		String year = model.getYearSticky() + "年";
		// For years A, A, B the tags are FIRST_STICKY_VIEW, NONE_STICKY_VIEW and HAS_STICKY_VIEW,
		// and rows 0 and 2 show the header. The comparison uses equals, so a null year throws
		// here.
		if (position == 0) {
			holder.tvStickyHeader.setVisibility(View.VISIBLE);
			holder.itemView.setTag(FIRST_STICKY_VIEW);
		} else if (!model.getYearSticky().equals(list.get(position - 1).getYearSticky())) {
			holder.tvStickyHeader.setVisibility(View.VISIBLE);
			holder.itemView.setTag(HAS_STICKY_VIEW);
		} else {
			holder.tvStickyHeader.setVisibility(View.GONE);
			holder.itemView.setTag(NONE_STICKY_VIEW);
		}
		// The text and description are set even when the header is hidden, so every row carries
		// its year.
		holder.tvStickyHeader.setText(year);
		holder.itemView.setContentDescription(year);
		holder.monthtv.setText(model.getMonth() + "月");
		holder.amounttv.setText("¥" + fnum.format(model.getAmount()));
		holder.timetv.setText(model.getTime());
		// Each bind creates a listener that captures this row's model. mItemClickListener is read
		// at click time, so a listener set later still applies.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(model);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Finds the row's views once, when the holder is created.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvStickyHeader;
		TextView monthtv;
		TextView amounttv;
		TextView timetv;

		public ViewHolder(View itemView) {
			super(itemView);
			tvStickyHeader = (TextView) itemView.findViewById(R.id.tv_sticky_header);
			monthtv = (TextView) itemView.findViewById(R.id.monthtv);
			amounttv = (TextView) itemView.findViewById(R.id.amounttv);
			timetv = (TextView) itemView.findViewById(R.id.timetv);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(StickyModel model);
	}
}
