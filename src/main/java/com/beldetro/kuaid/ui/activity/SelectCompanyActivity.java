/*
 * Lets the user pick an express company and hands it back to the calling screen. onCreate requests
 * the company list with argument 0 and binds a CompanyAdapter to companyList. The response
 * replaces the list in place, drops entries with id 0 and refreshes the adapter. Tapping a company
 * whose id is not 1 returns it as the "company" extra with result code 1 and closes the screen; id
 * 1 only shows a toast.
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
import com.beldetro.kuaid.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能介绍：选择快递公司 <br/>
 */
public class SelectCompanyActivity extends BaseActivity
{
    /**
     * The adapter holds this same list object, so the response refills it in place instead of
     * replacing it.
     */
    private List<ExpressCompanyInfo> companyList = new ArrayList<ExpressCompanyInfo>();
    
    private CompanyAdapter mCompanyAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_select_company);
        // The request is sent before initListView creates the adapter. Volley posts the response
        // to the main thread, which cannot run it until onCreate returns, so mCompanyAdapter
        // exists when the callback uses it.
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
        // Argument 0 is the one difference from SelectBatchCompanyActivity's request, which passes
        // 1.
        VolleyUtil.getInstance(this).getExpressCompanyList(0, new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response)
            {
                AppLog.e("compaylist:" + response.toString());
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
                        // Removing from the end backwards keeps later removals from skipping
                        // entries. For example, ids [0, 0, 3] become [3] after checking indices 2,
                        // 1 and 0.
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
                        Toast.makeText(SelectCompanyActivity.this,
                            UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")),
                            Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    // A bad or missing field is only printed. The list keeps its previous contents
                    // and no toast is shown, unlike a non-"10000" code or a network error.
                    e.printStackTrace();
                }
                
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error)
            {
                AppLog.e(error.toString());
                
                Toast.makeText(SelectCompanyActivity.this, "网络异常，请重试...", Toast.LENGTH_LONG).show();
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
            ExpressCompanyInfo company = companyList.get(position);
            // Id 1 is refused with a toast and the screen stays open; any other company is
            // returned.
            if (company.getId() != 1)
            {
                Intent intent = new Intent();
                intent.putExtra("company", company);
                // The result code is the literal 1, not RESULT_OK (-1), so the caller has to check
                // for 1 to read the extra.
                setResult(1, intent);
                finish();
            }
            else
            {
                ToastUtil.showToast(SelectCompanyActivity.this, "您所在的城市暂未开通示例快运业务");
            }
            
        }
    };
    
}
