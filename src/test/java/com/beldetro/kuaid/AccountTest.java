package com.beldetro.kuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.ui.activity.LoginActivity;
import com.beldetro.kuaid.ui.activity.MainActivity;
import com.beldetro.kuaid.ui.activity.NewPasswordActivity;
import com.beldetro.kuaid.ui.activity.RegisterActivity;
import com.beldetro.kuaid.ui.activity.ResetPasswordActivity;
import com.beldetro.kuaid.ui.activity.ResetPayPdActivity;
import com.beldetro.kuaid.ui.activity.SettingActivity;
import com.beldetro.kuaid.ui.activity.WebRuleActivity;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Api;
import backend.Store;

/** Accounts and session: log in, register, reset and change passwords, log out, forced new login. */
public class AccountTest extends AppTest {

	// ---- log in ----

	@Test
	public void passwordLoginStoresTheSessionAndOpensHome() throws Exception {
		Store.User u = backend.accounts.create("13800000001", MD5Util.MD5("abc123"));
		LoginActivity login = passwordLogin("13800000001", "abc123");
		await("login", finished(login));

		assertEquals(u.token, pref("beldatec_clienttoken"));
		assertEquals(u.token, header());
		assertEquals(String.valueOf(u.id), pref("id"));
		assertEquals("13800000001", pref("username"));
		assertEquals(u.invtCode, pref("invtCode"));
		assertEquals(0, SharedPreferencesUtils.getParam(login, "isVip", -1));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		boolean broadcast = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= "com.beldetro.kuaid.ui.activity.userinfo_update".equals(i.getAction());
		}
		assertTrue(broadcast);
		// The body went out AES-wrapped, the stand-in read it, and authentication carried the token.
		Api.Call call = lastCall("login");
		assertFalse(call.text().contains("13800000001"));
		JsonObject sent = call.json();
		assertEquals("13800000001", sent.get("loginKey").getAsString());
		assertEquals(MD5Util.MD5("abc123"), sent.get("pwd").getAsString());
		assertEquals(2, sent.get("type").getAsInt());
		assertEquals(u.token, lastCall("authentication").token);
	}

	@Test
	public void smsCodeLoginCountsDownAndLogsIn() throws Exception {
		Store.User u = backend.accounts.create("13800000002", MD5Util.MD5("abc123"));
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_code).performClick();
		text(login, R.id.code_user_content, "13800000002");
		String code = smsCode(login, R.id.login_get_code, "13800000002", 1);
		final TextView getCode = (TextView) login.findViewById(R.id.login_get_code);
		await("countdown", new Callable<Boolean>() {
			public Boolean call() {
				return getCode.getText().toString().startsWith("剩余");
			}
		});
		assertFalse(getCode.isEnabled());
		text(login, R.id.et_code, code);
		login.findViewById(R.id.user_login).performClick();
		await("login", finished(login));
		assertEquals(u.token, pref("beldatec_clienttoken"));
		assertEquals(3, lastCall("login").json().get("type").getAsInt());
	}

	@Test
	public void loginRefusesEmptyOrMalformedPhoneAndEmptyPasswordBeforeAnyRequest() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.user_login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		text(login, R.id.login_user_content, "12345");
		login.findViewById(R.id.user_login).performClick();
		assertEquals("您输入的手机号格式不正确", ShadowToast.getTextOfLatestToast());
		text(login, R.id.login_user_content, "13800000003");
		login.findViewById(R.id.user_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// The progress dialog shows only once a request is on its way.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void unknownPhoneOffersRegistration() throws Exception {
		LoginActivity login = passwordLogin("13800000004", "abc123");
		await("10002 dialog", dialogSaying("账号不存在，请重新输入或注册新账号"));
		clickDialogButton(R.id.button_cancel, "立即注册");
		next(login, RegisterActivity.class);
	}

	@Test
	public void courierIsRefusedAndLeavesNoSession() throws Exception {
		backend.accounts.create("13800000005", MD5Util.MD5("abc123")).role = "courier";
		LoginActivity login = passwordLogin("13800000005", "abc123");
		await("refusal", toast("登录快递员账号，请使用裹裹抢单APP"));
		assertFalse(login.isFinishing());
		assertEquals("", pref("beldatec_clienttoken"));
		assertEquals("", header());
	}

	@Test
	public void qqAndWechatSignInShowTheListenersFailure() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.qqtv).performClick();
		await("qq sign-in", toast("Authorize fail"));
		ShadowToast.reset();
		login.findViewById(R.id.chattv).performClick();
		await("wechat sign-in", toast("Authorize fail"));
		assertFalse(login.isFinishing());
	}

	// ---- register and passwords ----

	@Test
	public void registerWithSmsCodeAndInviteCode() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.register_user).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		text(register, R.id.login_user_content, "13800000006");
		fill(register, R.id.user_register, R.id.register_content, smsCode(register, R.id.get_code, "13800000006", 2),
				R.id.login_password_content, "abc123", R.id.invitetv, "INV123");
		await("register", finished(register));
		assertEquals("恭喜您，注册成功。", ShadowToast.getTextOfLatestToast());
		Store.User u = backend.store.userByPhone("13800000006");
		assertEquals(MD5Util.MD5("abc123"), u.pwd);
		assertEquals("INV123", u.inviter);
	}

	@Test
	public void userAgreementOpensTheAssetPage() throws Exception {
		dispatched();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.user_agreement).performClick();
		WebRuleActivity rule = next(register, WebRuleActivity.class);
		assertEquals("用户协议", ((TextView) rule.findViewById(R.id.webrule_title)).getText().toString());
		String url = rule.getIntent().getStringExtra(WebRuleActivity.REWORD_URL);
		assertEquals("file:///android_asset/user_agreement.html", url);
		rule.getAssets().open(url.substring("file:///android_asset/".length())).close();
	}

	@Test
	public void registerRefusesABadPasswordAndATakenPhone() throws Exception {
		backend.accounts.create("13800000007", MD5Util.MD5("abc123"));
		dispatched();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(register, R.id.user_register, R.id.login_user_content, "13800000007", R.id.register_content, "123456",
				R.id.login_password_content, "abc 12");
		assertEquals("密码由6-20位字母和数字组成", ShadowToast.getTextOfLatestToast());
		text(register, R.id.login_password_content, "abc123");
		register.findViewById(R.id.user_register).performClick();
		await("11001", toast("账号已存在！"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() throws Exception {
		Store.User u = backend.accounts.create("13800000008", MD5Util.MD5("abc123"));
		LoginActivity login = passwordLogin("13800000008", "wrong1");
		await("10001 dialog", dialogSaying("密码有误，找回密码或重新输入"));
		clickDialogButton(R.id.button_cancel, "找回密码");
		ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
		text(reset, R.id.login_user_content, "13800000008");
		fill(reset, R.id.confirm_btn, R.id.register_content, smsCode(reset, R.id.get_code, "13800000008", 3),
				R.id.login_password_content, "new456", R.id.confirm_et, "new456");
		await("reset", finished(reset));
		assertEquals(MD5Util.MD5("new456"), u.pwd);

		final Dialog before = ShadowDialog.getLatestDialog();
		passwordLogin("13800000008", "abc123");
		await("old password refused", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ShadowDialog.getLatestDialog() != before && dialogSaying("密码有误，找回密码或重新输入").call();
			}
		});
		await("new password logs in", finished(passwordLogin("13800000008", "new456")));
	}

	@Test
	public void changePasswordFromSettingsEndsTheSession() throws Exception {
		Store.User u = signIn("13800000009");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		NewPasswordActivity change = changePassword(setting);
		await("change", finished(change));
		assertEquals(MD5Util.MD5("xyz789"), u.pwd);
		assertTrue(setting.isFinishing());
		assertLoggedOut(change);
	}

	@Test
	public void logoutEndsTheSessionOnBothSides() throws Exception {
		Store.User u = signIn("13800000010");
		PushManager.getInstance().turnOnPush(RuntimeEnvironment.getApplication());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.exittv).performClick();
		await("logout", finished(setting));
		assertNull(u.token);
		assertFalse(PushManager.getInstance().isPushTurnedOn(setting));
		assertLoggedOut(setting);
	}

	@Test
	public void replacedTokenForcesANewLogin() throws Exception {
		Store.User u = signIn("13800000011");
		backend.accounts.login(u); // a login on another device
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		NewPasswordActivity change = changePassword(setting);
		await("00004", toast("该帐号已在其他设备登录，请重新登录。"));
		assertEquals(MD5Util.MD5("abc123"), u.pwd);
		assertTrue(setting.isFinishing());
		assertTrue(change.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", pref("beldatec_clienttoken"));
		assertEquals("", header());
	}

	@Test
	public void payPasswordIsResetWithSixDigitsAndAnSmsCode() throws Exception {
		Store.User u = signIn("13800000012");
		ResetPayPdActivity reset = Robolectric.buildActivity(ResetPayPdActivity.class).setup().get();
		assertEquals("13800000012", ((TextView) reset.findViewById(R.id.login_user_content)).getText().toString());
		text(reset, R.id.register_content, smsCode(reset, R.id.get_code, "13800000012", 3));
		text(reset, R.id.login_password_content, "12345");
		reset.findViewById(R.id.confirm_btn).performClick();
		assertEquals("密码必须为6位数字", ShadowToast.getTextOfLatestToast());
		fill(reset, R.id.confirm_btn, R.id.login_password_content, "123456", R.id.confirm_et, "123456");
		await("pay password", finished(reset));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5Util.MD5("123456"), u.payPwd);
	}

	// ---- helpers ----

	private LoginActivity openLogin() {
		dispatched();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private LoginActivity passwordLogin(String phone, String password) {
		LoginActivity login = openLogin();
		fill(login, R.id.user_login, R.id.login_user_content, phone, R.id.login_password_content, password);
		return login;
	}

	/** Opens the change-password screen from Settings and changes "abc123" to "xyz789". */
	private static NewPasswordActivity changePassword(SettingActivity setting) {
		setting.findViewById(R.id.resetpassword_ly).performClick();
		NewPasswordActivity change = next(setting, NewPasswordActivity.class);
		fill(change, R.id.confirm_btn, R.id.old_password, "abc123", R.id.new_password, "xyz789", R.id.confirm_et, "xyz789");
		return change;
	}

	/** Types each text into the field before it, then taps the button. */
	private static void fill(Activity activity, int button, Object... fieldsAndTexts) {
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			text(activity, (Integer) fieldsAndTexts[i], (String) fieldsAndTexts[i + 1]);
		}
		activity.findViewById(button).performClick();
	}

	private static void text(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the screen's get-code button and returns the code the stand-in sent to the phone. */
	private String smsCode(Activity activity, int button, String phone, int type) throws Exception {
		answered(activity.findViewById(button), "getSmsCode");
		return backend.accounts.smsCode(phone, type);
	}

	private static String header() {
		return UserConfigure.instance().getHttpHeader().get("X-BELDATEC-APP-Token");
	}

	private void assertLoggedOut(Activity from) {
		assertEquals("", pref("beldatec_clienttoken"));
		assertEquals("", pref("id"));
		assertEquals("", pref("username"));
		assertEquals("", header());
		assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}



	private static Callable<Boolean> dialogSaying(final String message) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.message) != null
						&& message.equals(((TextView) d.findViewById(R.id.message)).getText().toString());
			}
		};
	}

	private static void clickDialogButton(int id, String label) {
		TextView button = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
		assertEquals(label, button.getText().toString());
		button.performClick();
	}
}
