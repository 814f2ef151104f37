/*
 * Hosts a three-tab join screen: three text tabs sit over a ViewPager of three fragments, and a
 * red line strip one third of the screen wide slides under the selected tab. Tab clicks call
 * setCurrentItem and then handleClickListener, while swipes reach onPageSelected. Both paths reset
 * the tab colours, paint the chosen tab red, store currentIndex and move the line through setLine.
 * currentIndex and screenWidth are the shared state, and onCreate must look up views before it
 * sizes the line and builds the pager.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.ui.adapter.ViewPagerAdapter;
import com.beldetro.kuaid.ui.fragment.CourierFragment;
import com.beldetro.kuaid.ui.fragment.JoinWechatFragment;
import com.beldetro.kuaid.ui.fragment.PartnerFragment;

import java.util.ArrayList;
import java.util.List;

public class JoinActivity extends FragmentActivity {

	private TextView notPrint;
	private TextView printed;
	private TextView joinWechat;
	/**
	 * 底部红线ImageView
	 */
	private ImageView mImageView;
	private LinearLayout red_line_llay;
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	/**
	 * Page order here fixes the tab indices: 0 is CourierFragment, 1 is PartnerFragment and 2 is
	 * JoinWechatFragment, matching selectedIndex in onClickListener.
	 */
	private ArrayList<Fragment> fragments;
	private CourierFragment mCourierFragment;
	private PartnerFragment mPartnerFragment;
	private JoinWechatFragment mJoinWechatFragment;
	/** 当前选中的item **/
	private int currentIndex;
	/** 屏幕宽度 **/
	private int screenWidth;
	
	protected static final String TAG = JoinActivity.class.getSimpleName();

	/** OnClickListener */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps each tab view to its page index. The back view finishes the activity and
			// returns before any page change, and an unknown id falls through to page 0.
			int selectedIndex = 0;
			switch (v.getId()) {
			case R.id.join_partner:
				selectedIndex = 0;
				break;
			case R.id.join_courier:
				selectedIndex = 1;
				break;
			case R.id.join_wechat:
				selectedIndex = 2;
				break;
			case R.id.receiving_back:
				finish();
				return;
			default:
				break;
			}
			Log.e(TAG, "mViewPager.setCurrentItem("+selectedIndex+")");
			mViewPager.setCurrentItem(selectedIndex);
			handleClickListener(selectedIndex);
			
		}
	};
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LayoutParams lp = (LayoutParams) red_line_llay
					.getLayoutParams();
			 if( (currentIndex==0 && position==0) ){
			 }else if(currentIndex==1 && position==0 ){
			 }else if(currentIndex==2 && position==1){
			 } 
			red_line_llay.setLayoutParams(lp);
		}

		@Override
		public void onPageSelected(int position) {
			// Reached on swipes and on tab clicks alike; colours and currentIndex are updated here
			// before setLine moves the line under the page.
			resetTextView();
			switch (position) {
			case 0:
				notPrint.setTextColor(Color.RED);
				break;
			case 1:
				printed.setTextColor(Color.RED);
				break;
			case 2:
				joinWechat.setTextColor(Color.RED);
				break;
			}
			currentIndex = position;
			setLine(position);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since Android rejects window feature requests once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_join);
		// initView runs first because the later steps read red_line_llay, mViewPager and the tab
		// TextViews it looks up.
		initView();
		initTabLineWidth();
		initData();
		setListener();

	}
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager_join);
		notPrint = (TextView) findViewById(R.id.join_partner);
		notPrint.setText("成为快递员");
		printed = (TextView) findViewById(R.id.join_courier);
		printed.setText("成为合伙人");
		joinWechat = (TextView) findViewById(R.id.join_wechat);
		joinWechat.setText("成为微站点");
		mImageView = (ImageView) findViewById(R.id.red_line_horizontal_join);
		red_line_llay = (LinearLayout) findViewById(R.id.red_line_llay);
		TextView tv = (TextView)findViewById(R.id.content_describe);
		tv.setText("我要加入");

	}

	/**
	 * 设置底部红线宽度为屏幕宽度的三分之一
	 */
	private void initTabLineWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		LayoutParams lp = (LayoutParams) red_line_llay
				.getLayoutParams();
		// For example, a 1080 px wide screen gives a 360 px line, one tab's width.
		lp.width = screenWidth / 3;
		red_line_llay.setLayoutParams(lp);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		fragments = new ArrayList<Fragment>();
		mCourierFragment = new CourierFragment();
		mPartnerFragment = new PartnerFragment();
		mJoinWechatFragment = new JoinWechatFragment();
		fragments.add(mCourierFragment);
		fragments.add(mPartnerFragment);
		fragments.add(mJoinWechatFragment);

		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		// Starts on page 0 with its tab red and currentIndex 0, before the page listener is
		// attached.
		setSelectedFragment();
		// 设置ViewPager的页面改变监听
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}

	/**
	 * 设置控件的监听事件
	 */
	private void setListener() {
		notPrint.setOnClickListener(onClickListener);
		printed.setOnClickListener(onClickListener);
		joinWechat.setOnClickListener(onClickListener);
		findViewById(R.id.receiving_back).setOnClickListener(onClickListener);

	}

	

	private void handleClickListener(int which) {
		// When onPageSelected has already set currentIndex to which, only the final setLine runs.
		if (currentIndex != which) {
			resetTextView();
			// Difference between the target and old index, e.g. 2 - 0 = 2 or 0 - 2 = -2; the
			// setLine(which) below overwrites whatever margin this sets.
			int lastIndex = which - currentIndex;
			currentIndex = which;
			if (which == 0) {
				notPrint.setTextColor(Color.RED);
			} else if (which == 1) {
				printed.setTextColor(Color.RED);
			}else if (which == 2) {
				joinWechat.setTextColor(Color.RED);
			}
			setLine(lastIndex);
		}
		setLine(which);
	}

	private void setSelectedFragment() {
		mViewPager.setCurrentItem(0);
		currentIndex = 0;
		notPrint.setTextColor(Color.RED);
	}

	/**
	 * 重置颜色
	 */
	private void resetTextView() {
		notPrint.setTextColor(Color.BLACK);
		printed.setTextColor(Color.BLACK);
		joinWechat.setTextColor(Color.BLACK);
	}

	/**
	 * 设置底部红色横线的位置
	 */
	private void setLine(int id) {
		LayoutParams lp = (LayoutParams) red_line_llay
				.getLayoutParams();
		// Integer division happens first: with screenWidth 1080, id 2 gives 360 * 2 = 720 px, and
		// widths not divisible by 3 drop the remainder.
		lp.leftMargin = screenWidth / 3 * id;
		red_line_llay.setLayoutParams(lp);
	}

	/**
	 * 处理回调结果
	 */
	private void handleResult(Fragment fagment, int requestCode,
			int resultCode, Intent data) {
		// Passes only the low 16 bits of the request code, e.g. 0x10005 becomes 5, then repeats
		// the call for every non-null child fragment, depth first.
		fagment.onActivityResult((requestCode & 0xffff), resultCode, data);
		List<Fragment> mFragList = fagment.getChildFragmentManager()
				.getFragments();
		// A null list ends the recursion for this branch.
		if (mFragList == null) {
			return;
		}
		for (Fragment f : mFragList) {
			if (f != null) {
				handleResult(f, requestCode, resultCode, data);
			}
		}
	}
}
