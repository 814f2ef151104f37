/*
 * Shows a two-page order screen: a ViewPager holds an all-orders fragment and a waiting-get
 * fragment under two header labels and a red underline that follows the page. Label clicks, swipes
 * and page selection all update currentIndex, the label colors and the underline's left margin,
 * while selectindex records which page the filter popup acts on. The popup grid lists status
 * choices for the current page. A tap only stores a pending index, and submit commits it and
 * passes the matching status string to that page's fragment. A registered broadcast makes both
 * fragments auto-refresh.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.ViewManager;
import com.beldetro.kuaid.ui.adapter.OrderPopGrideAdapter;
import com.beldetro.kuaid.ui.adapter.ViewPagerAdapter;
import com.beldetro.kuaid.ui.fragment.AllOrderListFragment;
import com.beldetro.kuaid.ui.fragment.WaitingGetFragment;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的订单主界面
 */
public class MyOrderActivity extends FragmentActivity {

	/**
	 * Prefixed to the index logged in setSelectedFragment.
	 */
	protected static final String TAG = MyOrderActivity.class.getSimpleName();
	private int distance = 0;

	private ViewPagerAdapter mAdapter;
	private LinearLayout red_line_llay;
	private TextView movingtv;
	private TextView historytv;
	private LinearLayout refresh;
	private AllOrderListFragment allOrderListFragment;
	private WaitingGetFragment waitingGetFragment;
	// 筛选数据

	private List<String> staList = new ArrayList<String>();
	/**
	 * Filter labels for the second page; a label's position is turned into a status string by
	 * getFinishstatic, and position 0 gives null.
	 */
	private String[] historyList = new String[] { "全部", "待评价", "已完成", "已取消" };
	/**
	 * Filter labels for the first page; positions are turned into statuses by getReadyStatic, and
	 * position 0 gives null.
	 */
	private String[] moveList = new String[] { "全部", "待抢单", "待取件", "待付款",
			"派送中" };

	/**
	 * Bound to staList, whose contents are replaced with one of the two label arrays each time the
	 * popup is opened.
	 */
	private OrderPopGrideAdapter morderPopGrideAdapter;
	private PopupWindow refreshPop;
	/**
	 * 0 for the first page, 1 for the second; it is set only in onPageSelected, so it starts at 0,
	 * and it decides which labels the popup shows and which fragment submit refreshes.
	 */
	private int selectindex = 0;
	/**
	 * Committed filter positions per page; they are restored as the grid selection when the popup
	 * reopens.
	 */
	private int moveGrideIndex = 0;
	private int historyGrideIndex = 0;

	/**
	 * Pending picks written by grid taps; only the submit button copies them into the committed
	 * indexes.
	 */
	private int moveTemporaryIndex = 0;
	private int historyTemporaryIndex = 0;

	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments;
	/**
	 * Page whose label is red and whose position the underline reflects; handleClickListener,
	 * onPageSelected and onPageScrolled all read it.
	 */
	private int currentIndex;

	/**
	 * Filled by initTabLineWidth; each tab and the underline take half of it.
	 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLog.d("MyOrderActivity onCreate() is start...");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myorder);
		initView();
		initPopupwinow();
		initTabLineWidth();
		initData();
		setListener();
		registerBroadcast();
		ViewManager.INSTANCE.push(this);
	}

	/**
	 * Listens for the order-change action so both lists can refresh; the receiver is unregistered
	 * in onDestroy.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ORDER_CHANGE_LIST);
		MyOrderActivity.this.registerReceiver(autoReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.INSTANCE.popup(this);
		this.unregisterReceiver(autoReceiver);
	}

	private void setListener() {
		movingtv.setOnClickListener(onClickListener);
		refresh.setOnClickListener(onClickListener);
		historytv.setOnClickListener(onClickListener);
		findViewById(R.id.receiving_back).setOnClickListener(onClickListener);

	}

	/**
	 * Does nothing when index is already current; otherwise it blacks out both labels, reds the
	 * chosen one and moves the underline.
	 */
	private void handleClickListener(int index) {
		if (currentIndex != index) {
			resetTextView();
			currentIndex = index;
			switch (index) {

			case 0:
				movingtv.setTextColor(Color.RED);
				break;
			case 1:
				historytv.setTextColor(Color.RED);
				break;

			default:
				break;
			}
			setLine(index);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ViewManager.INSTANCE.getSize() >= 2
				&& (ViewManager.INSTANCE.getActivity(
						ViewManager.INSTANCE.getSize() - 2) instanceof GpsLocalActivity)) {
			ViewManager.INSTANCE.getActivity(
					ViewManager.INSTANCE.getSize() - 2).finish();
		}
	}

