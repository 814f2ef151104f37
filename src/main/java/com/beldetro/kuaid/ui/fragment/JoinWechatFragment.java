/*
 * Submits a shorter partnership application with join type 3, made of name, phone, comment and
 * area and with no company or photos. A submit tap validates the fields, shows a progress dialog
 * and sends the form. On success it toasts and closes the host activity; otherwise it shows the
 * server's message or a network error. The underlined clause text opens a local HTML page in
 * WebRuleActivity.
 */
package com.beldetro.kuaid.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.PartnershipInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.activity.WebRuleActivity;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.util.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinWechatFragment extends Fragment {
	private TextView sextv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_join_wechat, null);
		((TextView) view.findViewById(R.id.join_clause)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		view.findViewById(R.id.join_clause).setOnClickListener(clickListener);
		view.findViewById(R.id.join_partner).setOnClickListener(clickListener);
		sextv = (TextView) view.findViewById(R.id.partner_sex);
		sextv.setOnClickListener(clickListener);
		return view;
	}

	/**
	 * Only the submit button and the clause link have branches here; clicks from other views fall
	 * through and do nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.join_partner:
				addPartner(getViewData());
				break;
			case R.id.join_clause:
				startWebRuleActivity();
				break;
			}
		}
	};

	/**
	 * Reads the form through getView(), so it must run while the view exists; join type 3 marks
	 * this application kind.
	 */
	private PartnershipInfo getViewData() {
		PartnershipInfo mPartner = new PartnershipInfo();
		mPartner.setJoinType(3);
		mPartner.setName(((EditText) (getView().findViewById(R.id.partner_name))).getText().toString());
		mPartner.setTel(((EditText) (getView().findViewById(R.id.partner_phone))).getText().toString());
		mPartner.setComment(((EditText) (getView().findViewById(R.id.partner_comment))).getText().toString());
		mPartner.setArea(((EditText) (getView().findViewById(R.id.partner_address))).getText().toString());
		return mPartner;
	}

	private void startWebRuleActivity() {
		Intent intent = new Intent(getActivity(), WebRuleActivity.class);
		intent.putExtra(WebRuleActivity.REWORD_URL, "file:///android_asset/join_wechat_clause.html");
		intent.putExtra(WebRuleActivity.TITLE, "微站点条件");
		startActivity(intent);
	}

	/**
	 * Checks required fields via PartnershipInfo.isEmpty, then the mobile format; the first
	 * failure shows a toast and stops before any request.
	 */
	private void addPartner(PartnershipInfo mPartner) {
		if(mPartner.isEmpty()){
			Toast.makeText(getActivity(),
					"抱歉，姓名.电话.地区不能为空！",
					Toast.LENGTH_LONG).show();
			return;
		}
		if(!Validator.isMobile(mPartner.getTel())){
			Toast.makeText(getActivity(),
					"抱歉，电话号码输入有误！",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Both callbacks dismiss this dialog before doing anything else.
		ProgressDialogUtil.getInstance().showProgressDialog(getActivity());
		VolleyUtil.getInstance(getActivity()).submitPartnershipInfo(mPartner, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtil.getInstance().dismissDialog();
				try {
					// A response without "code", or one that arrives after the fragment is
					// detached, only closes the dialog; success is the code string "10000".
					if(getActivity() != null && response.has("code")){
						if(response.getString("code").equals("10000")) {
							ToastUtil.showToast(getActivity(),
									"申请微站点成功");
							getActivity().finish();
						}else{
							Toast.makeText(getActivity(),
									UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")),
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Any Volley failure, such as a timeout or an HTTP error, gets the same generic
			// network message.
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.e(error.toString());
				ProgressDialogUtil.getInstance().dismissDialog();
				if(getActivity() != null)
					Toast.makeText(getActivity(),
							"网络异常，请稍后重试。",
							Toast.LENGTH_LONG).show();
			}
		});
	}
}
