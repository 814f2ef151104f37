/*
 * Robolectric tests for JoinActivity with its courier, partner and micro-site fragments, for
 * ShareProfitActivity, and for the share callback screens. All reached from a signed-in
 * MainActivity through drawer rows 3 and 2. home() signs in TEL and builds the home screen; open()
 * taps a drawer row and follows the launch. Form helpers type text, choose a company in
 * CompanySelectDialog and answer the image picker with files written from backend.store.files.
 * Submissions are then found in backend.accounts.applications by phone and join type, since that
 * list persists between tests.
 */
package com.beldetro.kuaid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.kuaid.apshare.Defaultcontent;
import com.beldetro.kuaid.apshare.ShareEntryActivity;
import com.beldetro.kuaid.net.entity.ExpressCompanyInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.ui.activity.JoinActivity;
import com.beldetro.kuaid.ui.activity.MainActivity;
import com.beldetro.kuaid.ui.activity.ShareProfitActivity;
import com.beldetro.kuaid.ui.activity.WebRuleActivity;
import com.beldetro.kuaid.ui.fragment.CourierFragment;
import com.beldetro.kuaid.ui.fragment.JoinWechatFragment;
import com.beldetro.kuaid.ui.fragment.PartnerFragment;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.view.CompanySelectDialog;
import com.beldetro.kuaid.wxapi.WXEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.AccountApi;

/** Join as courier, partner or micro site; clause pages; the invite code and its QR code; share callbacks. */
public class JoinTest extends AppTest {
	/**
	 * The signed-in user for every screen; applicant phones differ per test so each test finds its
	 * own application.
	 */
	private static final String TEL = "13912345678";

