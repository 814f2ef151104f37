/*
 * Lists express companies for batch ordering and opens the batch order screen for the tapped one.
 * onCreate asks the server for the company list with argument 1, then binds a CompanyAdapter to
 * companyList. The response later replaces that list's contents in place, drops entries whose id
 * is 0 and refreshes the adapter. A tap, unless rejected as a fast double click, starts
 * SendBatchOrderActivity with the chosen company as the "company" extra.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.ExpressCompanyInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.adapter.CompanyAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.DealSecondClickUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能介绍：选择快递公司 <br/>
 */
public class SelectBatchCompanyActivity extends BaseActivity
{
    /**
     * The adapter holds this same list object, so the list must be cleared and refilled rather
     * than reassigned for the view to see new data.
     */
    private List<ExpressCompanyInfo> companyList = new ArrayList<ExpressCompanyInfo>();
    
    private CompanyAdapter mCompanyAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_select_company);
        // Starting the request before the adapter exists works because Volley delivers responses
        // on the main thread. That thread is busy until onCreate returns, so mCompanyAdapter is
        // set by the time the callback runs.
        initData();
        initListView();
    }
    
    private void initListView()
    {
        
        ListView companyListView = (ListView)findViewById(R.id.order_company);
        mCompanyAdapter = new CompanyAdapter(this, companyList);
        companyListView.setAdapter(mCompanyAdapter);
        findViewById(R.id.webrule_back).setOnClickListener(l);
        companyListView.setOnItemClickListener(listener);
        
    }
    
    private void initData()
    {
        VolleyUtil.getInstance(this).getExpressCompanyList(1, new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response)
            {
                AppLog.e("compayBatchlist:" + response.toString());
                try
                {
                    if (response.getString("code").equals("10000"))
                    {
                        
                        Gson gson = new Gson();
                        
                        JSONArray array = response.getJSONArray("data");
                        
                        List<ExpressCompanyInfo> retList =
                            gson.fromJson(array.toString(), new TypeToken<List<ExpressCompanyInfo>>() {
                            }.getType());
                        
                        companyList.clear();
                        companyList.addAll(retList);
                        // Walking backwards keeps the indices of unvisited entries stable when one
                        // is removed. For example, ids [0, 5, 0] are checked at 2, 1, 0 and leave
                        // [5].
                        for (int i = companyList.size() - 1; i >= 0; i--)
                        {
                            if (companyList.get(i).getId() == 0)
                            {
                                companyList.remove(i);
                            }
                        }
                        mCompanyAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(SelectBatchCompanyActivity.this,
                            UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")),
                            Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    // Parsing errors are only printed; the list stays as it was and the user sees
                    // no message.
                    e.printStackTrace();
                }
                
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error)
            {
                AppLog.e(error.toString());
                
                Toast.makeText(SelectBatchCompanyActivity.this, "网络异常，请重试...", Toast.LENGTH_LONG).show();
            }
        });
    }
    
    View.OnClickListener l = new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.webrule_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    
    android.widget.AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Repeated taps in quick succession are ignored, so the order screen is not opened
            // twice.
            if (DealSecondClickUtil.isFastDoubleClick())
            {
                return;
            }
            
            ExpressCompanyInfo company = companyList.get(position);
            Intent intent = new Intent(SelectBatchCompanyActivity.this, SendBatchOrderActivity.class);
            intent.putExtra("company", company);
            startActivity(intent);
            
        }
    };
    
}
