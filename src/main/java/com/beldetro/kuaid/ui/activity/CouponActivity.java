/*
 * Shows the user's coupons in a pull-to-refresh list fetched page by page from the server and,
 * when started with an adcode, lets the user pick one for an order. onRefresh and onLoadMore
 * choose the request by the order price passed in: zero loads all coupons, and any other value
 * loads those usable for that price and marks the one chosen before. Both requests share list,
 * offset and total, so a refresh resets offset and clears list first. A valid tap returns the
 * chosen coupon with result 1, and the not-use button returns result 1 with no coupon.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.UserOfferDetailInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.adapter.CouponAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.StringUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener
{
	private ListView listview;
	private CouponAdapter adapter;
	private TextView not_use;
	private String adcode;
	/**
	 * Order price from the "lastprice" extra, default 0. Zero makes every fetch load the full
	 * coupon list; a nonzero value is sent to the server and checked against each coupon's amount
	 * limit.
	 */
	private double allPrice;
	/**
	 * Coupon the caller already applied, if any; its id is used to mark the matching row in the
	 * usable list.
	 */
	private UserOfferDetailInfo oldUserOfferDetail;
	private List< UserOfferDetailInfo > list = new ArrayList< UserOfferDetailInfo >();//数据源集合
	/**
	 * offset is a page index that grows by one after each page while more remain, count is the
	 * page size, and total is the server's count of all matching coupons; loading more stops once
	 * list holds total items.
	 */
	private int offset = 0,count=12,total=0;//单次请求的条目数量
	private LinearLayout nodate;
	private PullToRefreshLayout refreshLayout;
	private TextView subtitle;//标题
	private boolean isCanSelect;//是否可以进行优惠券的选择
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_coupon );
		initView();
		initLinstener();
		// init显示
		initDate();
	}

	private void initView()
	{
		nodate =(LinearLayout)findViewById(R.id.nodate);
		refreshLayout =(PullToRefreshLayout)findViewById(R.id.pulltorefreshlayout);
		refreshLayout.setOnRefreshListener(this);
		listview = ( (ListView) findViewById( R.id.listview ) );
		not_use = ( (TextView) findViewById( R.id.not_use ) );
		subtitle =((TextView) findViewById( R.id.subtitle ) );
		adapter = new CouponAdapter( this );
		listview.setAdapter( adapter );
	}

	private void initLinstener()
	{
		findViewById( R.id.back ).setOnClickListener( this );
		not_use.setOnClickListener( this );
		listview.setOnItemClickListener( this );
	}

	private void initDate()
	{
		adcode = getIntent().getStringExtra( "adcode" );
		allPrice = getIntent().getDoubleExtra( "lastprice", 0 );
		oldUserOfferDetail= (UserOfferDetailInfo) getIntent().getSerializableExtra("userOfferDetail");
		// Selection is allowed only when an adcode extra was passed. Without one the screen only
		// lists coupons, hides the not-use button and ignores row taps.
		isCanSelect = !TextUtils.isEmpty( adcode );
		subtitle.setText(isCanSelect?"使用优惠券":"优惠券");
		not_use.setVisibility( ( !isCanSelect ) ? View.GONE : View.VISIBLE );
		refreshLayout.autoRefresh();
	}
	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
		case R.id.back:
			finish();
			break;
		case R.id.not_use:
			Intent intent = new Intent();
			// Uses the same result code as a coupon pick but carries no "userOfferDetailInfo"
			// extra, so that extra is the only way for the caller to tell the two cases apart.
			setResult( 1, intent );
			finish();
			break;
		}
	}
	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		if( isCanSelect )
		{
			// Ignores a tap on a row index that list does not hold, for example after a refresh
			// has cleared list.
			if( list == null || list.size() <= position )
			{
				return;
			}
			UserOfferDetailInfo userOfferDetailInfo = list.get( position );
			// Checks run in order. An expired coupon is ignored silently, a coupon whose city
			// adcode differs from the order's shows a toast, and one whose amount limit is above
			// the order price shows another. Only a coupon that passes all three checks is
			// returned.
			boolean isExpired = isExpired( userOfferDetailInfo.getExpiredDate() );
			if( isExpired )
			{
				return;
			}
			else if( !StringUtils.getCityAdcodeByDistrict( adcode ).equals(
					StringUtils.getCityAdcodeByDistrict( String.valueOf( userOfferDetailInfo.getAdcode() ) ) ) )
			{
				// The order's adcode and the coupon's numeric adcode, turned into a string, both
				// go through getCityAdcodeByDistrict before the equals check.
				ToastUtil.showToast( this, "您这个地区无法享受此优惠劵" );
			}
			else if( ( userOfferDetailInfo.getAmountLimit() != 0 && userOfferDetailInfo.getAmountLimit() != 1 )
					&& allPrice < userOfferDetailInfo.getAmountLimit() )
			{
				// Amount limits of 0 and 1 skip the price check. For example, a limit of 50 with
				// an order price of 30 is refused, while a limit of 1 accepts any price.
				ToastUtil.showToast( this, "您订单价格无法享受此优惠劵" );
				return;
			}
			else
			{
				// The chosen coupon goes back as an extra of the same type this screen reads from
				// the "userOfferDetail" extra with getSerializableExtra.
				Intent intent = new Intent();
				intent.putExtra( "userOfferDetailInfo", userOfferDetailInfo );
				setResult( 1, intent );
				finish();
			}
		}
	}
	/** 获取我拥有的优惠劵信息 */
	public void getMyOfferList(final boolean isRefresh)
	{
		// Fetches one page of all coupons at the current offset. isRefresh says whether this page
		// replaces the rows shown or is appended to them.
		ProgressDialogUtil.getInstance().showProgressDialog( this );
		VolleyUtil.getInstance( this ).getMyOfferList( offset, count, new Response.Listener< JSONObject >()
		{
			@Override
			@SuppressWarnings( "unchecked" )
			public void onResponse( JSONObject response )
			{
				AppLog.e( "getMyOfferList:" + response.toString() );
				ProgressDialogUtil.getInstance().dismissDialog();
				refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				try
				{
					// A refresh response empties list before adding, so list then holds only this
					// page; a load-more response appends to it.
					if (isRefresh)
						list.clear();
					// Any other code shows the server's code and desc through getRequestRsStr and
					// shows the empty view. A missing key throws JSONException, which is handled
					// below with a generic toast.
					if( response.getString( "code" ).equals( "10000" ) )
					{
						Gson gson = new Gson();
						// total is read again from every page. Zero shows the empty view and ends
						// the load-more state as failed.
						total=response.getInt("total");
						if (total!=0){
							nodate.setVisibility(View.GONE);
							JSONArray arr = response.getJSONArray( "data" );
							List< UserOfferDetailInfo > retlist = gson.fromJson( arr.toString(),
									new TypeToken< List< UserOfferDetailInfo > >()
									{
									}.getType() );
							list.addAll( retlist );
							adapter.notifyAdapterDataSetChanged( isRefresh,retlist);
							// offset advances only while items remain. With total 30 and count 12,
							// offset is 1 after the first page and 2 after the second; after the
							// third page list holds 30, so offset stays at 2.
							if (total>list.size()) {
								offset++;
							}
						}
						else{
							nodate.setVisibility(View.VISIBLE);
							refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						}
					}
					else
					{
						Toast.makeText( CouponActivity.this,
								UserConfigure.getRequestRsStr( response.getString( "code" ), response.getString("desc") ),Toast.LENGTH_LONG).show();
						nodate.setVisibility(View.VISIBLE);
					}
				}
				catch( JSONException e )
				{
					e.printStackTrace();
					Toast.makeText( CouponActivity.this, "优惠劵获取失败，请重试", Toast.LENGTH_LONG ).show();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse( VolleyError error )
			{
				ProgressDialogUtil.getInstance().dismissDialog();
				// On a network error the rows already shown stay in place; the refresh ends as
				// failed, and the empty view and a toast appear.
				adapter.notifyDataSetChanged();
				refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				nodate.setVisibility(View.VISIBLE);
				Toast.makeText( CouponActivity.this, "优惠劵获取失败，请重试", Toast.LENGTH_LONG ).show();
			}
		} );
	}
	/** 获取我拥有的可使用优惠劵信息 */
	public void getUsefulOfferList(final boolean isRefresh)
	{
		// Follows the same flow as getMyOfferList, but sends the stored user id and allPrice with
		// the request and marks the row matching the coupon passed in as selected.
		ProgressDialogUtil.getInstance().showProgressDialog( this );
		String userId = SharedPreferencesUtils.getParam( this, "id", "" ).toString();
		VolleyUtil.getInstance( this ).getUsefulOfferList( userId, allPrice,offset,count, new Response.Listener< JSONObject >()
		{
			@Override
			@SuppressWarnings( "unchecked" )
			public void onResponse( JSONObject response )
			{
				AppLog.e( "getMyOfferList:" + response.toString() );
				ProgressDialogUtil.getInstance().dismissDialog();
				refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				try
				{
					if (isRefresh)
						list.clear();
					if( response.getString( "code" ).equals( "10000" ) )
					{
						Gson gson = new Gson();
						total=response.getInt("total");
						if (total!=0){
							nodate.setVisibility(View.GONE);
							JSONArray arr = response.getJSONArray( "data" );
							List< UserOfferDetailInfo > retlist = gson.fromJson( arr.toString(),
									new TypeToken< List< UserOfferDetailInfo > >()
									{
									}.getType() );
							list.addAll( retlist );
							// index stays -1 when no coupon was passed in or none in list has its
							// id. If several rows match, the last one wins, because the loop does
							// not stop at the first match.
							int index = -1;
							if( oldUserOfferDetail != null )
							{
								for( int i = 0; i < list.size(); i++ )
								{
									if( list.get( i ).getId() == oldUserOfferDetail.getId() )
									{
										index = i;
									}
								}
							}
							// The index points into the whole list, not just this page, and it is
							// set before the adapter is notified so the new rows are drawn with
							// it.
							adapter.setSelectIndex( index );
							adapter.notifyAdapterDataSetChanged( isRefresh,retlist);
							if (total>list.size()) {
								offset++;
							}
						}
						else{
							nodate.setVisibility(View.VISIBLE);
							refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						}
					}
					else
					{
						Toast.makeText( CouponActivity.this,
								UserConfigure.getRequestRsStr( response.getString( "code" ), response.getString("desc") ),Toast.LENGTH_LONG).show();
						nodate.setVisibility(View.VISIBLE);
					}
				}
				catch( JSONException e )
				{
					e.printStackTrace();
					Toast.makeText( CouponActivity.this, "优惠劵获取失败，请重试", Toast.LENGTH_LONG ).show();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse( VolleyError error )
			{
				ProgressDialogUtil.getInstance().dismissDialog();
				adapter.notifyDataSetChanged();
				refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				nodate.setVisibility(View.VISIBLE);
				Toast.makeText( CouponActivity.this, "优惠劵获取失败，请重试", Toast.LENGTH_LONG ).show();
			}
		} );
	}
	/** 给出时间，验证该优惠券是否过期 */
	public boolean isExpired( long time )
	{
		// time is compared with System.currentTimeMillis, so the expiry date has to be in epoch
		// milliseconds. A coupon still counts as valid at the exact millisecond it expires.
		return time < System.currentTimeMillis();
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A refresh restarts paging at page 0 and drops the rows shown. An allPrice of zero picks
		// the full list; any other value picks the list usable for that price.
		offset=0;
		list.clear();
		if (allPrice==0) getMyOfferList(true);
		else  getUsefulOfferList(true);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// More is requested only while list holds fewer items than the last total; otherwise the
		// pull just ends.
		if (total>list.size()){
			if (allPrice==0) getMyOfferList(false);
			else getUsefulOfferList(false);
		}
		else{
			refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		offset=0;
	}
}
