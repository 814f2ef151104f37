/*
 * Runs the batch order flow: a batch company is chosen, both order screens are filled, package
 * numbers are typed, the order is submitted and the pay password is entered, and the test then
 * checks what the backend stored and charged. start opens an order screen with a company extra,
 * and addresses feeds back sender and receiver as AddAddressActivity would. The scan path builds
 * ManualInputActivity from the scan intent and returns its result with typeNumber. click idles the
 * main looper after each tap, and submit waits for the pay password panel. payer sets the wallet
 * and the pay-password flag, and batchOf finds the stored order.
 */
package com.beldetro.kuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.libzxing.activity.ManualInputActivity;
import com.beldetro.kuaid.net.entity.ExpressCompanyInfo;
import com.beldetro.kuaid.net.entity.UserAddressInfo;
import com.beldetro.kuaid.ui.activity.AddAddressActivity;
import com.beldetro.kuaid.ui.activity.GpsLocalActivity;
import com.beldetro.kuaid.ui.activity.MainActivity;
import com.beldetro.kuaid.ui.activity.SelectBatchCompanyActivity;
import com.beldetro.kuaid.ui.activity.SendBatchOrderActivity;
import com.beldetro.kuaid.ui.activity.SenderBatchOrderActivity;
import com.beldetro.kuaid.ui.activity.WebRuleActivity;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.AccountApi;
import backend.OrderApi;
import backend.Store;

/** Batch orders: the company, the two order screens with their packages and pay password, the typed number. */
public class BatchOrderTest extends AppTest {