	@Test
	public void courierApplicationWithCompanyAndThreePhotosIsSubmitted() throws Exception {
		final JoinActivity join = joinScreen();
		View form = fragment(join, CourierFragment.class).getView();
		// Returns the served paths of the three photos so their bytes can be compared after the
		// submit.
		String[] photos = courierForm(join, form, "13700000001");
		form.findViewById(R.id.join_courier).performClick();
		// A successful submit finishes the join screen.
		await("submit", finished(join));
		assertEquals("申请快递员成功", ShadowToast.getTextOfLatestToast());

		// joinType 1 is a courier application.
		AccountApi.Application a = application("13700000001", 1);
		assertEquals("张三|南京市玄武区|三年经验|2", a.name + "|" + a.area + "|" + a.comment + "|" + a.companyId);
		// Stored photos are compared by content, in slot order, with the files that were picked.
		String[] stored = a.photos.split(",");
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(backend.store.files.get(photos[i]), backend.store.files.get(stored[i]));
		}
	}

	@Test
	public void repeatedCourierApplicationShowsCode40008() throws Exception {
		// An earlier courier application with the same phone makes the backend refuse the new one.
		AccountApi.Application old = new AccountApi.Application();
		old.joinType = 1;
		old.tel = "13700000002";
		backend.accounts.applications.add(old);
		final JoinActivity join = joinScreen();
		View form = fragment(join, CourierFragment.class).getView();
		courierForm(join, form, old.tel);
		form.findViewById(R.id.join_courier).performClick();
		await("40008", toast("重复提交申请加入错误"));
		// On the refusal the screen stays open.
		assertFalse(join.isFinishing());
		// application returns the first match, which must still be the old object.
		assertEquals(old, application(old.tel, 1));
	}

	@Test
	public void courierFormRulesStopAtTheFirstMissingPiece() throws Exception {
		JoinActivity join = joinScreen();
		View form = fragment(join, CourierFragment.class).getView();
		View submit = form.findViewById(R.id.join_courier);
		// An empty form stops at the name, phone and area check.
		submit.performClick();
		assertEquals("姓名.电话.地区不能为空！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.courier_name, "张三");
		// A seven-digit phone fails the number check.
		type(form, R.id.courier_tel, "1391234");
		type(form, R.id.partner_address, "南京市玄武区");
		submit.performClick();
		assertEquals("电话号码输入有误！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.courier_tel, "13700000003");
		submit.performClick();
		// The company is checked before the ID photos.
		assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());
		chooseCompany(form, "顺丰速运");
		submit.performClick();
		assertEquals("请您上传身份证", ShadowToast.getTextOfLatestToast());

		// a picked file that cannot be read: the upload reports 4001
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		form.findViewById(R.id.idfront_ly).performClick();
		// A path that does not exist makes the upload answer with error code 4001.
		pick(join, "/no/such/photo.png");
		await("upload error", toast("图片上传失败，错误码：4001!"));
		// Only slot 0 is filled, so the ID check still fails and nothing is stored.
		upload(join, form, 0); // a readable one then goes up
		submit.performClick();
		assertEquals("请您上传身份证", ShadowToast.getTextOfLatestToast());
		assertNull(application("13700000003", 1));
	}

	/** The camera permission answer reaches the fragment: a denial explains, a grant opens the picker. */
	@Test
	public void cameraPermissionAnswerReachesTheCourierForm() throws Exception {
		JoinActivity join = joinScreen();
		View form = fragment(join, CourierFragment.class).getView();
		String[] camera = {Manifest.permission.CAMERA};
		ShadowActivity shadow = shadowOf(join);

		form.findViewById(R.id.idfront_ly).performClick();
		// Answers with the request code the activity itself used, so the answer reaches the form.
		join.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, camera,
				new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("请您在设置中打开裹裹的照相功能", ShadowToast.getTextOfLatestToast());
		// After a denial no picker was started.
		assertNull(started(join, ImageSelectorActivity.class));

		form.findViewById(R.id.idfront_ly).performClick();
		// Set on the application too, so a later permission check sees the grant.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
		join.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, camera,
				new int[]{PackageManager.PERMISSION_GRANTED});
		Intent picker = started(join, ImageSelectorActivity.class);
		// The picker is asked to return a single image.
		assertEquals(1, picker.getIntExtra("MaxSelectNum", 0));
	}

	/** Tab 1 (partner, joinType 2) and tab 2 (micro site, joinType 3): rules, then the submit. */
	@Test
	public void partnerAndWechatApplicationsAreSubmitted() throws Exception {
		// By these arrays, tapping the join_courier view shows PartnerFragment and join_wechat
		// shows JoinWechatFragment.
		int[] tabs = {R.id.join_courier, R.id.join_wechat};
		Class<?>[] forms = {PartnerFragment.class, JoinWechatFragment.class};
		String[] done = {"申请合伙人成功", "申请微站点成功"};
		MainActivity main = home();
		for (int i = 0; i < 2; i++) {
			// Opened anew in each pass because the previous screen finished on submit.
			final JoinActivity join = (JoinActivity) open(main, 3, JoinActivity.class);
			join.findViewById(tabs[i]).performClick();
			View form = fragment(join, forms[i]).getView();
			form.findViewById(R.id.join_partner).performClick();
			assertEquals("抱歉，姓名.电话.地区不能为空！", ShadowToast.getTextOfLatestToast());
			type(form, R.id.partner_name, "李四");
			// A ten-digit number starting with 2 fails the number check.
			type(form, R.id.partner_phone, "2391234567");
			type(form, R.id.partner_address, "上海市");
			type(form, R.id.partner_comment, "有门店");
			form.findViewById(R.id.join_partner).performClick();
			assertEquals("抱歉，电话号码输入有误！", ShadowToast.getTextOfLatestToast());
			type(form, R.id.partner_phone, "13700000004");
			form.findViewById(R.id.join_partner).performClick();
			await("submit", finished(join));
			assertEquals(done[i], ShadowToast.getTextOfLatestToast());
			// joinType is 2 for the partner pass and 3 for the micro-site pass.
			AccountApi.Application a = application("13700000004", i + 2);
			assertEquals("李四|上海市|有门店", a.name + "|" + a.area + "|" + a.comment);
		}
	}

	/** The user leaves the join screen before the backend answers a submit: the answer finds no screen. */
	@Test
	public void submitAnsweredAfterLeavingTheJoinScreenIsDropped() throws Exception {
		// Same tab to fragment mapping as partnerAndWechat..., plus join_partner showing
		// CourierFragment; the submit ids follow each fragment.
		int[] tabs = {R.id.join_partner, R.id.join_courier, R.id.join_wechat};
		Class<?>[] forms = {CourierFragment.class, PartnerFragment.class, JoinWechatFragment.class};
		int[] submits = {R.id.join_courier, R.id.join_partner, R.id.join_partner};
		home();
		for (int i = 0; i < 3; i++) {
			ActivityController<JoinActivity> c = Robolectric.buildActivity(JoinActivity.class).setup();
			c.get().findViewById(tabs[i]).performClick();
			View form = fragment(c.get(), forms[i]).getView();
			if (i == 0) {
				courierForm(c.get(), form, "13700000005");
			} else {
				type(form, R.id.partner_name, "李四");
				type(form, R.id.partner_phone, "13700000005");
				type(form, R.id.partner_address, "上海市");
			}
			// Created before the click, so the backend answer to that submit can be noticed.
			Callable<Boolean> heard = answer("submitPartnershipInfo");
			// While this thread holds the store lock, any backend step taking the same lock waits
			// until the screen is destroyed.
			synchronized (backend.store) {
				form.findViewById(submits[i]).performClick();
				c.get().findViewById(R.id.receiving_back).performClick();
				c.pause().stop().destroy();
			}
			await("answer", heard);
			// The application is still stored, with joinType i + 1.
			assertNotNull(application("13700000005", i + 1));
		}
	}

	@Test
	public void eachTabsClauseOpensItsAssetPage() throws Exception {
		int[] tabs = {R.id.join_partner, R.id.join_courier, R.id.join_wechat};
		Class<?>[] forms = {CourierFragment.class, PartnerFragment.class, JoinWechatFragment.class};
		// The courier form names its clause view differently from the other two.
		int[] clauses = {R.id.join_courier_clause, R.id.join_clause, R.id.join_clause};
		String[] pages = {"join_courier_clause.html", "join_partner_clause.html", "join_wechat_clause.html"};
		String[] titles = {"申请快递员条件", "合伙人条件", "微站点条件"};
		JoinActivity join = joinScreen();
		for (int i = 0; i < 3; i++) {
			join.findViewById(tabs[i]).performClick();
			fragment(join, forms[i]).getView().findViewById(clauses[i]).performClick();
			WebRuleActivity rule = next(join, WebRuleActivity.class);
			assertTrue(screen(rule), screen(rule).contains(titles[i]));
			WebView web = (WebView) rule.findViewById(R.id.webview);
			// The page is loaded from the app's assets by file URL.
			assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
			InputStream page = rule.getAssets().open(pages[i]);
			// The \A delimiter makes Scanner return the whole stream as one token.
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains(titles[i]));
			page.close();
		}
	}

	@Test
	public void inviteCodeAndItsQrCodeOfTheShareLink() throws Exception {
		// A district adcode; the link below carries the city code 320100 made from 320102.
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "beldatec_clientselectadcode", "320102");
		ShareProfitActivity share = (ShareProfitActivity) open(home(), 2, ShareProfitActivity.class);
		// The invite code is read from the backend's user for TEL.
		String code = backend.store.userByPhone(TEL).invtCode;
		assertEquals(code, ((TextView) share.findViewById(R.id.code_tv)).getText().toString());
		share.findViewById(R.id.share_btn).performClick();
		// select_1 shows the QR image of the share link.
		share.findViewById(R.id.select_1).performClick();

		ImageView img = (ImageView) share.findViewById(R.id.code_img);
		assertEquals(View.VISIBLE, img.getVisibility());
		Bitmap qr = ((BitmapDrawable) img.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// Reads the pixels so ZXing can decode the QR image back into its text.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(Defaultcontent.url + code + "&adcode=320100", link);
	}

	/** UMeng's share is not rebuilt: its stand-in fails, and the screen shows the listener's toast. */
	@Test
	public void sharingToWechatAndMomentsShowsTheFailure() throws Exception {
		Activity share = open(home(), 2, ShareProfitActivity.class);
		share.findViewById(R.id.share_btn).performClick();
		assertEquals(View.VISIBLE, share.findViewById(R.id.sharelayout).getVisibility());
		// select_2 and select_3 each report their failure through a toast named after the
		// platform.
		share.findViewById(R.id.select_2).performClick();
		await("WeChat answer", toast("WEIXIN 分享失败啦"));
		share.findViewById(R.id.select_3).performClick();
		await("Moments answer", toast("WEIXIN_CIRCLE 分享失败啦"));
	}

	@Test
	public void shareAndWechatCallbackScreensAreDeclaredAndOpen() throws Exception {
		Class<?>[] screens = {ShareEntryActivity.class, WXEntryActivity.class};
		for (Class<?> c : screens) {
			// Both callback screens must be exported in the manifest.
			assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), c), 0).exported);
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) c).setup().get();
			// Each finishes right after setup.
			assertTrue(a.isFinishing());
		}
	}

	private JoinActivity joinScreen() {
		// Drawer row 3 opens the join screen.
		return (JoinActivity) open(home(), 3, JoinActivity.class);
	}

	/** The home screen of a signed-in user, with VolleyUtil made as the launcher leaves it. */
	private MainActivity home() {
		// Signs in on every call, so each screen sees the same user.
		signIn(TEL);
		VolleyUtil.getInstance(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps a drawer entry of the home screen and opens the screen it starts. */
	private static Activity open(MainActivity main, int entry, Class<? extends Activity> type) {
		((ListView) main.findViewById(R.id.slidelistv)).performItemClick(null, entry, entry);
		// Follows the launch the drawer tap started.
		return next(main, type);
	}

	/** The backend stand-in lives for the whole run: applications are told apart by phone. */
	private AccountApi.Application application(String tel, int joinType) {
		// Read without the store lock; returns the first match or null.
		for (AccountApi.Application a : backend.accounts.applications) {
			if (a.tel.equals(tel) && a.joinType == joinType) {
				return a;
			}
		}
		return null;
	}

	/** The next started activity of the given class, skipping others (such as permission requests). */
	private static Intent started(Activity from, Class<?> type) {
		Intent intent;
		// Intents of other classes, including implicit ones, are consumed and dropped while
		// searching.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** Fills the courier form completely; returns the served paths of the three picked photos. */
	private String[] courierForm(JoinActivity join, View form, String tel) throws Exception {
		type(form, R.id.courier_name, "张三");
		type(form, R.id.courier_tel, tel);
		type(form, R.id.partner_address, "南京市玄武区");
		type(form, R.id.courier_comment, "三年经验");
		chooseCompany(form, "顺丰速运");
		// With camera already granted, tapping a slot leads to the picker that upload answers.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		String[] photos = new String[3];
		for (int i = 0; i < 3; i++) {
			photos[i] = upload(join, form, i);
		}
		return photos;
	}

	/** Picks a picture for ID photo slot i (0 front, 1 back, 2 with you) and waits until it shows. */
	private String upload(JoinActivity join, View form, int i) throws Exception {
		int[] slots = {R.id.idfront_ly, R.id.idback_ly, R.id.idandyou_ly};
		int[] images = {R.id.idfrontimg, R.id.idbackimg, R.id.idandyouimg};
		// Slot i uses served file /files/logo/1.png to 3.png.
		String served = "/files/logo/" + (i + 1) + ".png";
		File file = new File(join.getCacheDir(), "id" + i + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// Copies the served bytes into a cache file, so the uploaded photo can be compared with
		// the served one.
		out.write(backend.store.files.get(served));
		out.close();
		form.findViewById(slots[i]).performClick();
		pick(join, file.getPath());
		final ImageView image = (ImageView) form.findViewById(images[i]);
		// The picked image shows only after it is loaded, so the drawable is polled.
		await("photo " + i, new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
		return served;
	}

	private void chooseCompany(View form, String name) throws Exception {
		form.findViewById(R.id.companyselect_ly).performClick();
		await("company list", new Callable<Boolean>() {
			public Boolean call() {
				// The company list opens as a dialog only once it is loaded.
				return ShadowDialog.getLatestDialog() instanceof CompanySelectDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's list is found by type, searching from its decor view.
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Clicks every row whose company name matches.
			if (((ExpressCompanyInfo) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// Choosing a company closes the dialog and writes the name on the form.
		assertFalse(dialog.isShowing());
		assertEquals(name, ((TextView) form.findViewById(R.id.companyname)).getText().toString());
	}

	/** Answers the image picker the form opened with one chosen file. */
	private static void pick(Activity join, String path) {
		// Fails at once when the form started no picker.
		Intent picker = started(join, ImageSelectorActivity.class);
		assertNotNull(picker);
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(path);
		// The picker's answer lists the chosen path under "outputList".
		shadowOf(join).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", chosen));
	}

	private static Fragment fragment(JoinActivity join, Class<?> type) {
		// Idling lets the fragment transaction from a tab click commit before the search.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Fragment f : join.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		// Fails the test when no fragment of the type is attached.
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/**
	 * Depth-first search returning the first view of the type in child order, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}


}
