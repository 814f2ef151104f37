/*
 * Robolectric tests that drive the profile area of the app from a signed-in home screen. They
 * cover editing personal info, the message list and its unread badge, settings with the update
 * check and download, feedback and dialling, the local config screen, and two direct server calls.
 * Each test signs in a distinct phone number and builds MainActivity through home. It then reaches
 * screens by tapping drawer rows or buttons and following the started activity with next or
 * opened. Results are checked on screen and in the in-memory backend, and await covers work that
 * finishes asynchronously.
 */
package com.beldetro.kuaid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.kuaid.net.entity.ApkInfo;
import com.beldetro.kuaid.net.entity.AppConfig;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.ui.activity.AboutActivity;
import com.beldetro.kuaid.ui.activity.ConfigActivity;
import com.beldetro.kuaid.ui.activity.CustormServiceActivity;
import com.beldetro.kuaid.ui.activity.MainActivity;
import com.beldetro.kuaid.ui.activity.MessageDetailActivity;
import com.beldetro.kuaid.ui.activity.NewPasswordActivity;
import com.beldetro.kuaid.ui.activity.PersonInfoActivity;
import com.beldetro.kuaid.ui.activity.ResetPayPdActivity;
import com.beldetro.kuaid.ui.activity.SettingActivity;
import com.beldetro.kuaid.ui.activity.UpgradeActivity;
import com.beldetro.kuaid.ui.activity.UserMessageActivity;
import com.beldetro.kuaid.ui.activity.WebRuleActivity;
import com.beldetro.kuaid.util.ConfigUtil;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.util.TimeUtils;
import com.beldetro.kuaid.view.PullToRefreshLayout;
import com.google.gson.Gson;
import com.yongchun.library.view.ImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import backend.AccountApi;
import backend.Backend;
import backend.FtpStandIn;
import backend.Store;

/** Profile, messages, settings with the update, customer service and the config screen. */
public class ProfileTest extends AppTest {

	/**
	 * Controller of the latest home screen built by home(String). It is kept so a test can drive
	 * that activity's lifecycle later, as the message test does with pause().resume().
	 */
	private ActivityController<MainActivity> home;

	/** The home screen of a signed-in user, from which the app opens the screens of this area. */
	private MainActivity home(String phone) {
		// Signing in comes before the activity is built, so MainActivity starts as this user.
		signIn(phone);
		// Both permissions are granted on the application shadow before MainActivity exists.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
		VolleyUtil.getInstance(RuntimeEnvironment.getApplication()); // made by the launcher
		// setup() takes the activity through create, start and resume in one call.
		home = Robolectric.buildActivity(MainActivity.class).setup();
		// Without this, the queue of started activities would still hold that intent, and the
		// screen a test expects next would not be the first one read.
		shadowOf(home.get()).clearNextStartedActivities(); // the permission request
		return home.get();
	}

	/** Taps a row of the home drawer. */
	private static void drawer(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.slidelistv);
		// A fresh row view comes from the adapter and goes to performItemClick with the row as
		// both position and id, so the list's item-click listener runs as for a tap. The tests use
		// row 4 for messages, 5 for customer service and 6 for settings.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/**
	 * Returns the direct child of the dialog's content root whose text equals label. Every child
	 * is cast to TextView, so any other kind of child fails with a ClassCastException. When
	 * nothing matches, the AssertionError names the missing label.
	 */
	private static TextView row(Dialog dialog, String label) {
		ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
		root = (ViewGroup) root.getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (((TextView) root.getChildAt(i)).getText().toString().equals(label)) {
				return (TextView) root.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label);
	}

