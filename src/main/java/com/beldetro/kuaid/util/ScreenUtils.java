/*
 * Sizes views as fractions of the full screen height in pixels and writes the result straight into
 * each view's existing layout params. The view must already have params of the type each method
 * casts to.
 */
package com.beldetro.kuaid.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 按屏幕高度的比例设置控件尺寸。界面按 667 高的设计稿出图, 比例 = 设计稿尺寸 / 667。
 */
public class ScreenUtils {

	/** 标题栏高度: 设计稿 48 / 667 */
	private static final float TITLE_BAR_HEIGHT = 48f / 667f;

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void setViewHeight(Context context, View view, float scale) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Scale 0.25 on a 1920 px high screen gives 480 px; the cast drops any fraction of a
		// pixel.
		params.height = (int) (getScreenHeight(context) * scale);
		view.setLayoutParams(params);
	}

	/** 下边距 */
	public static void setViewBottom(Context context, View view, float scale) {
		// The cast throws ClassCastException if the view's parent did not give it margin params.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.bottomMargin = (int) (getScreenHeight(context) * scale);
		view.setLayoutParams(params);
	}

	public static void setListViewDividerHeight(Context context, ListView listView, float scale) {
		listView.setDividerHeight((int) (getScreenHeight(context) * scale));
	}

	public static void setTitleBarHeight(Context context, View view) {
		setViewHeight(context, view, TITLE_BAR_HEIGHT);
	}

	/** 在横向 LinearLayout 里平分宽度 */
	public static void setViewWeight(Context context, View view) {
		// Width 0 with weight 1 lets the parent split the free width equally among siblings set
		// the same way.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.width = 0;
		params.weight = 1;
		view.setLayoutParams(params);
	}
}
