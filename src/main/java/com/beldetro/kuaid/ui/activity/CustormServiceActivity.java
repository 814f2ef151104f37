/*
 * Feedback screen. Non-empty text is sent to the server through VolleyUtil.submitFeedback while a
 * progress dialog shows, and the screen closes once the response code matches. The contact button
 * opens the phone dialer with a fixed number, and the back button closes the screen.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.ToastUtil;

import org.json.JSONObject;

public class CustormServiceActivity extends BaseActivity
{
	private EditText ed;
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_custormservice );
		initView();
	}

	private void initView()
	{
		findViewById( R.id.receiving_back ).setOnClickListener( onClickListener );
		findViewById( R.id.sumbit ).setOnClickListener( onClickListener );
		findViewById(R.id.contact).setOnClickListener(onClickListener);
		ed = (EditText)findViewById( R.id.ed );
	}

	/**
	 * One listener serves all three buttons and picks the action by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			switch( v.getId() )
			{
			case R.id.receiving_back:
				finish();
				break;
			case R.id.sumbit:
				// Only zero-length text is rejected: text made of spaces passes this check and is
				// submitted as it is.
				if( ed.getText() != null && !ed.getText().toString().isEmpty() )
				{
					submitFeedback( ed.getText().toString() );
				}
				else
				{
					ToastUtil.showToast( CustormServiceActivity.this, "亲，反馈意见是空的哦" );
				}
				break;
			case R.id.contact:
				// ACTION_DIAL only fills the number into the dialer, so the user still has to
				// place the call and no call permission is involved.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + "4000-000-000"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}
		}
	};

	public void submitFeedback( String body )
	{
		// The dialog is dismissed first in both callbacks, so it closes whether the request
		// succeeds, returns another code or fails on the network.
		ProgressDialogUtil.getInstance().showProgressDialog( this );
		VolleyUtil.getInstance( this ).submitFeedback( body, new Response.Listener< JSONObject >()
		{
			@Override
			public void onResponse( JSONObject response )
			{
				ProgressDialogUtil.getInstance().dismissDialog();
				AppLog.e( "storeAddress:response " + response.toString() );
				try
				{
					// Only the matching code closes the screen. Any other code keeps the typed
					// text for another try and shows the server's code and desc.
					if( response.getString( "code" ).equals( "10000" ) )
					{
						ToastUtil.showToast( CustormServiceActivity.this, "反馈意见提交成功" );
						finish();
					}
					else
					{
						Toast.makeText( CustormServiceActivity.this,
								UserConfigure.getRequestRsStr( response.getString( "code" ), response.getString("desc") ),Toast.LENGTH_LONG).show();
					}
				}
				catch( Exception e )
				{
					// Any exception while reading the response, such as a missing code or desc
					// key, ends in the same failure toast as a network error.
					e.printStackTrace();
					ToastUtil.showToast( CustormServiceActivity.this, "反馈意见提交失败" );
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse( VolleyError error )
			{
				ProgressDialogUtil.getInstance().dismissDialog();
				ToastUtil.showToast( CustormServiceActivity.this, "反馈意见提交失败" );
			}
		} );
	}
}