	/**
	 * Adds half the screen per index to the margin it reads. Example: screenWidth 1080, margin 0,
	 * index 1 gives 540.
	 */
	private void setLine(int index) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) red_line_llay
				.getLayoutParams();
		distance = lp.leftMargin;
		lp.leftMargin = screenWidth / 2 * index + distance;
		red_line_llay.setLayoutParams(lp);
	}

	/**
	 * The fragments' insertion order fixes page indices 0 and 1 used by every switch here. The
	 * page listener is attached only after the first page has been set.
	 */
	private void initData() {
		fragments = new ArrayList<Fragment>();
		allOrderListFragment = new AllOrderListFragment();
		waitingGetFragment = new WaitingGetFragment();
		fragments.add(allOrderListFragment);
		fragments.add(waitingGetFragment);
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		setSelectedFragment();
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}

	private void resetTextView() {
		historytv.setTextColor(Color.BLACK);
		movingtv.setTextColor(Color.BLACK);
	}

	/**
	 * Places the underline at an absolute margin, currentIndex times half the screen width; the
	 * default 0 gives margin 0 and a red first label.
	 */
	private void setSelectedFragment() {
		currentIndex = getDefaultValue();
		AppLog.e(TAG + "currentIndex:" + currentIndex);
		mViewPager.setCurrentItem(currentIndex);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) red_line_llay
				.getLayoutParams();
		lp.leftMargin = currentIndex * (screenWidth / 2);
		red_line_llay.setLayoutParams(lp);
		if (currentIndex == 0) {
			movingtv.setTextColor(Color.RED);
		} else if (currentIndex == 1) {
			historytv.setTextColor(Color.RED);
		}
	}

	/**
	 * Always 0, so the screen opens on the first page.
	 */
	private int getDefaultValue() {
		return 0;
	}

	// 设置红色横线宽度
	private void initTabLineWidth() {
		// Sizes the underline to half the display width, e.g. 1080 pixels gives 540.
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) red_line_llay
				.getLayoutParams();
		lp.width = screenWidth / 2;
		red_line_llay.setLayoutParams(lp);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager_print);
		red_line_llay = (LinearLayout) findViewById(R.id.red_line_llay);
		movingtv = (TextView) findViewById(R.id.moving_tv);
		refresh = (LinearLayout) findViewById(R.id.refresh);
		historytv = (TextView) findViewById(R.id.history_tv);

	}

	/**
	 * Builds a full-screen, focusable popup whose grid adapter shares staList; the list is filled
	 * just before each show, not here.
	 */
	private void initPopupwinow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.orderpopwindow_bg, null);
		GridView gridView = (GridView) contentView.findViewById(R.id.gv);
		TextView sumbit = (TextView) contentView.findViewById(R.id.sumbit);
		morderPopGrideAdapter = new OrderPopGrideAdapter(this, staList);
		gridView.setAdapter(morderPopGrideAdapter);
		gridView.setOnItemClickListener(PopItemClickListener);
		refreshPop = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		refreshPop.setFocusable(true);
		refreshPop.setOutsideTouchable(true);
		refreshPop.setTouchable(true);
		refreshPop.setAnimationStyle(android.R.style.Animation_Dialog);
		// Back while the grid has focus dismisses the showing popup and consumes the key.
		gridView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& refreshPop != null && refreshPop.isShowing()) {
					refreshPop.dismiss();
					return true;
				}
				return false;

			}
		});
		contentView.findViewById(R.id.order_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refreshPop.dismiss();

					}
				});
		sumbit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Commits the pending pick for the current page and sends its status to that
				// page's fragment; the "all" position sends null.
				if (selectindex == 0) {
					moveGrideIndex = moveTemporaryIndex;
					allOrderListFragment
							.updateRefresh(getReadyStatic(moveGrideIndex));

				} else {
					historyGrideIndex = historyTemporaryIndex;
					waitingGetFragment
							.updateRefresh(getFinishstatic(historyGrideIndex));

				}
				refreshPop.dismiss();
			}
		});

	}

	/**
	 * Maps second-page positions 1, 2 and 3 to SIGN, FINISH and CANCEL; 0 or any other value
	 * returns null.
	 */
	private String getFinishstatic(int historyGrideIndex) {
		String finishStatic = null;
		switch (historyGrideIndex) {
		case 1:
			finishStatic = Constant.OrderStatus.SIGN.getStatus();
			break;
		case 2:
			finishStatic = Constant.OrderStatus.FINISH.getStatus();
			break;
		case 3:
			finishStatic = Constant.OrderStatus.CANCEL.getStatus();
			break;

		default:
			break;
		}
		return finishStatic;

	}

	/**
	 * Maps first-page positions 1 to 4 to PUBLIC, READY, RECEIPT and DELIVERY; 0 or any other
	 * value returns null.
	 */
	private String getReadyStatic(int moveGrideIndex) {
		String readyStatic = null;
		switch (moveGrideIndex) {
		case 1:
			readyStatic = Constant.OrderStatus.PUBLIC.getStatus();
			break;
		case 2:
			readyStatic = Constant.OrderStatus.READY.getStatus();
			break;
		case 3:
			readyStatic = Constant.OrderStatus.RECEIPT.getStatus();
			break;

		case 4:
			readyStatic = Constant.OrderStatus.DELIVERY.getStatus();
			break;
		default:
			break;
		}
		return readyStatic;
	}

	AdapterView.OnItemClickListener PopItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stores the tap as pending for the current page and highlights it; nothing is applied
			// until submit.
			if (selectindex == 0) {
				moveTemporaryIndex = position;

			} else {
				historyTemporaryIndex = position;

			}
			morderPopGrideAdapter.setSeclection(position);
			morderPopGrideAdapter.notifyDataSetChanged();
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.receiving_back:
				finish();
				break;
			// Toggles the popup. Before showing, staList gets the current page's labels and the
			// committed index is restored, so an unsubmitted tap does not stay highlighted. The
			// popup drops below the underline.
			case R.id.refresh:
				if (refreshPop != null && refreshPop.isShowing()) {
					refreshPop.dismiss();
				} else {
					if (selectindex == 0) {

						staList.clear();
						staList.addAll(Arrays.asList(moveList));
						morderPopGrideAdapter.setSeclection(moveGrideIndex);
					} else {

						staList.clear();
						staList.addAll(Arrays.asList(historyList));
						morderPopGrideAdapter.setSeclection(historyGrideIndex);
					}

					morderPopGrideAdapter.notifyDataSetChanged();
					refreshPop.showAsDropDown(red_line_llay);
				}
				break;
			case R.id.moving_tv:
				// Moves the pager to the page first, then recolors and moves the underline if
				// currentIndex differs.
				mViewPager.setCurrentItem(0);
				handleClickListener(0);
				break;
			case R.id.history_tv:
				mViewPager.setCurrentItem(1);
				handleClickListener(1);
				break;

			default:
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			// Interpolates the underline during a swipe. Example: screenWidth 1080, currentIndex
			// 0, position 0, offset 0.5 gives 270; currentIndex 1, position 0, offset 0.25 gives
			// -0.75*540+540 = 135.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) red_line_llay
					.getLayoutParams();
			// 0->1
			if (currentIndex == 0 && position == 0) {
				lp.leftMargin = (int) (positionOffset
						* (screenWidth * 1.0 / 2) + currentIndex
						* (screenWidth / 2));
			}
			// 1->0
			else if (currentIndex == 1 && position == 0) {
				lp.leftMargin = (int) (-(1 - positionOffset)
						* (screenWidth * 1.0 / 2) + currentIndex
						* (screenWidth / 2));
			} // 1->2
			else if (currentIndex == 1 && position == 1) {
				lp.leftMargin = (int) (positionOffset
						* (screenWidth * 1.0 / 2) + currentIndex
						* (screenWidth / 2));
			}
			// 2->1
			else if (currentIndex == 2 && position == 1) {
				lp.leftMargin = (int) (-(1 - positionOffset)
						* (screenWidth * 1.0 / 2) + currentIndex
						* (screenWidth / 2));
			}
			// 2->3
			else if (currentIndex == 2 && position == 2) {
				lp.leftMargin = (int) (positionOffset
						* (screenWidth * 1.0 / 2) + currentIndex
						* (screenWidth / 2));
			}
			// 3->2
			else if (currentIndex == 3 && position == 2) {
				lp.leftMargin = (int) (-(1 - positionOffset)
						* (screenWidth * 1.0 / 2) + currentIndex
						* (screenWidth / 2));
			}
			// 3->4
			else if (currentIndex == 3 && position == 3) {
				lp.leftMargin = (int) (positionOffset
						* (screenWidth * 1.0 / 2) + currentIndex
						* (screenWidth / 2));
			}
			// 4->3
			else if (currentIndex == 4 && position == 3) {
				lp.leftMargin = (int) (-(1 - positionOffset)
						* (screenWidth * 1.0 / 3) + currentIndex
						* (screenWidth / 5));
			}
			red_line_llay.setLayoutParams(lp);
		}

		@Override
		public void onPageSelected(int position) {
			// Records the page for the popup, recolors its label, updates currentIndex and moves
			// the underline.
			resetTextView();
			switch (position) {
			case 0:
				selectindex = 0;
				movingtv.setTextColor(Color.RED);
				break;
			case 1:
				selectindex = 1;
				historytv.setTextColor(Color.RED);
				break;

			default:
				break;
			}
			currentIndex = position;
			setLine(position);
		}
	};

	private static final String ACTION_ORDER_CHANGE_LIST = "com.ikyit.order.changelist";

	BroadcastReceiver autoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any intent carrying the registered action makes both fragments reload.
			String action = intent.getAction();

			if (action.equals(ACTION_ORDER_CHANGE_LIST)) {
				AppLog.d("change_myorederlist");
				allOrderListFragment.autoRefresh();
				waitingGetFragment.autoRefresh();
			}
		}
	};

}
