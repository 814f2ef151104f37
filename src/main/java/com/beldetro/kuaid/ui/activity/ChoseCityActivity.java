/*
 * Lets the user pick a city from the area price list held by UserConfigure and saves the choice.
 * Each AreaPrice becomes a CitySortModel tagged with the upper-case first letter of its name's
 * pinyin, or "#" for anything outside A to Z. The list is sorted with PyComparator and shown
 * through CitySortAdapter. The side bar jumps the list to a letter's first row. Tapping a row
 * writes the city name, adcode and pay day to shared preferences and then closes the screen with a
 * result.
 */
package com.beldetro.kuaid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.AreaPrice;
import com.beldetro.kuaid.net.entity.CitySortModel;
import com.beldetro.kuaid.ui.adapter.CitySortAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.CharacterParser;
import com.beldetro.kuaid.util.PyComparator;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.view.ChoseCitySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChoseCityActivity extends BaseActivity
{
	private ListView sortListView;
	private ChoseCitySideBar sideBar;
	private CitySortAdapter adapter;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PyComparator pinyinComparator;
	private CharacterParser characterParser;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_chosecity );
		initView();
	}
	private void initView()
	{
		findViewById( R.id.chose_city_back ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				finish();
			}
		} );
		sideBar = (ChoseCitySideBar) findViewById( R.id.city_sidrbar );
		sortListView = (ListView) findViewById( R.id.city_lv );
		// The header shows the city last saved under the same key that a row tap writes, and falls
		// back to the default name when nothing has been saved yet.
		String selectedCity = SharedPreferencesUtils.getParam(this, "beldatec_clientselectcity", "南京市").toString();
		((TextView)findViewById(R.id.current_city)).setText(selectedCity);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener( new ChoseCitySideBar.OnTouchingLetterChangedListener()
		{

			// Called with the letter touched on the side bar. Only its first character is used to
			// look up the section's first row, and the list stays where it is when the adapter
			// answers -1.
			@Override
			public void onTouchingLetterChanged( String s )
			{
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection( s.charAt( 0 ) );
				if( position != -1 )
				{
					sortListView.setSelection( position );
				}
			}
		} );

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PyComparator();

		List< AreaPrice > areaPriceList = UserConfigure.instance().getAreaPriceList( ChoseCityActivity.this );
		List< CitySortModel > SourceDateList = new ArrayList< CitySortModel >();
		for( AreaPrice ap : areaPriceList )
		{
			CitySortModel mCitySortModel = new CitySortModel();
			// Both name fields get the same city name: getCityName is what a row tap saves, and
			// getName is what the pinyin sort key below is built from.
			mCitySortModel.setCityName( ap.getCityName() );
			mCitySortModel.setName( ap.getCityName() );
			mCitySortModel.setAdcode( ap.getAdcode() );
			mCitySortModel.setPayDay( ap.getPayDay() );
			String pinyin = CharacterParser.getInstance().getSellingWithPolyphone( mCitySortModel.getName() );
			// The sort letter is the first character of the pinyin, upper-cased; for example, a
			// pinyin starting with "nan" gives "N". A first character outside A to Z, such as a
			// digit, puts the city under "#".
			String sortString = pinyin.substring( 0, 1 ).toUpperCase();
			AppLog.e( "cityName:" + mCitySortModel.getName() + "|pinyin:" + pinyin + "|sortString:" + sortString );
			if( sortString.matches( "[A-Z]" ) )
			{
				mCitySortModel.setSortLetters( sortString.toUpperCase() );
			}
			else
			{
				mCitySortModel.setSortLetters( "#" );
			}
			SourceDateList.add( mCitySortModel );
		}
		// 根据a-z进行排序源数据
		Collections.sort( SourceDateList, pinyinComparator );
		// The adapter gets the already sorted list, so the positions used by getPositionForSection
		// and getItem follow the order PyComparator produced.
		adapter = new CitySortAdapter( this, SourceDateList );
		sortListView.setAdapter( adapter );
		sortListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
			{
				CitySortModel city = adapter.getItem( position );
				// The three values are written before setResult and finish, so they are already
				// stored when the calling screen receives result 116.
				SharedPreferencesUtils.setParam( ChoseCityActivity.this, "beldatec_clientselectcity", city.getCityName() );
				SharedPreferencesUtils.setParam( ChoseCityActivity.this, "beldatec_clientselectadcode", city.getAdcode() );
				SharedPreferencesUtils.setParam( ChoseCityActivity.this, "book_date", city.getPayDay() );
				setResult( 116 );
				finish();
			}
		} );
	}
}
