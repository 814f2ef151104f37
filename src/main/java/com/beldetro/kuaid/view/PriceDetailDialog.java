/*
 * Shows a full-screen breakdown of an order's price and, from a link row, opens a web page with
 * the price rules for the selected city. The layout and view lookups happen in the constructor, so
 * setPrice can fill the text views before the dialog is shown; onCreate only sizes the window and
 * wires the click handlers. The rule page's parameters come from the saved city selection, matched
 * against the cached area price list, with fixed defaults when nothing matches.
 */
package com.beldetro.kuaid.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.AreaPrice;
import com.beldetro.kuaid.ui.activity.WebRuleActivity;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.StringUtils;

import java.util.List;

public class PriceDetailDialog extends Dialog implements View.OnClickListener {

	private TextView distancePricetv, addPricetv, profittv, lastPricetv, instancefeetv, coupontv,premiumtv;

	public PriceDetailDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
		// setContentView runs here rather than in onCreate so the text views exist right after
		// construction.
		init();
	}

	public void init() {
		this.setContentView(R.layout.pricedetail_dialog);
		distancePricetv = (TextView) findViewById(R.id.distancePricetv);
		addPricetv = (TextView) findViewById(R.id.addPricetv);
		premiumtv =(TextView) findViewById(R.id.premiumtv);
		profittv = (TextView) findViewById(R.id.profittv);
		profittv.setVisibility(View.GONE);
		lastPricetv = (TextView) findViewById(R.id.lastPrice);
		instancefeetv = (TextView) findViewById(R.id.instancefee);
		coupontv = (TextView) findViewById(R.id.coupontv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.pricedetailtv).setOnClickListener(this);
		findViewById(R.id.pricedetailimg).setOnClickListener(this);

	}

	/**
	 * Fees get a "+" prefix, the coupon amount a "-" and the final price none; the strings are
	 * shown as given, with no formatting.
	 */
	public void setPrice(String distance, String add, String profit, String instancefee, String last, String premiumP, String offerP) {
		distancePricetv.setText("+" + distance);
		addPricetv.setText("+" + add);
		premiumtv.setText("+"+premiumP);
		lastPricetv.setText(last);
		instancefeetv.setText("+" + instancefee);
		coupontv.setText("-" + offerP);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.pricedetailtv:
		case R.id.pricedetailimg:
			startWebRuleActivity();
			break;
		}

	}

	private void startWebRuleActivity() {
		// Fall back to fixed defaults when no city selection was stored.
		String adcode = SharedPreferencesUtils.getParam(getContext(), "beldatec_clientselectadcode", "320100").toString();
		String city = SharedPreferencesUtils.getParam(getContext(), "beldatec_clientselectcity", "南京市").toString();
		// Default rule values, used when the cached list is empty or no entry matches the selected
		// city.
		String startingPrice = "15";
		String weightPrice = "1.8";
		String distancePrice = "1.8";
		String startDistance = "5";
		List<AreaPrice> areaPriceList = UserConfigure.instance().getAreaPriceList(getContext());
		if (null == areaPriceList || areaPriceList.size() == 0) {
			// 取默认值
		} else {
			for (int i = 0; i < areaPriceList.size(); i++) {
				// Both adcodes are reduced to a city code with
				// StringUtils.getCityAdcodeByDistrict, so a district code matches its city's
				// entry. The loop doesn't stop at a match, so when several entries match, the last
				// one's values win.
				if (StringUtils.getCityAdcodeByDistrict(adcode).equals(StringUtils.getCityAdcodeByDistrict(areaPriceList.get(i).getAdcode()))) {
					// 得到自己的地址代号AD
					AreaPrice mAreaPrice = areaPriceList.get(i);
					startingPrice = mAreaPrice.getStartPrice() + "";
					weightPrice = mAreaPrice.getWeightPrice() + "";
					distancePrice = mAreaPrice.getDistancePrice() + "";
					startDistance = mAreaPrice.getStartDistance() + "";
				}
			}
		}

		String priceUrl = "http://www.pricing-service.example/KY/PriceServlet?city=" + city + "&startingPrice=" + startingPrice + "&weightPrice=" + weightPrice + "&distancePrice=" + distancePrice + "&startDistance="
				+ startDistance;

		Intent intent = new Intent(getContext(), WebRuleActivity.class);
		intent.putExtra(WebRuleActivity.REWORD_URL, priceUrl);
		intent.putExtra(WebRuleActivity.TITLE, "收费明细");
		getContext().startActivity(intent);

	}

}