	@Test
	public void batchButtonListsBatchCompaniesAndOpensTheOrderWithOne() throws Exception {
		signIn("13900000001");
		// as the launcher leaves it: MainActivity asks for VolleyUtil while it is constructed
		VolleyUtil.getInstance(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The batch button opens SelectBatchCompanyActivity, whose companies come from the
		// backend, so the loop waits until its list has rows.
		click(main.findViewById(R.id.batch));
		SelectBatchCompanyActivity select = next(main, SelectBatchCompanyActivity.class);
		final ListView list = (ListView) select.findViewById(R.id.order_company);
		await("batch companies", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// the stand-in's batch list starts with id 0, which the screen drops
		assertEquals(0, backend.accounts.batchCompanies.get(0).id);
		assertEquals(backend.accounts.batchCompanies.size() - 1, list.getAdapter().getCount());
		// The row at list position 1 holds backend entry 2, because dropping entry 0 shifts every
		// position down by one.
		AccountApi.Company second = backend.accounts.batchCompanies.get(2);
		list.performItemClick(null, 1, 1);
		SendBatchOrderActivity send = next(select, SendBatchOrderActivity.class);
		ExpressCompanyInfo company = (ExpressCompanyInfo) send.getIntent().getSerializableExtra("company");
		assertEquals(second.id, company.getId());
		// The goods name is the company name with the package suffix added.
		assertEquals(second.name + "包裹", text(send, R.id.goods_nametv));
	}

	@Test
	public void composedBatchIsStoredAndPaidAfterSettingThePayPassword() throws Exception {
		Store.User u = payer("13900000002", null);
		final SendBatchOrderActivity send = start(SendBatchOrderActivity.class);
		addresses(send);
		// The clause link opens WebRuleActivity.
		click(send.findViewById(R.id.send_order_clause));
		assertEquals(WebRuleActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
		assertEquals("SF100200300", typeNumber(send, "SF100200300"));
		// The count starts at 1 and is set to 3; the tap on amount_view's third child comes before
		// the stored weight of 2.0 asserted below.
		assertEquals("1", text(send, R.id.good_count));
		text(send, R.id.good_count, "3");
		ViewGroup amount = (ViewGroup) send.findViewById(R.id.amount_view);
		click(amount.getChildAt(2));
		text(send, R.id.remark, "轻放");
		submit(send);
		// three parcels at the Nanjing package price of 8
		assertEquals("24.00", text(send, R.id.price_amount));
		// With no pay password set, the first entry opens the confirm panel instead of paying.
		type(send, R.id.firstpassword, "123456");
		assertEquals(View.VISIBLE, send.findViewById(R.id.comfirmpdly).getVisibility());
		type(send, R.id.comfirmpassword, "123456");
		// Payment is answered on another thread, so the loop waits until the screen finishes.
		await("payment", new Callable<Boolean>() {
			public Boolean call() {
				return send.isFinishing();
			}
		});
		// After paying, the screen opens GpsLocalActivity with OrderType 4 and the stored order's
		// id.
		Intent map = shadowOf(send).getNextStartedActivity();
		assertEquals(GpsLocalActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(4, map.getIntExtra("OrderType", 0));
		OrderApi.Order o = batchOf(u);
		assertEquals(String.valueOf(o.id), map.getStringExtra("orderId"));
		assertEquals(4, o.orderType);
		assertEquals(3, o.packageCount);
		assertEquals("SF100200300", o.packageList.get(0).packageNo);
		assertEquals(2, o.companyId);
		assertEquals(2.0, o.weight, 0);
		assertEquals("轻放", o.comment);
		assertEquals(1, o.isPaying);
		// The backend keeps the MD5 of the confirmed password.
		assertEquals(MD5Util.MD5("123456"), u.payPwd);
		// The wallet of 100 less the 24.00 price leaves 76.
		assertEquals(76.0, backend.wallet.wallet(u).remain, 0.001);
	}

	@Test
	public void confirmPasswordUnlikeTheFirstAsksAgainAndSetsNothing() throws Exception {
		Store.User u = payer("13900000003", null);
		SendBatchOrderActivity send = start(SendBatchOrderActivity.class);
		addresses(send);
		text(send, R.id.good_count, "2");
		submit(send);
		type(send, R.id.firstpassword, "123456");
		type(send, R.id.comfirmpassword, "654321");
		// A mismatch shows the toast, returns to a cleared first panel, sets no password and
		// leaves the submitted order unpaid.
		assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, send.findViewById(R.id.firstpdly).getVisibility());
		assertEquals(View.GONE, send.findViewById(R.id.comfirmpdly).getVisibility());
		assertEquals("", ((com.jungly.gridpasswordview.GridPasswordView) send.findViewById(R.id.firstpassword)).getPassWord());
		assertNull(u.payPwd);
		assertEquals(0, batchOf(u).isPaying);
	}

	@Test
	public void existingPayPasswordPaysWithOneEntryAndAWrongOneAsksAgain() throws Exception {
		Store.User u = payer("13900000004", MD5Util.MD5("112233"));
		final SendBatchOrderActivity send = start(SendBatchOrderActivity.class);
		addresses(send);
		text(send, R.id.good_count, "1");
		submit(send);
		// With a password already set, one entry is checked by the backend; a wrong one is refused
		// and the confirm panel never opens.
		type(send, R.id.firstpassword, "999999");
		await("refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "用户密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, batchOf(u).isPaying);
		assertEquals(View.GONE, send.findViewById(R.id.comfirmpdly).getVisibility());
		type(send, R.id.firstpassword, "112233");
		await("payment", new Callable<Boolean>() {
			public Boolean call() {
				return send.isFinishing();
			}
		});
		assertEquals(1, batchOf(u).isPaying);
	}

	@Test
	public void packageListDeletesAfterConfirmingAndSubmitsTheRest() throws Exception {
		Store.User u = payer("13900000005", null);
		SenderBatchOrderActivity sender = start(SenderBatchOrderActivity.class);
		// nodate shows while the package list is empty and hides once numbers are added.
		assertEquals(View.VISIBLE, sender.findViewById(R.id.nodate).getVisibility());
		addresses(sender);
		typeNumber(sender, "YT0000000001");
		typeNumber(sender, "YT0000000002");
		assertEquals("2", text(sender, R.id.good_count));
		assertEquals(View.GONE, sender.findViewById(R.id.nodate).getVisibility());
		ListView list = (ListView) sender.findViewById(R.id.orderlist);
		// getView builds row 0 straight from the adapter, so its delete icon can be tapped without
		// a layout pass.
		View row = list.getAdapter().getView(0, null, list);
		click(row.findViewById(R.id.deleteimg));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The delete dialog names the package; accepting it removes the package and lowers the
		// count to 1.
		assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("YT0000000001"));
		click(dialog.findViewById(R.id.button_accept));
		assertEquals("1", text(sender, R.id.good_count));
		assertEquals(1, list.getAdapter().getCount());
		click(sender.findViewById(R.id.send_order_clause2));
		assertEquals(WebRuleActivity.class.getName(), shadowOf(sender).getNextStartedActivity().getComponent().getClassName());
		submit(sender);
		// One package at 8 gives 8.00, and only the remaining number is stored with the order.
		assertEquals("8.00", text(sender, R.id.price));
		OrderApi.Order o = batchOf(u);
		assertEquals(4, o.orderType);
		assertEquals(1, o.packageCount);
		assertEquals(1, o.packageList.size());
		assertEquals("YT0000000002", o.packageList.get(0).packageNo);
	}

	@Test
	public void typedNumberRefusesChineseAndConfirmsAShortOne() throws Exception {
		ManualInputActivity input = Robolectric.buildActivity(ManualInputActivity.class).setup().get();
		// A number with Chinese characters is refused with a toast and the screen stays open.
		text(input, R.id.manual_input_et, "SF单号123456");
		click(input.findViewById(R.id.end_confirm));
		assertEquals("抱歉，您输入的号码含有中文字符，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());
		text(input, R.id.manual_input_et, "12345");
		click(input.findViewById(R.id.end_confirm));
		// A short number is not taken at once: a dialog asks to confirm, and accepting it finishes
		// with code 1000 and the number.
		assertFalse(input.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog.findViewById(R.id.button_accept));
		assertTrue(input.isFinishing());
		assertEquals(1000, shadowOf(input).getResultCode());
		assertEquals("12345", shadowOf(input).getResultIntent().getStringExtra("orderNo"));
	}

	/** A signed-in user with 100 in the wallet, and the pay-password flag as login stores it. */
	private Store.User payer(String phone, String payPwd) {
		Store.User u = signIn(phone);
		u.payPwd = payPwd;
		// Stores 1 when the user has no pay password, otherwise 0, which decides whether the
		// screen asks for a confirm entry.
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "isNullPayPassword", payPwd == null ? 1 : 0);
		backend.wallet.wallet(u).remain = 100;
		return u;
	}

	/** The batch the stand-in stored for the user (the stand-in runs on across the tests). */
	private OrderApi.Order batchOf(Store.User u) {
		// Each test signs in a new phone, so the user's first stored order is the batch that test
		// submitted.
		for (OrderApi.Order o : backend.orders.orders) {
			if (o.userId == u.id) {
				return o;
			}
		}
		throw new AssertionError("no order stored");
	}

	private static <T extends Activity> T start(Class<T> type) {
		// The company extra is parsed from JSON with id 2, the companyId the stored order is
		// checked against.
		ExpressCompanyInfo company = new Gson().fromJson("{\"id\":2,\"name\":\"顺丰速运\"}", ExpressCompanyInfo.class);
		return Robolectric.buildActivity(type, new Intent().putExtra("company", company)).setup().get();
	}

	/** Sender and receiver as AddAddressActivity hands them back. */
	private static void addresses(Activity order) {
		String[][] picks = {{"from", "张三"}, {"to", "李四"}};
		int[] rows = {R.id.send_layout, R.id.consignee_ly};
		// i 0 fills the sender from send_layout and i 1 the receiver from consignee_ly; each
		// checks the pick's type extra, then delivers code 1 with phone 13900000000 or
		// 13900000001.
		for (int i = 0; i < 2; i++) {
			click(order.findViewById(rows[i]));
			Intent pick = shadowOf(order).getNextStartedActivity();
			assertEquals(AddAddressActivity.class.getName(), pick.getComponent().getClassName());
			assertEquals(picks[i][0], pick.getStringExtra("type"));
			UserAddressInfo a = new UserAddressInfo();
			a.setName(picks[i][1]);
			a.setTel("1390000000" + i);
			a.setAddressArea("江苏省南京市玄武区");
			a.setAddressDetail("中山路" + i + "号");
			a.setAddressAccurate("");
			a.setAdcode("320102");
			shadowOf(order).receiveResult(pick, 1, new Intent().putExtra("UserAddressInfo", a));
		}
		assertEquals("张三", text(order, R.id.fromNametv));
		// The receiver was built with i 1, so its detail is the address with number 1.
		assertEquals("中山路1号", text(order, R.id.toAddressdetailtv));
	}

	/** Scan: the number typed in ManualInputActivity, brought back as it returns it. */
	private static String typeNumber(Activity order, String number) {
		click(order.findViewById(R.id.scan));
		Intent scan = shadowOf(order).getNextStartedActivity();
		// Built from the scan intent, the input screen gets the same extras, and its own result
		// code and intent go back to the order screen.
		ManualInputActivity input = Robolectric.buildActivity(ManualInputActivity.class, scan).setup().get();
		text(input, R.id.manual_input_et, number);
		click(input.findViewById(R.id.end_confirm));
		Intent result = shadowOf(input).getResultIntent();
		shadowOf(order).receiveResult(scan, shadowOf(input).getResultCode(), result);
		return result.getStringExtra("orderNo");
	}

	private static void submit(final Activity order) throws Exception {
		click(order.findViewById(R.id.send_submit));
		await("pay password", new Callable<Boolean>() {
			public Boolean call() {
				return order.findViewById(R.id.firstpdly).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** A tap; the main looper then runs, as between a person's taps (ButterKnife ignores a tap until it did). */
	private static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}
}
