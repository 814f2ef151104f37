/*
 * A variant of the batch order screen in which the packages are a list of scanned numbers held by
 * BatchOrderAdapter. Overriding the count, list and add hooks makes the parent's submit and
 * getViewData use the adapter instead of a typed count. refreshPackages runs after every add and
 * on each adapter change signal, keeping the count label, the empty hint and the list height in
 * step.
 */
package com.beldetro.kuaid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.OrderPackageInfo;
import com.beldetro.kuaid.ui.adapter.BatchOrderAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 批量寄件（包裹清单）：逐个录入包裹单号，列表中可删除，包裹数量即单号个数；其余同SendBatchOrderActivity
 */
public class SenderBatchOrderActivity extends SendBatchOrderActivity {

	ListView orderlist;
	/**
	 * 本页的包裹数量只显示，不可编辑（遮住父类的EditText）
	 */
	TextView goodCount;
	TextView goodsWeight;
	TextView nodate;
	ScrollView scrollview;
	LinearLayout sendlawlly;
	LinearLayout sendlaw2lly;
	LinearLayout hintLayout;

	/**
	 * The only store of packages on this screen; it is created right after super.onCreate, before
	 * any scan result can arrive.
	 */
	private BatchOrderAdapter mBatchOrderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBatchOrderAdapter = new BatchOrderAdapter(this);
		orderlist.setAdapter(mBatchOrderAdapter);
		mBatchOrderAdapter.setOnHighChangeLister(new BatchOrderAdapter.OnHighChangeLister() {
			@Override
			public void highChange() {
				refreshPackages();
			}
		});
		// The first refresh shows the empty hint and a zero-height list.
		refreshPackages();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_senderbatchorder;
	}

	@Override
	protected int getPackageCount() {
		// The count here cannot be typed, so it always equals the number of listed packages.
		return mBatchOrderAdapter.getCount();
	}

	@Override
	protected List<OrderPackageInfo> getPackageList() {
		return mBatchOrderAdapter.getmOrderList();
	}

	@Override
	protected void addPackage(OrderPackageInfo packageInfo) {
		// Hands the single scanned package to the adapter, then refreshes the count and height.
		mBatchOrderAdapter.setDate(false, Collections.singletonList(packageInfo));
		refreshPackages();
	}

	/**
	 * 单号增删后刷新数量；列表在ScrollView中，按各行高度设置列表高度
	 */
	private void refreshPackages() {
		// Builds and measures every row with an unspecified size, then sums each row's height plus
		// one divider. Three rows of 60 px with a 1 px divider give 183 px, so the whole list
		// shows inside the ScrollView.
		int count = mBatchOrderAdapter.getCount();
		goodCount.setText(count + "");
		nodate.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
		int height = 0;
		for (int i = 0; i < count; i++) {
			View item = mBatchOrderAdapter.getView(i, null, orderlist);
			item.measure(0, 0);
			height += item.getMeasuredHeight() + orderlist.getDividerHeight();
		}
		ViewGroup.LayoutParams params = orderlist.getLayoutParams();
		params.height = height;
		orderlist.setLayoutParams(params);
	}
}