	/**
	 * Opens personal info from the header and checks the number and default avatar. It then
	 * changes the avatar, nickname, sex and birthday, and reopens the screen to read all four back
	 * from the server.
	 */
	@Test
	public void personInfoShowsUserAndChangesAvatarNicknameSexAndBirthday() throws Exception {
		MainActivity main = home("13800009001");
		final Store.User u = backend.store.userByPhone("13800009001");
		main.findViewById(R.id.headlayout).performClick();
		final PersonInfoActivity person = next(main, PersonInfoActivity.class);
		// The phone field is filled from the server's user, so this waits until the loaded user's
		// userno shows.
		await("user info", () -> text(person, R.id.user_tel).equals(u.userno));
		final com.beldetro.kuaid.view.circleimage.CircleNetImageView avatar =
				(com.beldetro.kuaid.view.circleimage.CircleNetImageView) person.findViewById(R.id.user_img);
		// A user with no uploaded photo is shown the default image under the backend's file URL.
		assertEquals(Backend.fileUrl("/files/photo/default.png"), avatar.getImageURL());

		// a new avatar: the picker's path goes up as the multipart part "body", then modifyInfo
		person.findViewById(R.id.user_img_rly).performClick();
		Intent pick = shadowOf(person).getNextStartedActivity();
		assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		// 30000 seeded random bytes give content that is unique yet repeatable, so the served copy
		// can be compared byte for byte.
		byte[] photo = new byte[30000];
		new java.util.Random(7).nextBytes(photo);
		File file = new File(person.getCacheDir(), "me.png");
		Files.write(file.toPath(), photo);
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(file.getPath());
		// The selector's answer is delivered by hand as the string list extra outputList holding
		// one path, which is what starts the upload.
		shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", chosen));
		await("new avatar", () -> avatar.getImageURL().endsWith(".png") && !avatar.getImageURL().contains("default"));
		// After the upload the stored user's photoUrl names the new file, and the view shows its
		// file URL.
		assertEquals(Backend.fileUrl(u.photoUrl), avatar.getImageURL());
		// Downloading that URL shows the server kept exactly the bytes that were sent.
		try (InputStream in = new URL(avatar.getImageURL()).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}

		// the nickname goes out once typing pauses
		((EditText) person.findViewById(R.id.username)).setText("小明");
		// The main looper's clock has to move on by the pause before the nickname is sent. Three
		// seconds is enough to reach it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		await("nickname", () -> "小明".equals(u.nickname));

		person.findViewById(R.id.sex_tv).performClick();
		// The sex dialog lists its options as text rows, and the female one is tapped.
		row(ShadowDialog.getLatestDialog(), "女").performClick();
		await("sex", () -> text(person, R.id.sex_tv).equals("女"));

		person.findViewById(R.id.birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's lower bound is the first day of 1970, as TimeUtils converts it.
		assertEquals(TimeUtils.time2long("1970-01-01"), date.getDatePicker().getMinDate());
		// DatePicker months count from zero, so month 4 is May and the screen shows 1990-05-06.
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("birthday", () -> text(person, R.id.birthday).equals("1990-05-06"));

		// all of it reads back, the birthday kept through the later changes
		main.findViewById(R.id.headlayout).performClick();
		// This is a new instance, so its fields come from a fresh server read rather than the
		// edited screen.
		final PersonInfoActivity again = next(main, PersonInfoActivity.class);
		await("read back", () -> text(again, R.id.birthday).equals("1990-05-06"));
		assertEquals("小明", text(again, R.id.username));
		assertEquals("女", text(again, R.id.sex_tv));
		assertEquals(Backend.fileUrl(u.photoUrl), ((com.beldetro.kuaid.view.circleimage.CircleNetImageView) again.findViewById(R.id.user_img)).getImageURL());
	}

	/**
	 * Text colour of a message row's title, taken from a freshly built row view. The test tells
	 * unread rows from read ones by this colour.
	 */
	private static int titleColour(ListView list, int row) {
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.title)).getCurrentTextColor();
	}

	/**
	 * Reads the messages row (row 4) of the drawer. When the badge view is hidden it returns an
	 * empty string, so a hidden badge matches no count.
	 */
	private static String badge(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.slidelistv);
		TextView num = (TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.msgnumtv);
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	/**
	 * Seeds 14 messages, one of them already read, plus one for another user. It checks paging by
	 * 12, the read and unread colours, that opening a message marks it read, the badge counts, and
	 * a failed refresh.
	 */
	@Test
	public void messagesPageByTwelveOpenMarksReadAndBadgeCountsUnread() throws Exception {
		Store.User other = signIn("13800009003");
		// Another user's message must stay out of this user's list and badge.
		backend.accounts.message(other, "别人的", "不算");
		Store.User u = signIn("13800009002");
		for (int i = 1; i <= 14; i++) {
			backend.accounts.message(u, "消息" + i, "内容" + i);
		}
		// Marks the second newest message read, leaving 13 of this user's 14 unread. That is the
		// badge value awaited below.
		backend.accounts.messages.get(backend.accounts.messages.size() - 2).isread = 1;
		final MainActivity main = home("13800009002");
		await("badge", () -> badge(main).equals("13"));

		drawer(main, 4);
		final UserMessageActivity messages = opened(main, UserMessageActivity.class);
		final ListView list = (ListView) messages.findViewById(R.id.msg_list);
		// The first page holds 12 of the 14 messages.
		await("first page", () -> list.getAdapter().getCount() == 12);
		int unread = messages.getResources().getColor(R.color.default_text_two);
		int grey = messages.getResources().getColor(R.color.grey_light);
		// Newest first: row 0 is message 14, still unread. Row 1 is message 13, marked read above,
		// so it is grey.
		assertEquals(unread, titleColour(list, 0));
		assertEquals(grey, titleColour(list, 1));
		// Calling onLoadMore directly loads the next page, and 12 + 2 = 14 rows.
		messages.onLoadMore((PullToRefreshLayout) messages.findViewById(R.id.refresh_msg_pr));
		await("second page", () -> list.getAdapter().getCount() == 14);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The intent is peeked rather than taken, so it is still there for opened below and can be
		// reused in receiveResult.
		Intent open = shadowOf(messages).peekNextStartedActivityForResult().intent;
		MessageDetailActivity detail = opened(messages, MessageDetailActivity.class);
		assertTrue(screen(detail).contains("消息14 | " + TimeUtils.getTime(System.currentTimeMillis()) + " | 内容14"));
		final AccountApi.Message newest = backend.accounts.messages.get(backend.accounts.messages.size() - 1);
		// Opening the detail marks the newest message read on the server.
		await("read on open", () -> newest.isread == 1);
		detail.findViewById(R.id.back).performClick();
		assertEquals(112, shadowOf(detail).getResultCode());

		// Delivering the detail's result makes the list load again from its first page. The count
		// drops back to 12, and the newest row is now grey.
		shadowOf(messages).receiveResult(open, 112, shadowOf(detail).getResultIntent());
		await("reloaded", () -> list.getAdapter().getCount() == 12 && titleColour(list, 0) == grey);
		// Two of the 14 are now read, so the badge should show 12 once the home screen has paused
		// and resumed.
		home.pause().resume();
		await("badge after reading", () -> badge(main).equals("12"));

		// a refresh that meets a network error ends its pull
		unreachable();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Dragging the refresh layout down from y 100 to 300 starts a pull to refresh.
		drag(messages.findViewById(R.id.refresh_msg_pr), 100, 300);
		await("network error", toast("消息列表获取失败"));
		// The pull ends with its failure text shown in the layout.
		assertTrue(screen(messages).contains("刷新失败"));
	}

	@Test
	public void settingsShowVersionAndOpenPasswordsAboutAndTerms() throws Exception {
		MainActivity main = home("13800009004");
		drawer(main, 6);
		SettingActivity settings = opened(main, SettingActivity.class);
		// The test build reports version name 1.0.
		assertEquals("1.0", text(settings, R.id.version_name));
		settings.findViewById(R.id.resetpassword_ly).performClick();
		next(settings, NewPasswordActivity.class);
		settings.findViewById(R.id.resetcrashpassword_ly).performClick();
		next(settings, ResetPayPdActivity.class);
		settings.findViewById(R.id.about_layout).performClick();
		// The about screen shows the app name together with the same version.
		assertTrue(screen(next(settings, AboutActivity.class)).contains(settings.getString(R.string.app_name) + " | 版本 1.0"));
		settings.findViewById(R.id.law_layout).performClick();
		WebRuleActivity terms = next(settings, WebRuleActivity.class);
		assertEquals("法律条款", text(terms, R.id.webrule_title));
	}

	/** The settings screen of a signed-in user after "check for an update" was tapped. */
	private SettingActivity checkForUpdate(String phone) throws Exception {
		// home(phone) sets the home field, which the next line reads, so the two must stay in this
		// order.
		drawer(home(phone), 6);
		final SettingActivity settings = opened(home.get(), SettingActivity.class);
		settings.findViewById(R.id.version_layout).performClick();
		return settings;
	}

	/**
	 * A version newer than the installed one opens UpgradeActivity. The package is fetched over
	 * FTP and given to the installer through a content URI.
	 */
	@Test
	public void newerVersionDownloadsOverFtpAndHandsTheApkToTheInstaller() throws Exception {
		final SettingActivity settings = checkForUpdate("13800009005");
		await("upgrade", startsActivity(settings));
		// The upgrade screen is started for a result with request code 119.
		assertEquals(119, shadowOf(settings).peekNextStartedActivityForResult().requestCode);
		final UpgradeActivity upgrade = next(settings, UpgradeActivity.class);
		assertTrue(screen(upgrade).contains(AccountApi.VERSION_NAME + " | 1.下单流程更顺畅\n2.新增批量寄件\n3.修复已知问题 | 立即体验"));
		// The cancel button shows because this update is not forced, unlike the forced one in the
		// next test.
		assertEquals(View.VISIBLE, upgrade.findViewById(R.id.cancel).getVisibility());

		// on a device the public Download folder lies in the external storage the FileProvider serves
		File apk = new File(Constant.PaymentKey.APPDIR, "KYSingle-" + AccountApi.VERSION_NAME + ".apk");
		// The grandparent of APPDIR becomes external storage, so APPDIR sits at Download/kuaid
		// under it. That matches the content path asserted below.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constant.PaymentKey.APPDIR).getParent().getParent());
		// Robolectric reads no archive: the package manager is told the app and the download share the release key
		PackageManager pm = upgrade.getPackageManager();
		// The same Signature array goes to the installed package and to the archive, so the two
		// match.
		Signature[] release = {new Signature("c0ffee")};
		shadowOf(pm).getInternalMutablePackageInfo(upgrade.getPackageName()).signatures = release;
		PackageInfo archive = new PackageInfo();
		archive.packageName = upgrade.getPackageName();
		archive.signatures = release;
		// Registers what the package manager reports for the archive at the download path.
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		final TextView start = (TextView) upgrade.findViewById(R.id.start);
		// The first tap downloads the package. When it is done, the button changes to the install
		// label and the installer is started.
		start.performClick();
		await("installer", startsActivity(upgrade));
		Intent install = shadowOf(upgrade).getNextStartedActivity();
		assertEquals("安装", start.getText().toString());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The URI is the FileProvider authority plus the external root and the file's path under
		// external storage.
		assertEquals("content://com.beldetro.kuaid.fileProvider/external/Download/kuaid/" + apk.getName(), install.getData().toString());
		// The downloaded file opens as a zip whose assets/version.txt holds the served version
		// name. This shows the FTP bytes were written to that path.
		try (ZipFile zip = new ZipFile(apk)) {
			assertTrue(new String(zip.getInputStream(zip.getEntry("assets/version.txt")).readAllBytes()).contains(AccountApi.VERSION_NAME));
		}

		// "安装" again hands the same content URI on
		start.performClick();
		assertEquals(install.getData(), shadowOf(upgrade).getNextStartedActivity().getData());
	}

	@Test
	public void upToDateVersionOnlyToastsAndForcedUpdateCannotBeLeft() throws Exception {
		// Setting the installed versionCode to 2 makes the check find nothing newer. Only a toast
		// follows, and no screen starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		final SettingActivity settings = checkForUpdate("13800009006");
		await("toast", () -> "您已使用的最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(settings).getNextStartedActivity());

		ApkInfo info = new Gson().fromJson("{versionCode:'3',versionName:'1.2',description:'必须更新',isForceUpdate:1,"
				+ "appVersionUrl:'ftp://localhost:" + FtpStandIn.PORT + "/apk/kuaid-1.2.apk'}", ApkInfo.class);
		Intent intent = new Intent(settings, UpgradeActivity.class).putExtra("apk_info", info);
		UpgradeActivity forced = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
		// Cancel is hidden for a forced update.
		assertEquals(View.GONE, forced.findViewById(R.id.cancel).getVisibility());
		forced.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is swallowed, so the forced screen stays open.
		assertFalse(forced.isFinishing());

		// a download that failed (the package is not served yet) can be tried again
		final TextView start = (TextView) forced.findViewById(R.id.start);
		start.performClick();
		// The failed first download shows up only as a log line under the kuaid tag that starts
		// with FTP Exception.
		await("failure", () -> ShadowLog.getLogsForTag("kuaid").stream().anyMatch(l -> l.msg.startsWith("FTP Exception")));
		FtpStandIn.start("1.2");
		// Each poll clicks again, so retries go on until one download finishes and the button
		// shows the install label.
		await("second download", () -> {
			start.performClick();
			return start.getText().toString().equals("安装");
		});
	}

	/**
	 * Covers the dial intent for the service number, the refusal of empty feedback, and a stored
	 * submission tied to the user.
	 */
	@Test
	public void feedbackIsSubmittedAndContactDialsTheServiceNumber() throws Exception {
		MainActivity main = home("13800009007");
		drawer(main, 5);
		final CustormServiceActivity service = opened(main, CustormServiceActivity.class);
		service.findViewById(R.id.contact).performClick();
		// The dial intent is only started, never placed, so no call is made.
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000-000-000", dial.getData().toString());

		service.findViewById(R.id.sumbit).performClick();
		// An empty text is refused with a toast, and the screen stays open.
		assertEquals("亲，反馈意见是空的哦", ShadowToast.getTextOfLatestToast());
		((EditText) service.findViewById(R.id.ed)).setText("希望增加夜间取件");
		service.findViewById(R.id.sumbit).performClick();
		// A successful submit finishes the screen.
		await("submitted", service::isFinishing);
		assertEquals("反馈意见提交成功", ShadowToast.getTextOfLatestToast());
		// The newest stored feedback holds the typed body and the signed-in user's id.
		AccountApi.Feedback f = backend.accounts.feedbacks.get(backend.accounts.feedbacks.size() - 1);
		assertEquals("希望增加夜间取件", f.body);
		assertEquals(backend.store.userByPhone("13800009007").id, f.userId);
	}

	@Test
	public void configScreenShowsAndSavesUrlsAndDebugFlag() throws Exception {
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		// The fields are prefilled from the config ConfigUtil currently returns, with the debug
		// flag shown as 0.
		AppConfig shipped = ConfigUtil.getAppConfig(config);
		assertEquals(shipped.getDebugurl(), text(config, R.id.debug_et));
		assertEquals(shipped.getReleaseurl(), text(config, R.id.release_et));
		assertEquals("0", text(config, R.id.isdebug_et));

		((EditText) config.findViewById(R.id.debug_et)).setText("http://debug.example:8080/KYExpress/API/");
		((EditText) config.findViewById(R.id.release_et)).setText("http://release.example:8080/KYExpress/API/");
		((EditText) config.findViewById(R.id.isdebug_et)).setText("1");
		// A single ACTION_DOWN touch on the dummy button is enough to save and close the screen.
		config.findViewById(R.id.dummy_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(config.isFinishing());

		// A new instance reads the saved values, which shows they persisted beyond the first
		// screen.
		ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		assertEquals("http://debug.example:8080/KYExpress/API/", text(again, R.id.debug_et));
		assertEquals("http://release.example:8080/KYExpress/API/", text(again, R.id.release_et));
		assertEquals("1", text(again, R.id.isdebug_et));
		assertTrue(ConfigUtil.getAppConfig(again).getIsDebug());
	}

	/**
	 * Calls the config and server-time endpoints directly through VolleyUtil, for a signed-in
	 * user.
	 */
	@Test
	public void serverConfigAndTimeAnswer() throws Exception {
		VolleyUtil volley = VolleyUtil.getInstance(home("13800009008"));
		final AtomicReference<JSONObject> config = new AtomicReference<JSONObject>();
		final AtomicReference<JSONObject> time = new AtomicReference<JSONObject>();
		long before = System.currentTimeMillis();
		// An error callback throws an AssertionError.
		volley.getConfig(config::set, e -> { throw new AssertionError(e); });
		volley.getServerTime(time::set, e -> { throw new AssertionError(e); });
		await("answers", () -> config.get() != null && time.get() != null);
		AppConfig served = new Gson().fromJson(config.get().getJSONObject("data").toString(), AppConfig.class);
		assertEquals("10000", config.get().getString("code"));
		// The served release URL equals VolleyUtil's HOST, the debug flag is off, and the version
		// code matches AccountApi.VERSION_CODE.
		assertEquals(volley.HOST, served.getReleaseurl());
		assertFalse(served.getIsDebug());
		assertEquals(Integer.parseInt(AccountApi.VERSION_CODE), served.getVersionCode());
		assertEquals("10000", time.get().getString("code"));
		long now = time.get().getLong("data");
		// The server time must fall between the moments before and after the requests, so it is
		// the current time in milliseconds.
		assertTrue(now >= before && now <= System.currentTimeMillis());
	}
}
