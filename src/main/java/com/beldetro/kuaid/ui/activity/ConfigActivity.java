package com.beldetro.kuaid.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.AppConfig;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.util.ConfigUtil;

/**
 * Full-screen activity for editing the server URLs and the debug flag; shows
 * and hides the system UI with user interaction.
 */
public class ConfigActivity extends Activity
{
	/**
	 * Single handler for the delayed show and hide steps; each step cancels the opposite step
	 * still pending, so a fast toggle cannot end in a mixed state.
	 */
	private final Handler mHideHandler = new Handler();
	/**
	 * Second stage of hide(). Runs UI_ANIMATION_DELAY (300 ms) after the action bar and controls
	 * are gone.
	 */
	private final Runnable mHidePart2Runnable = new Runnable()
	{
		@SuppressLint( "InlinedApi" )
		@Override
		public void run()
		{
			// Delayed removal of status and navigation bar

			// Note that some of these constants are new as of API 16 (Jelly
			// Bean)
			// and API 19 (KitKat). It is safe to use them, as they are inlined
			// at compile-time and do nothing on earlier devices.
			mContentView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
		}
	};

	/**
	 * Touch listener for the save button: stores the entered configuration and
	 * closes the screen.
	 */
	private final View.OnTouchListener mSaveTouchListener = new View.OnTouchListener()
	{
		// Fires on the first touch event (ACTION_DOWN), not on release. Returning false leaves the
		// event unconsumed.
		@Override
		public boolean onTouch( View view, MotionEvent motionEvent )
		{
			saveAppConfig();
			finish();
			return false;
		}
	};

	private void saveAppConfig()
	{
		AppConfig ac = new AppConfig();
		ac.setDebugurl( debuget.getText().toString() );
		ac.setReleaseurl( releaseet.getText().toString() );
		ac.setIsDebug(isDebuget.getText().toString().trim());
		ac.setVersionCode( ConfigUtil.getCurrentVersionCode( getApplication() ) );
		// The VolleyUtil instance is cleared only when a URL or the debug flag differs from the
		// stored values. This runs before saveToFile, while the old values are still stored.
		if( isChange() )
		{
			VolleyUtil.setInstancenull();
		}
		ConfigUtil.saveToFile( getApplication(), ac );
	}

	/**
	 * Must run before saveToFile, because it compares against the stored config. The flag is
	 * compared as trimmed text with the "1"/"0" captured at startup. For example, " 1 " typed
	 * against a stored true counts as unchanged.
	 */
	private boolean isChange()
	{
		return !ConfigUtil.getAppConfig( this ).getDebugurl().equals( debuget.getText().toString() )
				|| !ConfigUtil.getAppConfig( this ).getReleaseurl().equals( releaseet.getText().toString() ) || !(oldisDebug.equals(isDebuget.getText().toString().trim()));
	}

	private View mContentView;
	private View mControlsView;
	private boolean mVisible; 
	private EditText debuget,releaseet,isDebuget;
	private String oldisDebug;
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_config );
		initUI();
	}

	private void initUI()
	{
		mVisible = true;
		mControlsView = findViewById( R.id.fullscreen_content_controls );
		mContentView = findViewById( R.id.fullscreen_content );

		// Set up the user interaction to manually show or hide the system UI.
		mContentView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				toggle();
			}
		} );

		// Touching the button saves the configuration and closes the screen.
		findViewById( R.id.dummy_button ).setOnTouchListener( mSaveTouchListener );
		
		debuget = (EditText)findViewById( R.id.debug_et );
		releaseet = (EditText)findViewById( R.id.release_et );
		isDebuget = (EditText)findViewById( R.id.isdebug_et );
		debuget.setText( ConfigUtil.getAppConfig( getApplication() ).getDebugurl() );
		releaseet.setText( ConfigUtil.getAppConfig( getApplication() ).getReleaseurl() );
		// The boolean flag is edited as "1" or "0". oldisDebug keeps this text for isChange().
		oldisDebug = ConfigUtil.getAppConfig( getApplication() ).getIsDebug()?"1":"0";
		isDebuget.setText( oldisDebug );
	}

	@Override
	protected void onPostCreate( Bundle savedInstanceState )
	{
		super.onPostCreate( savedInstanceState );

		// Trigger the initial hide() shortly after the activity has been
		// created.
		delayedHide( 100 );
	}

	private void toggle()
	{
		// mVisible is flipped at once in hide() and show(), not when the delayed stage runs.
		if( mVisible )
		{
			hide();
		}
		else
		{
			show();
		}
	}

	private void hide()
	{
		// Hide UI first
		ActionBar actionBar = getActionBar();
		if( actionBar != null )
		{
			actionBar.hide();
		}
		mControlsView.setVisibility( View.GONE );
		mVisible = false;

		// Schedule a runnable to remove the status and navigation bar after a
		// delay
		mHideHandler.removeCallbacks( mShowPart2Runnable );
		// The pending show stage is removed first, so an earlier show() cannot bring the controls
		// back after this hide.
		mHideHandler.postDelayed( mHidePart2Runnable, UI_ANIMATION_DELAY );
	}

	@SuppressLint( "InlinedApi" )
	private void show()
	{
		// Show the system bar
		mContentView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION );
		mVisible = true;

		// Schedule a runnable to display UI elements after a delay
		mHideHandler.removeCallbacks( mHidePart2Runnable );
		// The pending hide stage is removed first, so the bars are not hidden again right after
		// showing.
		mHideHandler.postDelayed( mShowPart2Runnable, UI_ANIMATION_DELAY );
	}

	/**
	 * Schedules a call to hide() in delay milliseconds, canceling any
	 * previously scheduled calls.
	 */
	private void delayedHide( int delayMillis )
	{
		// Removing first keeps at most one pending hide.
		mHideHandler.removeCallbacks( mHideRunnable );
		mHideHandler.postDelayed( mHideRunnable, delayMillis );
	}

	/**
	 * Delay in milliseconds between updating the controls and changing the
	 * status and navigation bar.
	 */
	private static final int UI_ANIMATION_DELAY = 300;
	/**
	 * Second stage of show(). Runs 300 ms later to bring back the action bar and controls.
	 */
	private final Runnable mShowPart2Runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Delayed display of UI elements
			ActionBar actionBar = getActionBar();
			if( actionBar != null )
			{
				actionBar.show();
			}
			mControlsView.setVisibility( View.VISIBLE );
		}
	};
	private final Runnable mHideRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			hide();
		}
	};
}
