/*
 * Collects a partnership application from a form and submits it to the server. The view's click
 * listener routes the join button to the submit path and the clause link to a local terms page.
 * The submit path reads the form into a PartnershipInfo with getViewData and checks it in
 * addPartner. If the checks pass, it shows a shared progress dialog and sends the request through
 * VolleyUtil. Both network callbacks close that dialog, and they touch the host activity only
 * while the fragment is still attached.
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

public class PartnerFragment extends Fragment {
    /**
     * Holds the sex field, so the listener can be attached to it when the view is built.
     */
    private TextView sextv;
    /**
     * One listener serves every clickable view in the layout, and onClick tells them apart by view
     * id.
     */
    View.OnClickListener l = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any id without its own case, including the sex field's, falls through to the default
            // and does nothing.
            switch (v.getId()) {
                case R.id.join_partner:
                    addPartner(getViewData());
                    break;
                case R.id.join_clause:
                    startWebRuleActivity();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means any layout params set on the XML root are not
        // applied.
        View view = inflater.inflate(R.layout.partner_fragment, null);
        TextView textView = (TextView) view.findViewById(R.id.join_clause);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.findViewById(R.id.join_clause).setOnClickListener(l);
        view.findViewById(R.id.join_partner).setOnClickListener(l);
        sextv = (TextView) view.findViewById(R.id.partner_sex);
        sextv.setOnClickListener(l);
        return view;
    }

    /**
     * Reads the form through getView(), so it must only run while the view exists, as it does from
     * a click. Join type 2 is fixed for every application sent from this screen.
     */
    private PartnershipInfo getViewData() {
        PartnershipInfo mPartner = new PartnershipInfo();
        mPartner.setJoinType(2);
        mPartner.setName(((EditText) (getView()).findViewById(R.id.partner_name)).getText().toString());
        mPartner.setTel(((EditText) (getView()).findViewById(R.id.partner_phone)).getText().toString());
        mPartner.setComment(((EditText) (getView()).findViewById(R.id.partner_comment)).getText().toString());
        // The address is read through TextView, which also covers an EditText, because only
        // getText() is needed.
        mPartner.setArea(((TextView) (getView()).findViewById(R.id.partner_address)).getText().toString());
        return mPartner;
    }

    /**
     * Opens a bundled HTML asset through WebRuleActivity, passing the page location and the screen
     * title as extras.
     */
    private void startWebRuleActivity() {
        Intent intent = new Intent(getActivity(), WebRuleActivity.class);
        intent.putExtra(WebRuleActivity.REWORD_URL, "file:///android_asset/join_partner_clause.html");
        intent.putExtra(WebRuleActivity.TITLE, "合伙人条件");
        startActivity(intent);
    }

    /**
     * The checks run in order: the emptiness test first, then the phone format. A request goes out
     * only when both pass, so an empty phone gets the empty-field message and never the format
     * one.
     */
    private void addPartner(PartnershipInfo mPartner) {
        if (mPartner.isEmpty()) {
            Toast.makeText(getActivity(), "抱歉，姓名.电话.地区不能为空！", Toast.LENGTH_LONG).show();
        } else if (!Validator.isMobile(mPartner.getTel())) {
            Toast.makeText(getActivity(), "抱歉，电话号码输入有误！", Toast.LENGTH_LONG).show();
        } else {
            // The dialog is shown before the request starts, and each callback below dismisses it.
            ProgressDialogUtil.getInstance().showProgressDialog(getActivity());
            VolleyUtil.getInstance(getActivity()).submitPartnershipInfo(mPartner, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // The dialog is dismissed before the attachment check, so it closes even when
                    // no toast can be shown.
                    ProgressDialogUtil.getInstance().dismissDialog();
                    try {
                        // A response without "code", or one after the user left, is dropped silently: no toast and no finish.
                        // Only "10000" counts as success and closes the host activity.
                        if (getActivity() != null && jsonObject.has("code")) {
                            if (jsonObject.getString("code").equals("10000")) {
                                ToastUtil.showToast(getActivity(), "申请合伙人成功");
                                getActivity().finish();
                            } else
                                Toast.makeText(getActivity(),
                                        UserConfigure.getRequestRsStr(jsonObject.getString("code"), jsonObject.getString("desc")),
                                        Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed. The dialog has already closed, and
                        // the user gets no message.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network failures are logged, and the dialog is closed before the attachment
                    // check for the same reason as on success.
                    AppLog.e(volleyError.toString());
                    ProgressDialogUtil.getInstance().dismissDialog();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
