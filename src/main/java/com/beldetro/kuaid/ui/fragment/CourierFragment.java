/*
 * Runs a courier application form that collects name, phone, area, comment, an express company and
 * three ID photos, then submits them as one PartnershipInfo. Each photo tap records the slot in
 * imgState and opens a single-image picker, asking for camera permission first if needed. The
 * picked local path is kept for that slot and uploaded. The server URL comes back through
 * uploadResponseListener and the Handler to setImageVIew, which reads imgState again to choose the
 * slot. The company dialog reports back through companySelected, which keeps the name as text and
 * the id as the view tag; addCourier validates everything before sending.
 */
package com.beldetro.kuaid.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.ExpressCompanyInfo;
import com.beldetro.kuaid.net.entity.PartnershipInfo;
import com.beldetro.kuaid.net.upload.HttpUrlConnectUpLoader;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.activity.WebRuleActivity;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.PhoneUtil;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.util.Validator;
import com.beldetro.kuaid.view.CompanySelectDialog;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourierFragment extends Fragment implements
		CompanySelectDialog.CompanySelectDialogListener, ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 120;
	private TextView companyname;
	private ImageView idfrontimg;
	private ImageView idbackimg;
	private ImageView idandyouimg;
	/**
	 * Local file paths of the picked images, used only to decode the preview bitmaps in
	 * setImageVIew.
	 */
	private String frontphotourl;
	private String backphotourl;
	private String andYouurl;
	private CompanySelectDialog mCompanySelectDialog;
	private int imgState; // which ID photo is currently being picked and uploaded
	/**
	 * Slot ids held in imgState; they are only compared with each other and never sent anywhere.
	 */
	private final int IDFRONTIMG = 11001;
	private final int IDBACKIMG = 11002;
	private final int IDANDYOUIMG = 11003;
	/**
	 * Server URLs returned by the photo upload. They stay empty until an upload succeeds,
	 * addCourier refuses to submit while any is empty, and getViewData joins them with commas.
	 */
	private String idfrontIp = "";
	private String idbackIp = "";
	private String idandyouIP = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.courier_fragment,null);
		((TextView) view.findViewById(R.id.join_courier_clause)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		view.findViewById(R.id.join_courier_clause).setOnClickListener(clickListener);
		view.findViewById(R.id.join_courier).setOnClickListener(clickListener);
		view.findViewById(R.id.companyselect_ly).setOnClickListener(clickListener);
		view.findViewById(R.id.companyselect_ly).setOnClickListener(clickListener);
		view.findViewById(R.id.idfront_ly).setOnClickListener(clickListener);
		view.findViewById(R.id.idback_ly).setOnClickListener(clickListener);
		view.findViewById(R.id.idandyou_ly).setOnClickListener(clickListener);
		idfrontimg = (ImageView)view.findViewById(R.id.idfrontimg);
		idbackimg = (ImageView)view.findViewById(R.id.idbackimg);
		idandyouimg = (ImageView)view.findViewById(R.id.idandyouimg);
		companyname = (TextView)view.findViewById(R.id.companyname);
		return view;
	}

	/**
	 * Upload callbacks post here rather than touching views directly, so setImageVIew and the
	 * toasts run on this Handler's looper thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				// For this message msg.obj is the photo URL string taken from the upload
				// response's "data".
				case TAKEPHOTO_LOADSUCCESS:
					setImageVIew(msg.obj.toString());
					break;
				// msg.obj is either a message string or, when it comes from onError, a boxed
				// Integer code; string concatenation turns either into text.
				case TAKEPHOTO_ERROR:
					if(getActivity() != null)
						Toast.makeText(getActivity(),
								"图片上传失败，错误码："+msg.obj+"!",
								Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	/**
	 * Fetches the company list again on every tap; the dialog opens only for a non-empty list, so
	 * an empty list shows nothing.
	 */
	private void getCompanys(){
			VolleyUtil.getInstance(getActivity()).getExpressCompanyList(0,new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					AppLog.e("compaylist:"+response.toString());
					// The answer can arrive after the fragment is detached; returning here keeps
					// the Toast below from getting a null context.
					if(getActivity() == null)
						return;
					try {
						if(response.getString("code").equals("10000")) {
							Gson gson = new Gson();
							JSONArray array = response.getJSONArray("data");
							// Gson maps the "data" array onto ExpressCompanyInfo objects; a
							// missing "data" throws JSONException and lands in the catch.
							List<ExpressCompanyInfo > companies = gson.fromJson(array.toString(),new TypeToken<List<ExpressCompanyInfo>>(){}.getType());
							if(companies != null && companies.size() > 0) {
								mCompanySelectDialog = new CompanySelectDialog(getActivity());
								mCompanySelectDialog.setExpressCompanyInfos(companies);
								mCompanySelectDialog.setCompanySelectDialogListener(CourierFragment.this);
								mCompanySelectDialog.show();
							}
						}else{
							Toast.makeText(getActivity(),
									UserConfigure.getRequestRsStr(response.getString("code"),response.getString("desc")),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Toast.makeText(getActivity(),
								"获得快递公司失败",
								Toast.LENGTH_LONG).show();
						AppLog.e("compaylist:"+e.getMessage());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AppLog.e(error.toString());
					if(getActivity() != null)
						Toast.makeText(getActivity(),
								"获得快递公司失败",
								Toast.LENGTH_LONG).show();
				}
			});
	}
	/**
	 * Each photo branch must set imgState before showSwitchTakePhotoType, because the picker
	 * result and the later upload are filed under whatever slot imgState holds.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.join_courier:
				addCourier(getViewData());
				break;
				case R.id.companyselect_ly:
					getCompanys();
					break;
				case R.id.idfront_ly:
					imgState = IDFRONTIMG;
					showSwitchTakePhotoType();
					break;
				case R.id.idback_ly:
					imgState = IDBACKIMG;
					showSwitchTakePhotoType();
					break;
				case R.id.idandyou_ly:
					imgState = IDANDYOUIMG;
					showSwitchTakePhotoType();
					break;
			case R.id.join_courier_clause:
				startWebRuleActivity();
				break;
			}
		}
	};

	/**
	 * Reads the form through getView(), so it works only while the view exists. Join type 1 marks
	 * the courier application. The company id is 0 when no tag is set, and photos become e.g.
	 * "u1,u2,u3"; with one missing it would be ",u2,u3", which addCourier rejects.
	 */
	private PartnershipInfo getViewData() {
		PartnershipInfo mPartner = new PartnershipInfo();
		mPartner.setJoinType(1);
		mPartner.setName(((EditText) (getView().findViewById(R.id.courier_name))).getText().toString());
		mPartner.setTel(((EditText) (getView().findViewById(R.id.courier_tel))).getText().toString());
		mPartner.setComment(((EditText) (getView().findViewById(R.id.courier_comment))).getText().toString());
		mPartner.setArea(((EditText) (getView().findViewById(R.id.partner_address))).getText().toString());
		// The tag holds the Integer stored by companySelected; the cast unboxes it.
		mPartner.setCompanyId(companyname.getTag() == null ? 0 : (int )companyname.getTag());
		mPartner.setPhotos(idfrontIp+","+idbackIp+","+idandyouIP);
		return mPartner;
	}

	private void startWebRuleActivity() {
		Intent intent = new Intent(getActivity(), WebRuleActivity.class);
		intent.putExtra(WebRuleActivity.REWORD_URL, "file:///android_asset/join_courier_clause.html");
		intent.putExtra(WebRuleActivity.TITLE, "申请快递员条件");
		startActivity(intent);
	}

	/**
	 * Checks run in a fixed order and the first failure shows its toast and returns: required
	 * fields (as judged by PartnershipInfo.isEmpty), mobile format, company text, then all three
	 * uploaded photo URLs.
	 */
	private void addCourier(PartnershipInfo mCourier) {
		if(mCourier.isEmpty()){
			Toast.makeText(getActivity(),
					"姓名.电话.地区不能为空！",
					Toast.LENGTH_LONG).show();
			return;
		}
		if(!Validator.isMobile(mCourier.getTel())){
			Toast.makeText(getActivity(),
					"电话号码输入有误！",
					Toast.LENGTH_LONG).show();
			return;
		}
		if(TextUtils.isEmpty(companyname.getText().toString())){
			Toast.makeText(getActivity(),
					"请选择快递公司",
					Toast.LENGTH_LONG).show();
			return;
		}
		if(idandyouIP.isEmpty() || idfrontIp.isEmpty() || idbackIp.isEmpty()){
			Toast.makeText(getActivity(),
					"请您上传身份证",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Both callbacks below dismiss this dialog first, so it closes whatever the outcome.
		ProgressDialogUtil.getInstance().showProgressDialog(getActivity());
		VolleyUtil.getInstance(getActivity()).submitPartnershipInfo(mCourier, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtil.getInstance().dismissDialog();
				try {
					// A response without "code", or one after the user left, dismisses the dialog and shows nothing.
					if(getActivity() != null && response.has("code")){
						// Only the code string "10000" counts as success; any other code shows the
						// text that UserConfigure builds from code and desc.
						if(response.getString("code").equals("10000")) {
							ToastUtil.showToast(getActivity(),
									"申请快递员成功");
							// Success closes the host activity, not just this fragment.
							getActivity().finish();
						}else{
							Toast.makeText(getActivity(),
									UserConfigure.getRequestRsStr(response.getString("code"),response.getString("desc")),
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtil.getInstance().dismissDialog();
				if(getActivity() != null)
					Toast.makeText(getActivity(),
							"网络异常，请稍后重试。",
							Toast.LENGTH_LONG).show();
			}
		});

	}
	/**
	 * When the camera permission is missing this only asks for it, and the picker is opened later
	 * from onRequestPermissionsResult. Otherwise it opens the picker set to one image, with
	 * camera, preview and no crop.
	 */
	public void showSwitchTakePhotoType() {
		if(PhoneUtil.notPermission(Manifest.permission.CAMERA,getActivity())){
			requestPermissions(new String[]{Manifest.permission.CAMERA},MY_PERMISSIONS_REQUEST_CAMERA);
		}else {
			Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
			// set MaxImageSelectNum
			intent.putExtra("MaxSelectNum", 1);
			// set MaxImageNumMode single or mult
			intent.putExtra("SelectMode", ImageSelectorActivity.MODE_SINGLE);
			// cameraMode false or true
			intent.putExtra("ShowCamera", true);
			intent.putExtra("EnablePreview", true);
			intent.putExtra("EnableCrop", false);
			startActivityForResult(intent, ImageSelectorActivity.REQUEST_IMAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == MY_PERMISSIONS_REQUEST_CAMERA){
			// Only the first result is checked since one permission is requested; a null or empty
			// result array falls into the else branch and still opens the picker.
			if(grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
				Toast.makeText(getActivity(),
						"请您在设置中打开裹裹的照相功能",
						Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
				// set MaxImageSelectNum
				intent.putExtra("MaxSelectNum", 1);
				// set MaxImageNumMode single or mult
				intent.putExtra("SelectMode", ImageSelectorActivity.MODE_SINGLE);
				// cameraMode false or true
				intent.putExtra("ShowCamera", true);
				intent.putExtra("EnablePreview", true);
				intent.putExtra("EnableCrop", false);
				startActivityForResult(intent, ImageSelectorActivity.REQUEST_IMAGE);
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, and super is not called for them.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
				AppLog.e("ImageSelectorActivity.REQUEST_IMAGE!");
				// The picker returns a list of local paths in "outputList"; only the first is
				// used.
				ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
				if(images == null || images.isEmpty()){
					AppLog.e("images == null || images.isEmpty()!");
					return;
				}
				// An imgState outside the three slots stores no path, but the upload below still
				// starts.
				switch (imgState){
					case IDFRONTIMG:
						frontphotourl = images.get(0);
						break;
					case IDBACKIMG:
						backphotourl = images.get(0);
						break;
					case IDANDYOUIMG:
						andYouurl = images.get(0);
						break;
				}
				// The upload result arrives later through uploadResponseListener, which depends on
				// imgState still naming this slot.
				VolleyUtil.getInstance(getActivity()).uploadPhoto(images.get(0), uploadResponseListener);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void companySelected(String companyName,int companyId) {
		if(!companyName.isEmpty()) {
			companyname.setText(companyName);
			companyname.setTag(Integer.valueOf(companyId));
		}else{
			companyname.setText("");
			companyname.setTag(null);
		}
	}

	/**
	 * Turns upload outcomes into Handler messages; progress updates are ignored.
	 */
	HttpUrlConnectUpLoader.ResponseListener uploadResponseListener = new HttpUrlConnectUpLoader.ResponseListener() {
		@Override
		public void progress(long fileLength, long progressLength) {

		}

		@Override
		public void onResponse(String str) {
			if(getActivity() == null)
				return;
			// The stored value is only appended to the log line.
			Object ips = SharedPreferencesUtils.getParam(getActivity(),"beldatec_app_ip","");
			AppLog.e("uploadresponse: "+str+ips);
			ProgressDialogUtil.getInstance().dismissDialog();
			try {
				JSONObject jsonObject = new JSONObject(str);
				// Success needs code "10000" and a "data" field, whose string is taken as the
				// uploaded photo's URL.
				if (str != null && jsonObject.has("code") && jsonObject.getString("code").equals("10000") && jsonObject.has("data")) {
					String photoUrl = jsonObject.getString("data");
					handler.obtainMessage(TAKEPHOTO_LOADSUCCESS, photoUrl).sendToTarget();
					AppLog.e("uploadresponse:photoUrl "+photoUrl);
				} else {
					// getString throws if "code" or "desc" is missing; the catch then posts the
					// exception text instead.
					handler.obtainMessage(TAKEPHOTO_ERROR, UserConfigure.getRequestRsStr(jsonObject.getString("code"), jsonObject.getString("desc"))).sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(TAKEPHOTO_ERROR, e.toString()).sendToTarget();
			}
		}

		@Override
		public void onError(int errorCode) {
			AppLog.d("upload httpConnection code: "+errorCode);
			ProgressDialogUtil.getInstance().dismissDialog();
			// The int is boxed into msg.obj, and the Handler shows it in the error toast.
			handler.obtainMessage(TAKEPHOTO_ERROR, errorCode).sendToTarget();
		}
	};

	/**
	 * Message what values shared by uploadResponseListener and the Handler.
	 */
	private static final int TAKEPHOTO_ERROR = 100;
	private static final int TAKEPHOTO_LOADSUCCESS = 101;
	/**
	 * Stores the server URL for the slot named by imgState and shows a preview decoded from the
	 * local path saved in onActivityResult; if imgState changed since that pick, both go to the
	 * newer slot.
	 */
	public void setImageVIew(String photoUrl) {
		switch (imgState){
			case IDFRONTIMG:
				idfrontIp = photoUrl;
				idfrontimg.setImageBitmap(compressImage(frontphotourl));
				break;
			case IDBACKIMG:
				idbackIp = photoUrl;
				idbackimg .setImageBitmap(compressImage(backphotourl));
				break;
			case IDANDYOUIMG:
				idandyouIP = photoUrl;
				idandyouimg.setImageBitmap(compressImage(andYouurl));
				break;
		}
	}

	/**
	 * Decodes twice: first bounds only to read the height, then a subsampled RGB_565 bitmap (2
	 * bytes per pixel, no alpha). A 3000px-tall image gives 3000/200 = 15, which the decoder
	 * rounds down to a power of two, 8, giving a 375px-tall preview. A 150px image gives 0, raised
	 * to 1. An unreadable path returns null.
	 */
	public Bitmap compressImage(String filePath) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);

		// sample down so the decoded height is about 200px
		int BILI = (int) (opts.outHeight / 200f);
		if (BILI < 1)
			BILI = 1;
		opts.inSampleSize = BILI;
		opts.inDensity = DisplayMetrics.DENSITY_LOW;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, opts);
	}
}
