/*
 * Shows and edits the signed-in user's profile. onCreate wires the clicks and calls getUserInfo,
 * whose success fills the views through displayUserInfo. Each edit (avatar, nickname, sex,
 * birthday) builds a ModifyUserInfo holding just that field and passes it to modifyUserInfo with a
 * request code from 200 to 203, which picks how the confirmed value is shown. An avatar change
 * runs camera permission, then ImageSelectorActivity, onActivityResult, uploadPhoto,
 * uploadResponseListener and modifyUserInfo. mHandler carries upload errors (100), the new avatar
 * URL (101) and the delayed nickname update (102).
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.ModifyUserInfo;
import com.beldetro.kuaid.net.entity.UserInfo;
import com.beldetro.kuaid.net.upload.HttpUrlConnectUpLoader;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.PhoneUtil;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.TimeSelector;
import com.beldetro.kuaid.util.TimeUtils;
import com.beldetro.kuaid.view.IOSDialog;
import com.beldetro.kuaid.view.circleimage.BitmapCache;
import com.beldetro.kuaid.view.circleimage.CircleNetImageView;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 * 
 */
public class PersonInfoActivity extends BaseActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback {
	private EditText  mEditText;
	private CircleNetImageView cImageView;
	private InputMethodManager imm;
    /**
     * Matched in onRequestPermissionsResult to tell this camera request apart from others.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 120;
	/**
	 * Shared by the avatar shown in displayUserInfo and the new avatar set by handler message 101,
	 * both cached through BitmapCache.
	 */
	ImageLoader mImageLoader = new ImageLoader(VolleyUtil.getInstance(this)
			.getmQueue(), BitmapCache.getInstance());
	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.person_back:
				finish();
				break;
			case R.id.user_img:
			case R.id.user_img_rly:
				// Without camera permission the picker is not opened here. It opens from
				// onRequestPermissionsResult once the user answers.
				if (PhoneUtil.notPermission(Manifest.permission.CAMERA, PersonInfoActivity.this)) {
					ActivityCompat.requestPermissions(PersonInfoActivity.this,
							new String[]{Manifest.permission.CAMERA},
							MY_PERMISSIONS_REQUEST_CAMERA);
				}else {
					// Asks for a single image. The chosen path comes back in onActivityResult
					// under REQUEST_IMAGE.
					ImageSelectorActivity.start(PersonInfoActivity.this, 1, ImageSelectorActivity.MODE_SINGLE, true, true, true);
				}
				break;
			case R.id.balance_layout:
                    	// Gives the nickname field focus and forces the soft keyboard, so edits go
                    	// through the TextWatcher set up in userNameChangedListener.
                    	mEditText.setFocusable(true);
        				mEditText.requestFocus();
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
				break;
			case R.id.gender_layout:
			case R.id.sex_tv:
				showSexDialog();
				break;
			// resetpassword_lay and birthday both open the date picker.
			case R.id.resetpassword_lay:
			case R.id.birthday:
				showDateDialog();
				break;
			}
		}
	};

	IOSDialog.IOSDialogListener iosDialogListener = new IOSDialog.IOSDialogListener() {
		@Override
		public void isDaopay(String isUserPay) {
			String setStr = "";
			if(isUserPay.equals("是")){
				setStr = "男";
			}else if(isUserPay.equals("否")){
				setStr = "女";
			}else if(isUserPay.equals("保密")){
				setStr = "保密";
			}
			ModifyUserInfo mUserInfo = new ModifyUserInfo();
			mUserInfo.setSex(setStr);
			// Code 202 makes a successful response write the sent sex value into sex_tv.
			modifyUserInfo(mUserInfo, 202);
		}
	};
	/**
	 * Created on the main thread, so messages posted from callbacks are handled there. 100 shows
	 * an upload error, 101 loads a new avatar URL and 102 sends a nickname after typing pauses.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				Toast.makeText(
						PersonInfoActivity.this,
						"图片上传失败，错误码：" + msg.obj + "!",
						Toast.LENGTH_LONG).show();
				break;
			case 101:
				// msg.obj is the full URL built in modifyUserInfo case 200.
				cImageView.setImageUrl(msg.obj.toString(), mImageLoader);
				break;
			case 102:
				// Reaches here only if no newer edit replaced this message within the 3000 ms
				// delay.
				ModifyUserInfo mUserInfo = new ModifyUserInfo();
				mUserInfo.setNickname(msg.obj.toString());
				AppLog.d("warn: i will send modify user name!");
				modifyUserInfo(mUserInfo, 201);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, since window features cannot be
		// requested once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		cImageView = (CircleNetImageView) findViewById(R.id.user_img);
		cImageView.setDefaultImageResId(R.drawable.slidingmenu_avatar2);
		cImageView.setErrorImageResId(R.drawable.slidingmenu_avatar2);

		findViewById(R.id.person_back).setOnClickListener(l);
		findViewById(R.id.sex_tv).setOnClickListener(l);
		findViewById(R.id.birthday).setOnClickListener(l);
		findViewById(R.id.user_img_rly).setOnClickListener(l);
		findViewById(R.id.balance_layout).setOnClickListener(l);
		findViewById(R.id.gender_layout).setOnClickListener(l);
		findViewById(R.id.resetpassword_lay).setOnClickListener(l);
		mEditText = (EditText) findViewById(R.id.username);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Called last because displayUserInfo uses mEditText and the click listener, which are set
		// up above.
		getUserInfo();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA){
			// An empty grantResults array, as after a cancelled request, falls to the else branch
			// and still opens the picker.
			if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
				Toast.makeText(this, "请您在设置中打开裹裹的照相功能", Toast.LENGTH_SHORT).show();
			}else {
				ImageSelectorActivity.start(PersonInfoActivity.this, 1, ImageSelectorActivity.MODE_SINGLE, true, true, true);
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The picker ranges from time 0 up to today in DATE_FORMAT_DATE. The chosen string is
	 * normalised by getTimeString, turned into a long by time2long and sent with code 203.
	 */
	private void showDateDialog() {

		TimeSelector mTimeSelector = new TimeSelector(this,
				new TimeSelector.ResultHandler() {
					@Override
					public void handle(String time) {
						String birthday = TimeUtils.getTimeString(time);
						ModifyUserInfo mUserInfo = new ModifyUserInfo();
						mUserInfo.setBirthday(TimeUtils.time2long(birthday));
						modifyUserInfo(mUserInfo, 203);
					}
				}, TimeUtils.getTime(0L, TimeUtils.DATE_FORMAT_DATE),
				TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE));
		mTimeSelector.setMode(TimeSelector.MODE.YMD);
		mTimeSelector.show();

	}

	private void showSexDialog() {
		IOSDialog mIOSDialog = new IOSDialog(PersonInfoActivity.this);
		mIOSDialog.setListener(iosDialogListener);
		mIOSDialog.show();
		mIOSDialog.setText("男","女", "保密");
		// Closes any keyboard opened through balance_layout while the sex dialog is up.
		hidekey();
	}
	public void hidekey(){
		// The local imm shadows the field of the same name but fetches the same system service.
		InputMethodManager   imm = (InputMethodManager)getSystemService(Context.
		INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	}   

	/**
	 * Fills the views once the profile is loaded.
	 */
	private void displayUserInfo(UserInfo userInfo) {
		mEditText.setText(userInfo.getNickname());

		((TextView) findViewById(R.id.user_tel)).setText(userInfo.getUserno());
		((TextView) findViewById(R.id.sex_tv)).setText(userInfo.getSex());
		((TextView) findViewById(R.id.birthday)).setText(TimeUtils
				.getTime(userInfo.getBirthday()));

        cImageView = (CircleNetImageView) findViewById(R.id.user_img);
		Object ip = SharedPreferencesUtils.getParam(this,
				"beldatec_app_ip", "");
		String photoUrl = "http://" + ip.toString().trim()
				+ userInfo.getPhotoUrl();
		cImageView.setImageUrl(photoUrl,mImageLoader);
		cImageView.setOnClickListener(l);
		// Added after the setText above, so filling in the loaded nickname does not schedule an
		// update.
		userNameChangedListener(mEditText);
	}

	/**
	 * Debounces nickname edits. Each change that alters the text cancels any pending message 102
	 * and posts a new one 3000 ms later. Typing "a", "b" and "c" within three seconds therefore
	 * sends only "abc", once.
	 */
	private void userNameChangedListener(EditText tEditText) {
		mEditText.addTextChangedListener(new TextWatcher() {
			String beforeText = "";

			@Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeText = s.toString();
				AppLog.d("beforeTextChanged text:   " + beforeText);
			}

			@Override
			public void afterTextChanged(Editable s) {
				AppLog.d("mEditText text:   " + mEditText.getText().toString());
				AppLog.d("Editable content: " + s.toString());
				AppLog.d("mHandler.hasMessages(102): " + mHandler.hasMessages(102));
				// Skips changes that leave the text as it was. This includes the setText in
				// modifyUserInfo case 201 writing back the same nickname, so a saved name is not
				// resent.
				if (!beforeText.equals(s.toString())) {
					// restart the delay so the nickname is sent only after typing pauses
					if (mHandler.hasMessages(102)) {
						AppLog.d(" mHandler.removeMessages(102)");
						mHandler.removeMessages(102);
					}
					Message mMessage = mHandler.obtainMessage(102,s.toString());
					mHandler.sendMessageDelayed(mMessage, 3000);
				}
			}
		});
	}

	/**
	 * loading user basic information
	 */
	private void getUserInfo() {
		// Dismissed in both the success and error callbacks below.
		ProgressDialogUtil.getInstance().showProgressDialog(this);
		VolleyUtil.getInstance(this).getUserInfo(0L,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialogUtil.getInstance().dismissDialog();
						AppLog.d(response.toString());
						Gson gson;
						try {
							gson = new Gson();
							// Success needs code "10000" and a "data" object. Any other code shows
							// the mapped message and closes the screen. A body missing "code" or
							// "desc" throws JSONException, caught below, and also closes it.
							if (response != null
									&& response.has("code")
									&& response.getString("code")
											.equals("10000")
									&& response.has("data")) {
								UserInfo msg = gson.fromJson(response
										.getJSONObject("data")
										.toString(), UserInfo.class);
								displayUserInfo(msg);

							} else {
								Toast.makeText(
										PersonInfoActivity.this,
												UserConfigure.getRequestRsStr(response.getString("code"),response.getString("desc")),
										Toast.LENGTH_LONG).show();
								PersonInfoActivity.this.finish();
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							Toast.makeText(PersonInfoActivity.this, "获取个人信息失败，请稍后重试。", Toast.LENGTH_LONG).show();
							PersonInfoActivity.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PersonInfoActivity.this, "获取个人信息失败，请稍后重试。", Toast.LENGTH_LONG).show();
							PersonInfoActivity.this.finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtil.getInstance().dismissDialog();
						Toast.makeText(PersonInfoActivity.this,
												"获取个人信息失败，请稍后重试。",
												Toast.LENGTH_LONG).show();
						PersonInfoActivity.this.finish();
						AppLog.d(error.toString());
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ImageSelectorActivity.REQUEST_IMAGE:
					// Only the first path in "outputList" is uploaded. A null or empty list
					// returns without showing the progress dialog.
					ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
					if (images == null || images.isEmpty()) {
						AppLog.e("images == null || images.isEmpty()!");
						return;
					}
					// Dismissed in uploadResponseListener, on both error and response.
					ProgressDialogUtil.getInstance().showProgressDialog(PersonInfoActivity.this);
					VolleyUtil.getInstance(PersonInfoActivity.this).uploadPhoto(images.get(0), uploadResponseListener);
					break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * onError forwards the HTTP status as message 100. onResponse needs code "10000" with "data",
	 * takes "data" as the new photo path and sends it with code 200. Any other code becomes
	 * message 100 with the mapped text. A body that is not JSON throws JSONException, which also
	 * becomes message 100.
	 */
	HttpUrlConnectUpLoader.ResponseListener uploadResponseListener = new HttpUrlConnectUpLoader.ResponseListener() {
		@Override
		public void onError(int status) {
			AppLog.d( "Upload httpConnection code: " + status);
			ProgressDialogUtil.getInstance().dismissDialog();
			mHandler.obtainMessage(100, status ).sendToTarget();
		}

		@Override
		public void onResponse(String response) {
			AppLog.d( "response: " + response);
			ProgressDialogUtil.getInstance().dismissDialog();
			try {
				JSONObject json = new JSONObject(response);
				Gson gson = new Gson();
				if (response != null && json.has("code") &&
						json.getString("code").equals("10000")&&
						json.has("data")){
					ModifyUserInfo mUserInfo = new ModifyUserInfo();
					mUserInfo.setPhoto(json.getString("data"));
					modifyUserInfo(mUserInfo, 200);
					AppLog.d( "response: " + response);
				}else{
					mHandler.obtainMessage(100, UserConfigure.getRequestRsStr(json.getString("code"),json.getString("desc"))).sendToTarget();
				}
			} catch (JSONException e) {
				mHandler.obtainMessage(100, e.toString()).sendToTarget();
				e.printStackTrace();
			}


		}

		@Override
		public void progress(long fileLength, long progressLength) {

		}
	};



	/**
	 * Sends a ModifyUserInfo carrying one changed field. On success, requestCode picks which view
	 * to refresh, using the value that was sent rather than anything in the response. Success also
	 * needs "data" to be present. A network error closes the screen.
	 */
	private void modifyUserInfo(ModifyUserInfo mUserInfo, final int requestCode) {
		VolleyUtil.getInstance(this).modifyUserInfo(mUserInfo, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Called for every request code, including edits that showed no dialog, so the
				// upload's dialog is always closed once the update returns.
				ProgressDialogUtil.getInstance().dismissDialog();
				AppLog.d(response.toString());
				Gson gson;
				try {
					gson = new Gson();
					if (response != null
							&& response.has("code")
							&& response.getString("code")
									.equals("10000")
							&& response.has("data")) {
						switch (requestCode) {
						case 200:
							Object ip = SharedPreferencesUtils.getParam(PersonInfoActivity.this,
									"beldatec_app_ip", "");
							String photoUrl = "http://" + ip.toString().trim() + mUserInfo.getPhoto();
							AppLog.d(photoUrl);
							mHandler.obtainMessage(101, photoUrl).sendToTarget();
							// The same action NewPasswordActivity broadcasts on sign-out, so
							// receivers of that action refresh the user info.
							sendBroadcast(new Intent("com.beldetro.kuaid.ui.activity.userinfo_update"));
							break;
						case 201:
							mEditText.setText(mUserInfo.getNickname());
							// Moves the cursor to the end, since setText would otherwise leave it
							// at the start.
							mEditText.setSelection(mEditText.getText().length());
							sendBroadcast(new Intent("com.beldetro.kuaid.ui.activity.userinfo_update"));
							break;
						case 202:
							((TextView) findViewById(R.id.sex_tv)).setText(mUserInfo.getSex());
							break;
						case 203:
							((TextView) findViewById(R.id.birthday))
									.setText(TimeUtils.getTime(mUserInfo
											.getBirthday()));
							break;
						default:
							break;
						}
					}
					else{
						// Shows the raw "desc", unlike getUserInfo, which passes code and desc
						// through UserConfigure.getRequestRsStr.
						Toast.makeText(PersonInfoActivity.this,
										response.getString("desc"),
										Toast.LENGTH_LONG).show();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					Toast.makeText(PersonInfoActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PersonInfoActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtil.getInstance().dismissDialog();
				Toast.makeText(PersonInfoActivity.this,
										"获取个人信息失败，请稍后重试。",
										Toast.LENGTH_LONG).show();
				// Any failed edit request closes the profile screen.
				PersonInfoActivity.this.finish();
				AppLog.d(error.toString());
			}
		});
	}

}
