/*
 * Builds its layout in code (a title, a list filling the remaining height and a cancel row) and
 * pins its window to the bottom at full width. The dialog and its CompanyAdapter share one list,
 * which setExpressCompanyInfos refills in place before notifying the adapter, so that list must
 * stay the same object.
 */
package com.beldetro.kuaid.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.ExpressCompanyInfo;
import com.beldetro.kuaid.ui.adapter.CompanyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing the express companies it is given. Tapping one reports its name and id to
 * the listener and closes the sheet; "取消" closes it without a report.
 */
public class CompanySelectDialog extends Dialog {

	/**
	 * Handed to the adapter once at construction and never replaced, only cleared and refilled, so
	 * the adapter and the click handler always see the same items.
	 */
	private List<ExpressCompanyInfo> expressCompanyInfos = new ArrayList<ExpressCompanyInfo>();
	private CompanyAdapter adapter;
	private CompanySelectDialogListener listener;

	public CompanySelectDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(context);
		title.setText("选择快递公司");
		title.setTextSize(16);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		// The title and cancel rows are 50 dp high, which is 150 px at density 3.
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * density)));

		ListView listView = new ListView(context);
		adapter = new CompanyAdapter(context, expressCompanyInfos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExpressCompanyInfo info = expressCompanyInfos.get(position);
				// The sheet is dismissed before the listener is called; without a listener, a tap
				// only closes it.
				dismiss();
				if (listener != null) {
					listener.companySelected(info.getName(), info.getId());
				}
			}
		});
		// Height 0 with weight 1 gives the list whatever height the two 50 dp rows leave.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setTextSize(16);
		cancel.setTextColor(Color.GRAY);
		cancel.setGravity(Gravity.CENTER);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * density)));
		setContentView(root);

		Window win = getWindow();
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Full width, content height and bottom gravity together make the dialog sit as a sheet
		// along the bottom edge.
		win.setAttributes(lp);
	}

	public void setExpressCompanyInfos(List<ExpressCompanyInfo> infos) {
		expressCompanyInfos.clear();
		// Copies the given items, so later changes to the caller's list do not reach the dialog; a
		// null list throws NullPointerException.
		expressCompanyInfos.addAll(infos);
		adapter.notifyDataSetChanged();
	}

	public void setCompanySelectDialogListener(CompanySelectDialogListener listener) {
		this.listener = listener;
	}

	public interface CompanySelectDialogListener {
		void companySelected(String companyName, int companyId);
	}
}
