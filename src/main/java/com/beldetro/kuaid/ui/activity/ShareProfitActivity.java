/*
 * Invitation screen that shares the user's invite code, either as a QR code drawn on screen or as
 * a link sent through the Umeng share SDK to WeChat friends or moments. onCreate loads the VIP
 * flag, invite code and selected area code from shared preferences in initDate. initView then
 * binds the views and routes every click to onClick. Both sharing paths build the same target link
 * from Defaultcontent.url, the invite code and a city code derived from the stored area code. The
 * bottom panel switches between a row of share targets and the QR image, depending on which option
 * was tapped.
 */
package com.beldetro.kuaid.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.apshare.Defaultcontent;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.StringUtils;
import com.beldatec.libzxing.encoding.EncodingUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

public class ShareProfitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Logo image attached to every share that chatClick builds.
     */
    UMImage image = new UMImage(this, R
            .drawable.logo);//资源文件


    private TextView code_tv, hinttv, bottom_title;
    private LinearLayout sharelayout, bottomllay;
    private ImageView code_img;

    /**
     * These values are read once in initDate and are not refreshed while the screen stays open, so
     * changes saved elsewhere appear only in a new instance.
     */
    private String isVip; //是否为vip
    private String invtCode;
    private String adcode;



    /**
     * Created only by shareDialogShow; the sharetv and viptv cases in onClick dismiss it, so they
     * rely on that dialog having been shown.
     */
    private Dialog mDialog;

    /**
     * Umeng reports the share outcome here. A successful share closes the share panel, a failure
     * shows a toast naming the platform, and a cancel does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            //分享结果的监听，成功后的回调
            Log.e("plat", "platform" + platform);
            sharelayout.setVisibility(View.GONE);

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            //分享失败的监听
            Toast.makeText(ShareProfitActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.e("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            //分享取消的监听
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the layout draw behind a translucent navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_shareprofit);
        initDate();
        initView();
    }

    private void initDate() {
        // Each stored value is read with a default: 0 for the VIP flag, empty for the invite code,
        // and a fixed fallback area code when none was selected; all are kept as strings.
        Object vip = SharedPreferencesUtils.getParam(this, "isVip", 0);
        isVip = vip.toString();
        Object code = SharedPreferencesUtils.getParam(this, "invtCode", "");
        invtCode = code.toString();
        Object clientSelectAdcode = SharedPreferencesUtils.getParam(this, "beldatec_clientselectadcode", "3201");
        adcode = clientSelectAdcode.toString();
    }

    private void initView() {
         hinttv = (TextView) findViewById(R.id.hinttv);
        code_tv = (TextView) findViewById(R.id.code_tv);
        sharelayout = (LinearLayout) findViewById(R.id.sharelayout);
        code_img = (ImageView) findViewById(R.id.code_img);
        bottomllay = (LinearLayout) findViewById(R.id.bottomllay);
        bottom_title = (TextView) findViewById(R.id.bottom_title);

        findViewById(R.id.select_1).setOnClickListener(this);
        findViewById(R.id.select_2).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.canceltv).setOnClickListener(this);
        findViewById(R.id.select_3).setOnClickListener(this);
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
        // The hint and the invite code are made visible, and the code text is set from the stored
        // value, which is empty for a user without a code.
        hinttv.setVisibility(View.VISIBLE);
        code_tv.setVisibility(View.VISIBLE);
        code_tv.setText(invtCode);
    }

    public void showBottomShares() {
        sharelayout.setVisibility(View.VISIBLE);
    }

    public void hideBottomShares() {
        sharelayout.setVisibility(View.GONE);
    }


    public void shareDialogShow() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_share, null);
        contentView.findViewById(R.id.viptv).setOnClickListener(this);
        contentView.findViewById(R.id.sharetv).setOnClickListener(this);
        mDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        mDialog.setContentView(contentView);
        mDialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            // Opens the panel in share mode, showing the share-target row and hiding the QR image,
            // the reverse of setImgView.
            case R.id.share_btn:
                bottom_title.setText("分享给朋友");
                bottom_title.setTextColor(getResources().getColor(R.color.default_text_two));
                bottomllay.setVisibility(View.VISIBLE);
                code_img.setVisibility(View.GONE);
                sharelayout.setVisibility(View.VISIBLE);
                break;
            // Both cancel controls only hide the panel and leave its inner mode as it was.
            case R.id.share_cancel:
            case R.id.canceltv:
                sharelayout.setVisibility(View.GONE);
                break;
            case R.id.select_1:
                setImgView();
                break;
            case R.id.select_2:
                chatClick(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.select_3:
                chatClick(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.sharetv:
                mDialog.dismiss();
                sharelayout.setVisibility(View.VISIBLE);
                break;
            case R.id.viptv:
                // Tourists are sent to login and others to the VIP screen; either way the dialog
                // is dismissed and this screen finishes.
                if (isTourist()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, VIPActivity.class));
                }

                mDialog.dismiss();
                finish();
                break;
        }
    }

    public void setImgView() {
        bottom_title.setText("邀请朋友扫码");
        bottom_title.setTextColor(getResources().getColor(R.color.title_color));
        code_img.setVisibility(View.VISIBLE);
        bottomllay.setVisibility(View.GONE);
        try {
            // The QR payload is the same link that chatClick shares. For example, invite code AB12
            // gives the base URL followed by AB12&adcode= and the city code derived from the
            // stored area code.
            String url = Defaultcontent.url + invtCode + "&adcode=" + StringUtils.getCityAdcodeByDistrict(adcode);
            // Encodes the link as a 400 by 400 bitmap and passes the app logo bitmap to the
            // encoder.
            Bitmap qrCode = EncodingUtils.createQRCode(url, 400, 400, BitmapFactory.decodeResource(this.getResources(), R.drawable.logo));
            code_img.setImageBitmap(qrCode);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public void chatClick(SHARE_MEDIA plamform) {
        // Builds one share from the default text, title and logo image, sends it to the chosen
        // platform and reports the outcome to umShareListener.
        ShareAction action = new ShareAction(this);
        action.withText(Defaultcontent.text);
        action.withMedia(image);
        action.withTitle(Defaultcontent.title);
        action.withTargetUrl(Defaultcontent.url + invtCode + "&adcode=" + 
                StringUtils.getCityAdcodeByDistrict(adcode));
        action.setPlatform(plamform)
                .setCallback(umShareListener)
                .share();
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Umeng SDK receives the result from the platform app it opened for
        // sharing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");

    }


    /**
     * Same check as in SettingActivity: an absent or empty client token marks the user as a
     * tourist.
     */
    public boolean isTourist() {
        Object obj = SharedPreferencesUtils.getParam(this, "beldatec_clienttoken", "");
        if (obj == null || obj.toString().equals("")) {
            return true;
        } else {
            return false;
        }
    }
}
