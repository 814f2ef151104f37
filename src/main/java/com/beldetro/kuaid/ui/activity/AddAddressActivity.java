/*
 * Lets the user enter or edit one address of the given type, pick its detailed location on another
 * screen, fill name and phone from contacts, and save it. initView reads the city, type, restrict
 * flag and an optional address being edited from preferences and the intent. Focusing the detail
 * field opens AddressDetailActivity, whose result is kept in addressDetail. Saving validates the
 * fields, then storeAndReset either posts the address through mHander to the add or modify
 * request, or, when no login token is stored, returns it to the caller at once. The
 * pull-to-refresh layout pages the user's saved addresses into list and the adapter, with offset
 * and total tracking progress.
 */
package com.beldetro.kuaid.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.AddressDetail;
import com.beldetro.kuaid.net.entity.UserAddressInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.adapter.AddressAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.DealSecondClickUtil;
import com.beldetro.kuaid.util.PhoneUtil;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.util.Validator;
import com.beldetro.kuaid.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request codes that tell apart the results of the contact picker, the detail-address picker
     * and the permission prompt.
     */
    private static final int CONTACT_REQUEST = 40;
    private static final int DETAIL_REQUEST = 30;
    private static final int MY_PERMISSIONS_REQUEST_CONTACTS = 120;
    private ListView lv;
    /**
     * Every page fetched so far, grown by getAddress and emptied on pull-to-refresh; its size is
     * compared against total to decide whether more pages exist.
     */
    private List<UserAddressInfo> list = new ArrayList<UserAddressInfo>();
    private AddressAdapter myAdapter;
    private EditText nameet;
    private EditText telet;
    private String city;
    private EditText addetailet;
    private AddressDetail addressDetail;
    private UserAddressInfo oldinfo;
    private EditText number;
    private TextView pullmoretv;
    /**
     * Advances by one per page that leaves items unloaded, not by count, and is reset to zero on
     * refresh.
     */
    private int offset = 0;
    private int count = 3;
    /**
     * Total number of saved addresses reported by the last successful list response.
     */
    private int total;
    private String type = "from";
    private String filter = "";
    protected PullToRefreshLayout refreshLayout;

    /**
     * Defaults to true when the intent lacks the extra, and is passed on to both the adapter and
     * the detail picker.
     */
    private boolean restrict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addaddress_activity);
        initView();
    }

    private void initView() {
        // Falls back to a fixed default city when none is stored; editDetailClick needs a non-null
        // city to open the picker.
        city = SharedPreferencesUtils.getParam(this, "beldatec_clientselectcity", "南京市").toString();
        type = getIntent().getStringExtra("type");
        restrict = getIntent().getBooleanExtra("restrict", true);

        lv = (ListView) findViewById(R.id.listview);
        myAdapter = new AddressAdapter(this, type, restrict);
        lv.setAdapter(myAdapter);
        pullmoretv = (TextView) findViewById(R.id.pullmoretv);
        pullmoretv.setVisibility(View.GONE);

        findViewById(R.id.right_ly).setOnClickListener(this);
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.store).setOnClickListener(this);

        nameet = (EditText) findViewById(R.id.name);
        telet = (EditText) findViewById(R.id.tel);
        addetailet = (EditText) findViewById(R.id.addetail);
        number = (EditText) findViewById(R.id.number);
        addetailet.setOnClickListener(this);
        // Present only when editing; its fields prefill the form, and storeAndReset reuses its id,
        // coordinates and area when no new detail was picked.
        oldinfo = (UserAddressInfo) getIntent().getSerializableExtra("UserAddressInfo");
        if (oldinfo != null) {
            nameet.setText(oldinfo.getName());
            telet.setText(oldinfo.getTel());
            addetailet.setText(oldinfo.getAddressDetail());
            number.setText(oldinfo.getAddressAccurate());
        }

        // Clearing the input type stops the soft keyboard from opening for this field, and
        // returning false lets the touch still give focus, which opens the picker.
        addetailet.setOnTouchListener(new View.OnTouchListener() {   //弹输入法的问题
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addetailet.setInputType(InputType.TYPE_NULL);
                return false;
            }
        });

        // The first tap reaches the picker through focus; once focused, later taps arrive through
        // onClick instead.
        addetailet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editDetailClick();
                }
            }
        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_load_view);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        // Only logged-in users have saved addresses, so the list is loaded automatically just for
        // them.
        if (!isTourist()) {
            refreshLayout.autoRefresh();
        }

    }

    /**
     * Opens the picker only while the detail field has focus and a city is known. Making the field
     * unclickable keeps repeated taps from opening it twice; onActivityResult makes it clickable
     * again.
     */
    public void editDetailClick() {
        if (addetailet.hasFocus()) {
            if (city != null) {
                addetailet.setClickable(false);
                Intent inte = new Intent();
                inte.putExtra("city", city);
                inte.putExtra("type", type);
                inte.putExtra("restrict", restrict);
                inte.setClass(this, AddressDetailActivity.class);
                startActivityForResult(inte, DETAIL_REQUEST);
            }
        }
    }

    /**
     * Hides the soft keyboard for whatever window the decor view belongs to, and does nothing
     * before the decor view exists.
     */
    private void closeKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.store:
                // Ignores a second tap that comes too soon after the first, so one press cannot
                // send two save requests.
                if (!DealSecondClickUtil.isFastDoubleClick()) {
                    // The keyboard is hidden only for whichever of the three fields holds focus;
                    // the number field is not checked.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (addetailet.hasFocus()) {
                        imm.hideSoftInputFromWindow(addetailet.getWindowToken(), 0);
                    } else if (nameet.hasFocus()) {
                        imm.hideSoftInputFromWindow(nameet.getWindowToken(), 0);
                    } else if (telet.hasFocus()) {
                        imm.hideSoftInputFromWindow(telet.getWindowToken(), 0);
                    }
                    storeUserAddress();
                }
                break;
            case R.id.right_ly:
                // If either permission is missing, both are requested together, and
                // onRequestPermissionsResult opens the contact list once both are granted.
                if (PhoneUtil.notPermission(Manifest.permission.READ_CONTACTS, this) || PhoneUtil.notPermission(Manifest.permission.READ_PHONE_STATE, this)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_CONTACTS);
                    return;
                }
                startContact();
                break;
            case R.id.addetail:
                if (!DealSecondClickUtil.isFastDoubleClick()) {
                    editDetailClick();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Checks are made in order, and the first failing one shows its message and stops: empty name,
     * empty phone, phone rejected by Validator.isMobile, empty detail. Only when all pass is the
     * address built and sent.
     */
    private void storeUserAddress() {
        if (nameet.getText().toString().isEmpty()) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (telet.getText().toString().isEmpty()) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!Validator.isMobile(telet.getText().toString())) {
            Toast.makeText(this, "输入的号码有误,请核对号码。", Toast.LENGTH_SHORT).show();
        } else if (addetailet.getText().toString().isEmpty()) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
        } else {
            storeAndReset();
        }
    }

    /**
     * Sends the edited address, showing a progress dialog until the response comes back. On code
     * "10000" the address is returned to the caller with result code 1 and the screen closes; any
     * other code shows the server's message, and a parse failure or network error shows a generic
     * failure toast.
     */
    private void modifyAddress(final UserAddressInfo address) {
        if (!isFinishing()) {
            ProgressDialogUtil.getInstance().showProgressDialog(this);
            VolleyUtil.getInstance(this).resetAddress(address, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ProgressDialogUtil.getInstance().dismissDialog();
                    try {
                        if (response.getString("code").equals("10000")) {
                            Intent intent = new Intent();
                            intent.putExtra("UserAddressInfo", address);
                            setResult(1, intent);
                            ToastUtil.showToast(AddAddressActivity.this, "修改成功");
                            finish();
                        } else {
                            Toast.makeText(AddAddressActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        ProgressDialogUtil.getInstance().dismissDialog();
                        ToastUtil.showToast(AddAddressActivity.this, "修改失败");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressDialogUtil.getInstance().dismissDialog();
                    ToastUtil.showToast(AddAddressActivity.this, "修改失败");
                }
            });
        }
    }

    /**
     * Same flow as modifyAddress, except that on success the new id is read from "data" and set on
     * the address before it is returned.
     */
    private void storeAddress(final UserAddressInfo address) {
        if (!isFinishing()) {
            ProgressDialogUtil.getInstance().showProgressDialog(this);
            VolleyUtil.getInstance(this).addAddress(address, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ProgressDialogUtil.getInstance().dismissDialog();
                    AppLog.e("storeAddress:response " + response.toString());
                    try {
                        if (response.getString("code").equals("10000")) {
                            Intent intent = new Intent();
                            address.setId(response.getLong("data"));
                            intent.putExtra("UserAddressInfo", address);
                            setResult(1, intent);
                            ToastUtil.showToast(AddAddressActivity.this, "保存成功");
                            finish();
                        } else {
                            Toast.makeText(AddAddressActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        ProgressDialogUtil.getInstance().dismissDialog();
                        ToastUtil.showToast(AddAddressActivity.this, "保存失败");
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressDialogUtil.getInstance().dismissDialog();
                    ToastUtil.showToast(AddAddressActivity.this, "保存失败");
                }
            });
        }

    }

    /**
     * Handler() with no looper binds to the thread that builds the activity, so both requests
     * start later on that thread rather than inside storeAndReset.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    modifyAddress((UserAddressInfo) msg.obj);
                    break;
                case 1:
                    storeAddress((UserAddressInfo) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The chosen contact arrives in onActivityResult under CONTACT_REQUEST with result code 3.
     */
    public void startContact() {
        Intent intent = new Intent(this, ContactListActivity.class);
        startActivityForResult(intent, CONTACT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, cancelled ones included, so the detail field can open the picker
        // again.
        addetailet.setClickable(true);
        // A cancelled picker gives no data, which leaves the form unchanged.
        if (null != data) {
            // Result code 2 means a location was chosen; it is kept in addressDetail so
            // storeAndReset can read its coordinates and area.
            if (requestCode == DETAIL_REQUEST && resultCode == 2) {
                addressDetail = (AddressDetail) data.getSerializableExtra("addressDetail");
                addetailet.setText(addressDetail.getShowaddress());
            }
            if (requestCode == CONTACT_REQUEST && resultCode == 3) {
                String username = data.getStringExtra("name");
                String usernumber = data.getStringExtra("phone");
                // Spaces are stripped before validating, so a number shown as "12 34" is checked
                // and stored as "1234". A missing or invalid number rejects the whole import.
                if (null == usernumber || !Validator.isMobile((usernumber.replace(" ", "")))) {
                    ToastUtil.showToast(this, "您导入的手机号格式不对，请重新导入");
                } else if (null != username && null != usernumber) {
                    nameet.setText(username);
                    telet.setText(usernumber.replace(" ", ""));
                }
            }
        }
    }

    /**
     * grantResults follows the order of the request: index 0 is READ_CONTACTS, index 1 is
     * READ_PHONE_STATE. Either denial shows the settings hint and returns before the super call; a
     * granted pair opens the contact list.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CONTACTS) {
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请您在设置中打开裹裹的通讯录权限", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (grantResults.length == 2 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "请您在设置中打开裹裹的通讯录权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startContact();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the address from the form, taking location data from a newly picked detail first and
     * from the edited address second; with neither, no coordinates, adcode or area are set.
     */
    public void storeAndReset() {
        UserAddressInfo newAd = new UserAddressInfo();
        if (addressDetail != null) {
            String location = addressDetail.getLocation();
            if (location != null) {
                // The location string is read as "lng,lat": "118.79,32.06" gives lng 118.79 and
                // lat 32.06. Any other number of parts leaves the coordinates unset.
                String[] loc = location.split(",");
                if (loc != null && loc.length == 2) {
                    newAd.setLng(Double.parseDouble(loc[0]));
                    newAd.setLat(Double.parseDouble(loc[1]));
                }
            }
            newAd.setAdcode(addressDetail.getAdcode());
            // The area is the province name and city name joined by one space.
            newAd.setAddressArea(addressDetail.getPname() + " " + addressDetail.getCityName());
        } else if (oldinfo != null) {
            newAd.setAdcode(oldinfo.getAdcode());
            newAd.setLng(oldinfo.getLng());
            newAd.setLat(oldinfo.getLat());
            newAd.setAddressArea(oldinfo.getAddressArea());
        }
        newAd.setAddressDetail(addetailet.getText().toString());
        newAd.setAddressAccurate(number.getText().toString());
        newAd.setName(nameet.getText().toString());
        newAd.setTel(telet.getText().toString());
        newAd.setType(type);
        if (!isTourist()) {
            Message msg = Message.obtain();
            // What 1 stores a new address, while what 0 modifies the saved address being edited.
            if (oldinfo != null) {
                newAd.setId(oldinfo.getId());
            }
            // The id copied from the edited address is what routes an edit to modifyAddress; an id
            // of zero sends the address to storeAddress.
            msg.what = newAd.getId() != 0 ? 0 : 1;
            msg.obj = newAd;
            mHander.sendMessage(msg);
        } else {
            // Without a login the address is not sent to the server, only handed back to the
            // caller with the same result code 1 as a successful save.
            Intent intent = new Intent();
            intent.putExtra("UserAddressInfo", newAd);
            setResult(1, intent);
            finish();
        }

    }

    private PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // A refresh starts again from the first page and drops every page loaded before it.
            offset = 0;
            list.clear();
            if (!isTourist()) {
                getAddress(true);
            } else {
                // Tourists have nothing to load, so the spinner is simply stopped.
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            if (isTourist()) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                pullmoretv.setVisibility(View.GONE);
            } else {
                // Once list holds total items there is nothing more to fetch, so the load-more
                // spinner is stopped without a request.
                if (total <= list.size()) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    pullmoretv.setVisibility(View.GONE);
                } else {
                    getAddress(false);
                }
            }
        }
    };

    /**
     * Fetches the page selected by offset, with count items per page. isClear is passed to the
     * adapter along with only the newly parsed page, while list keeps its own running copy that is
     * used to compare against total.
     */
    public void getAddress(final boolean isClear) {
        AppLog.e("getAllAddress" + ":" + "offset:" + offset + "|" + "count:" + count);
        VolleyUtil.getInstance(this).getAllAddress(offset, count, filter, type, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ProgressDialogUtil.getInstance().dismissDialog();
                try {
                    List<UserAddressInfo> infos = new ArrayList<UserAddressInfo>();
                    AppLog.e("getAllAddress:" + response.toString());
                    // Only code "10000" updates total, list and the adapter; other codes show the
                    // server's message and still end the refresh below.
                    if (response.getString("code").equals("10000")) {
                        total = response.getInt("total");
                        if (total != 0) {
                            JSONArray arr = response.getJSONArray("data");
                            for (int index = 0; index < arr.length(); index++) {
                                UserAddressInfo info = new UserAddressInfo();
                                // Each field is read with a getter that throws when the field is
                                // absent, so one incomplete entry sends the whole response to the
                                // catch block and nothing from that page is added.
                                info.setId(arr.getJSONObject(index).getLong("id"));
                                info.setTel(arr.getJSONObject(index).getString("tel"));
                                info.setAddressDetail(arr.getJSONObject(index).getString("addressDetail"));
                                info.setName(arr.getJSONObject(index).getString("name"));
                                info.setAddressArea(arr.getJSONObject(index).getString("addressArea"));
                                info.setLat(arr.getJSONObject(index).getDouble("lat"));
                                info.setLng(arr.getJSONObject(index).getDouble("lng"));
                                info.setAdcode(arr.getJSONObject(index).getString("adcode"));
                                info.setIsDefault(arr.getJSONObject(index).getInt("isDefault"));
                                info.setType(arr.getJSONObject(index).getString("type"));
                                info.setAddressAccurate(arr.getJSONObject(index).getString("addressAccurate"));
                                infos.add(info);
                            }
                            list.addAll(infos);
                            AppLog.e("getAllAddress:" + "allList size:" + list.size() + "|total:" + total);
                            // Moves offset to the next page only while items remain. For example,
                            // with count 3 and total 5, the first page gives size 3 and offset 1;
                            // the second gives size 5 and offset stays 1.
                            if (total > list.size()) {
                                offset++;
                            }
                            // In the same example, the hint shows after the first page (5 > 2 and
                            // 5 > 3) and hides after the second (5 is not greater than 5).
                            if (total > count - 1 && total > list.size()) {
                                pullmoretv.setVisibility(View.VISIBLE);
                            } else {
                                pullmoretv.setVisibility(View.GONE);
                            }
                        } else {
                            // With a total of zero the adapter receives an empty page.
                            infos.clear();
                        }

                        myAdapter.notifyAdapterDataSetChanged(isClear, infos);

                    } else {
                        Toast.makeText(AddAddressActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                    // Ends the spinner on every path that parsed the response, whatever code the
                    // server sent.
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } catch (Exception e) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    ToastUtil.showToast(AddAddressActivity.this, "获取地址列表失败");
                }
            }
        }, new Response.ErrorListener() {
            // A failed request ends the refresh or load-more state. The list and offset are left as
            // they were.
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                ToastUtil.showToast(AddAddressActivity.this, "获取地址列表失败");
            }
        });

    }

    /**
     * A user counts as a tourist when the stored login token is missing or empty. This decides
     * between server saving and returning the address to the caller, and whether the list loads.
     */
    public boolean isTourist() {
        Object token;
        token = SharedPreferencesUtils.getParam(this, "beldatec_clienttoken", "");
        return token == null || token.toString().equals("");
    }
}
