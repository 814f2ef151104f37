/*
 * Robolectric tests of the two order screens: SendOrderActivity for express orders and
 * CommonSendOrder for orders through a company. Helpers put addresses and coupons straight into
 * the in-memory backend, then open a screen from home or build it directly. Address and picker
 * results are fed back by hand with receiveResult. The tests drive everything that moves the
 * price: weight, add-on amounts, declared value, pick-up time and coupons. They then await the
 * shown price and, after submitting, check the user's last order in backend.orders field by field.
 * Tourist tests submit without a session and pass the SMS quick-login dialog first.
 */
package com.beldetro.kuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.net.entity.UserAddressInfo;
import com.beldetro.kuaid.ui.activity.AddAddressActivity;
import com.beldetro.kuaid.ui.activity.CommonSendOrder;
import com.beldetro.kuaid.ui.activity.CouponActivity;
import com.beldetro.kuaid.ui.activity.GpsLocalActivity;
import com.beldetro.kuaid.ui.activity.MainActivity;
import com.beldetro.kuaid.ui.activity.SelectCompanyActivity;
import com.beldetro.kuaid.ui.activity.SendOrderActivity;
import com.beldetro.kuaid.ui.activity.WebRuleActivity;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.gc.materialdesign.wheel.WheelView;
import com.google.gson.Gson;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AddressApi;
import backend.OrderApi;
import backend.Store;

/** Sending an order: the express screen and the company screen, their prices and the quick login. */
public class SendOrderTest extends AppTest {
	/**
	 * Shared counter for address and coupon ids. It is static, so ids keep rising across all tests
	 * in a run and do not repeat.
	 */
	private static long ids = 9000;
	/**
	 * Set by opened(...) and read by metres() and the later assertions, so they are only
	 * meaningful after opened has run.
	 */
	private AddressApi.Address from, to;

	/**
	 * Adds an address for the user straight to the backend under a fresh id. type is from or to,
	 * and isDefault 1 marks the sender that the screen prefills.
	 */
	private AddressApi.Address address(Store.User u, String type, String name, double lat, double lng, int isDefault) {
		AddressApi.Address a = new AddressApi.Address();
		a.id = ++ids;
		a.name = name;
		// The id's last four digits make the phone unique. For example, id 9001 gives 13912349001,
		// and the detail line embeds the id as well.
		a.tel = "1391234" + (ids % 10000);
		a.addressArea = "江苏省南京市鼓楼区";
		a.addressDetail = name + "路" + ids + "号";
		a.addressAccurate = "1栋";
		a.lat = lat;
		a.lng = lng;
		a.adcode = "320106";
		a.type = type;
		a.isDefault = isDefault;
		a.userId = u.id;
		backend.orders.addressApi.addresses.add(a);
		return a;
	}

	/** Opens an order screen from its home button, as a user with location allowed. */
	private <T extends Activity> T open(int button, Class<T> type) {
		// Location has to be granted before the home screen is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		// The launcher made the request queue before the home screen, which takes it as it is built.
		VolleyUtil.getInstance(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		return next(main, type);
	}

	/** Picks the first saved address in AddAddressActivity, opened from the given row. */
	private void pick(Activity screen, int row) throws Exception {
		screen.findViewById(row).performClick();
		// Peeked, not taken, so next can still open the book and the same intent can carry the
		// result back.
		Intent asked = shadowOf(screen).peekNextStartedActivity();
		AddAddressActivity book = next(screen, AddAddressActivity.class);
		final ListView list = (ListView) book.findViewById(R.id.listview);
		// The book fills its list from the server, so the test waits until at least one row
		// appears.
		await("addresses", () -> list.getAdapter().getCount() > 0);
		// Tapping the first row's top layout makes the book set its result. Robolectric does not
		// deliver results between activities, so the next line delivers it by hand.
		list.getAdapter().getView(0, null, list).findViewById(R.id.top_ly).performClick();
		shadowOf(screen).receiveResult(asked, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
	}

	/** Opens the list screen from the row, taps the rows in turn (each refused but the last), hands its result back. */
	private void choose(Activity screen, int row, Class<? extends Activity> type, int listId, final int rows, int... taps)
			throws Exception {
		screen.findViewById(row).performClick();
		Intent asked = shadowOf(screen).peekNextStartedActivity();
		Activity picker = next(screen, type);
		final ListView list = (ListView) picker.findViewById(listId);
		// Waits for exactly rows entries before tapping. For example, choose(send, ..., 2, 1, 0)
		// expects 2 rows, taps row 1, which must be refused, then taps row 0.
		await("rows", () -> list.getAdapter().getCount() == rows);
		for (int tap : taps) {
			// Every tap before the last must leave the picker open; a refused choice does not
			// finish it.
			assertTrue(!picker.isFinishing());
			// A null view is enough, because only the position and id reach the click listener.
			list.performItemClick(null, tap, tap);
		}
		shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** From home, the screen of a signed-in user: the default sender prefilled, the receiver 15.9 km off picked. */
	private <T extends Activity> T opened(String phone, int button, Class<T> type) throws Exception {
		// The sender at 32.05, 118.78 is the default. The receiver at 32.15, 118.90 is about 15.9
		// km away by AMap's straight-line measure.
		Store.User u = signIn(phone);
		from = address(u, "from", "张三", 32.05, 118.78, 1);
		to = address(u, "to", "李四", 32.15, 118.90, 0);
		final T screen = open(button, type);
		await("sender prefilled", () -> text(screen, R.id.fromNametv).equals("张三"));
		pick(screen, R.id.consignee_ly);
		return screen;
	}

	/** The straight distance between the sender and the receiver, as AMap measures it. */
	private long metres() {
		// calculateLineDistance gives metres as a float. The cast drops the fraction, giving the
		// whole metres the order's distance must equal.
		return (long) AMapUtils.calculateLineDistance(new LatLng(from.lat, from.lng), new LatLng(to.lat, to.lng));
	}

	/**
	 * Returns the user's order that comes last in the backend list, or null when there is none.
	 */
	private OrderApi.Order lastOrder(long userId) {
		OrderApi.Order last = null;
		for (OrderApi.Order o : backend.orders.orders) {
			if (o.userId == userId) {
				last = o;
			}
		}
		return last;
	}

	/** Clicks the view showing the text in the dialog. */
	private static void click(Dialog d, String label) {
		// Searches the dialog's whole decor view tree, so labels nested at any depth are found.
		View v = find(d.getWindow().getDecorView(), label);
		assertTrue("no " + label, v != null);
		v.performClick();
	}

	/**
	 * Depth first: returns the first TextView, in child order, whose text equals label, or null
	 * when the tree has none.
	 */
	private static View find(View v, String label) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void awaitPrice(final Activity a, final String price) throws Exception {
		// The price is compared as text, so callers pass forms such as 20.0, not 20.
		await("price " + price, () -> text(a, R.id.price).equals(price));
	}

	/** Types the declared value in its dialog and confirms; returns the dialog. */
	private static Dialog declare(Activity screen, String value) {
		// The caller gets the dialog back so it can check that a refused value leaves the dialog
		// showing.
		screen.findViewById(R.id.support_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.support_price)).setText(value);
		d.findViewById(R.id.confirm).performClick();
		return d;
	}

	/** Turns the pick-up time wheels to the items in turn (day, hour, minute, day again ...) and confirms. */
	private static void pickTime(Activity screen, int... items) {
		screen.findViewById(R.id.choose_type).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		int[] wheels = { R.id.day_wheel, R.id.hour_wheel, R.id.minute_wheel };
		// Items go to the wheels in turn by i % 3. In pickTime(send, 2, 20, 3, 0) the fourth item
		// turns the day wheel back to 0.
		for (int i = 0; i < items.length; i++) {
			((WheelView) d.findViewById(wheels[i % 3])).setCurrentItem(items[i]);
		}
		d.findViewById(R.id.confirm).performClick();
	}

	/**
	 * Runs an express order with a lighter weight, a 10 add-on, a declared value, to-pay, a set
	 * pick-up time and a coupon. It then checks every fee the server stored.
	 */
	@Test
	public void expressOrderWithAllAddOnsGoesOut() throws Exception {
		final SendOrderActivity send = opened("13600000001", R.id.shandian, SendOrderActivity.class);
		long metres = metres();
		// 南京: 12 start, 1.5 per km over 5 km, 2 per kg over 1 kg
		double goods = 12 + Math.ceil(metres / 1000.0 - 5) * 1.5 + 4 * 2;
		awaitPrice(send, String.valueOf(goods));
		// The distance shows in kilometres with two decimals.
		assertEquals(String.format("%.2f", metres / 1000.0), text(send, R.id.distance_tv));
		((EditText) send.findViewById(R.id.weight_et)).setText("3");
		// At 3 kg only 2 kg are over 1 kg, so the price drops by 4.
		awaitPrice(send, String.valueOf(goods - 4));
		((CheckBox) send.findViewById(R.id.isAddPriceBox)).setChecked(true);
		// The amount buttons only count while the box is checked, so the box is checked first.
		send.findViewById(R.id.yuan10).performClick();
		declare(send, "1000");
		// The insurance fee is 1% of the declared value: 1000 gives 10.00.
		assertEquals("10.00", text(send, R.id.insurancefee));
		send.findViewById(R.id.revert_ly).performClick();
		// Answering this dialog yes is what sets isToPay, asserted as 1 on the order.
		click(ShadowDialog.getLatestDialog(), "是");
		pickTime(send, 2, 9, 6);
		// Day item 2 shows as tomorrow, hour item 9 as 9, and minute item 6 as :30.
		assertEquals("明天  9:30", text(send, R.id.get_time));
		// 32.5 after the weight change, plus the 10 add-on and 10 insurance, gives 52.5.
		awaitPrice(send, String.valueOf(goods - 4 + 10 + 10));
		await("coupons", () -> text(send, R.id.coupon_content).equals("2张可用"));
		// Both usable coupons are listed, and row 0, worth 10, is taken on the first tap.
		choose(send, R.id.couponly, CouponActivity.class, R.id.listview, 2, 0);
		assertEquals("-10.0元", text(send, R.id.coupon_content));
		double total = goods - 4 + 10 + 10 - 10;
		assertEquals(String.valueOf(total), text(send, R.id.price));
		send.findViewById(R.id.price).performClick();
		// The price-detail dialog shows the same total with two decimals.
		assertEquals(String.format("%.2f", total), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lastPrice)).getText());
		send.findViewById(R.id.send_order_clause).performClick();
		assertEquals(WebRuleActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());

		send.findViewById(R.id.send_submit).performClick();
		// Submitting finishes the screen and starts tracking for the new order.
		await("order placed", () -> send.isFinishing());
		OrderApi.Order o = lastOrder(from.userId);
		Intent track = shadowOf(send).getNextStartedActivity();
		assertEquals(GpsLocalActivity.class.getName(), track.getComponent().getClassName());
		assertEquals(String.valueOf(o.id), track.getStringExtra("orderId"));
		assertEquals("public", o.status);
		assertEquals(1, o.orderType);
		assertEquals(metres, o.distance);
		assertEquals(3.0, o.weight, 0);
		assertEquals(1, o.isToPay);
		// The expected pick-up is tomorrow at 9:30 local time, with seconds and milliseconds
		// zeroed as the order stores them.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, 1);
		at.set(Calendar.HOUR_OF_DAY, 9);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(at.getTimeInMillis(), o.willDate);
		assertEquals(goods - 4, o.feeDetail.goodsFee, 0);
		assertEquals(10, o.feeDetail.goodsFeeIncrease, 0);
		assertEquals(1000, o.feeDetail.insuranceValue, 0);
		assertEquals(10, o.feeDetail.insuranceFee, 0);
		assertEquals(10, o.feeDetail.offerFee, 0);
		assertEquals(total, o.feeDetail.realPayment, 0);
		// The used coupon now points at this order.
		assertEquals(o.id, coupon(o.userOfferId).orderId);
		// The order's sender address joins the area, then &, then the detail and the exact part.
		assertEquals(from.addressArea + "&" + from.addressDetail + from.addressAccurate, o.fromAddress);
		assertEquals(to.name, o.toName);
	}

	private static UserAddressInfo info(AddressApi.Address a) {
		// Round-trips through JSON, so backend fields land on UserAddressInfo fields of the same
		// name and other fields are dropped.
		return new Gson().fromJson(new Gson().toJson(a), UserAddressInfo.class);
	}

	/** Gives the address back from the address screen opened by the row, as it returns one. */
	private static void given(Activity screen, int row, UserAddressInfo info) {
		screen.findViewById(row).performClick();
		// The started address screen is never run. Its answer is faked with result code 1 and the
		// UserAddressInfo extra.
		Intent asked = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(asked, 1, new Intent().putExtra("UserAddressInfo", info));
	}

	/** The express screen of a signed-in user, both addresses 1.4 km apart: 5 kg cost 20.0. */
	private SendOrderActivity priced(Store.User u) throws Exception {
		address(u, "from", "周一", 32.05, 118.78, 1);
		// Built directly rather than from home, for a user who is already signed in.
		final SendOrderActivity send = Robolectric.buildActivity(SendOrderActivity.class).setup().get();
		await("sender prefilled", () -> text(send, R.id.fromNametv).equals("周一"));
		given(send, R.id.consignee_ly, info(address(u, "to", "吴二", 32.06, 118.79, 0)));
		// 1.4 km is within the 5 km start, so 12 + 4 × 2 = 20.0 at the default 5 kg.
		awaitPrice(send, "20.0");
		return send;
	}

	/** Submits as a tourist: the SMS quick login (a wrong code first), then the order goes out. */
	private Store.User quickLogin(final Activity screen, final String tel) throws Exception {
		screen.findViewById(R.id.send_submit).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		((EditText) login.findViewById(R.id.tel)).setText(tel);
		// Waits until the tap has been answered by the backend's getSmsCode.
		answered(login.findViewById(R.id.getcode), "getSmsCode");
		// The code the backend issued for this number, read straight from the backend.
		String code = backend.accounts.smsCode(tel, 1);
		EditText codeEt = (EditText) login.findViewById(R.id.idcode);
		// Picks a wrong code that can never equal the real one.
		codeEt.setText(code.equals("111111") ? "222222" : "111111");
		login.findViewById(R.id.submit).performClick();
		await("refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		codeEt.setText(code);
		login.findViewById(R.id.submit).performClick();
		await("order placed", () -> screen.isFinishing());
		Store.User u = backend.store.userByPhone(tel);
		// After the login the new user's id is kept in shared preferences.
		assertEquals(String.valueOf(u.id), SharedPreferencesUtils.getParam(screen, "id", ""));
		return u;
	}

	@Test
	public void touristLogsInBySmsThenTheOrderGoesOut() throws Exception {
		dispatched();
		final SendOrderActivity send = open(R.id.shandian, SendOrderActivity.class);
		// An unsaved, never signed-in user only owns the seeded addresses, so the screen stays in
		// tourist mode.
		Store.User none = new Store.User();
		AddressApi.Address from = address(none, "from", "王五", 32.05, 118.78, 0);
		given(send, R.id.send_layout, info(from));
		// Same coordinates and details, with only the name changed, so the screen refuses it as
		// the same address and keeps the receiver empty.
		from.name = "王六";
		given(send, R.id.consignee_ly, info(from));
		assertEquals("发货和收货地址不可为同一地址", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(send, R.id.toNametv));
		given(send, R.id.consignee_ly, info(address(none, "to", "孙八", 32.06, 118.79, 0)));
		awaitPrice(send, "20.0");

		OrderApi.Order o = lastOrder(quickLogin(send, "13600000002").id);
		assertEquals("王五", o.fromName);
		assertEquals("孙八", o.toName);
		assertEquals(20.0, o.feeDetail.realPayment, 0);
		// With no pick-up time chosen, willDate stays 0.
		assertEquals(0, o.willDate);
	}

	@Test
	public void defaultSenderOutsideTheChosenCityIsLeftOut() throws Exception {
		Store.User u = signIn("13600000010");
		// The default sender gets a different adcode and coordinates.
		address(u, "from", "卫三", 31.23, 121.47, 1).adcode = "310101";
		SendOrderActivity send = Robolectric.buildActivity(SendOrderActivity.class).setup().get();
		final Dialog loading = ShadowDialog.getLatestDialog();
		// The default address has been handled once the loading dialog closes.
		await("default address", () -> !loading.isShowing());
		assertEquals("", text(send, R.id.fromNametv));
	}

	@Test
	public void weightIsKeptWithin1To50Kg() throws Exception {
		SendOrderActivity send = priced(signIn("13600000003"));
		EditText weight = (EditText) send.findViewById(R.id.weight_et);
		weight.setText("0.5");
		// 0.5 is raised to the 1 kg floor, with a toast.
		assertEquals("1.0", weight.getText().toString());
		assertEquals("重量不能小于1kg", ShadowToast.getTextOfLatestToast());
		// At 1 kg nothing is over 1 kg, so the price is the 12.0 start.
		awaitPrice(send, "12.0");
		weight.setText("60");
		assertEquals("50.0", weight.getText().toString());
		assertEquals("重量不能超过50kg", ShadowToast.getTextOfLatestToast());
		// 60 is capped at 50 kg: 12 + 49 × 2 = 110.0.
		awaitPrice(send, "110.0");
		// the decimal keyboard's first key
		weight.setText(".");
		// A lone decimal point prices at 0.0, and submitting is then refused.
		assertEquals("0.0", text(send, R.id.price));
		send.findViewById(R.id.send_submit).performClick();
		assertEquals("距离或重量输入不正常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void declaredValueFrom500To15000AddsOnePercent() throws Exception {
		SendOrderActivity send = priced(signIn("13600000004"));
		for (String wrong : new String[] { "400", ".", "15001" }) {
			// 400 and 15001 lie outside 500 to 15000, and . is no number. Each is refused with the
			// same toast and the dialog stays open.
			assertTrue(declare(send, wrong).isShowing());
			assertEquals("保价费用不能低于500,不能高于15000", ShadowToast.getTextOfLatestToast());
		}
		Dialog d = declare(send, "15000");
		assertEquals("150.00", text(send, R.id.insurancefee));
		// The highest value gives 1%, 150.00, so 20 + 150 = 170.0.
		assertEquals("170.0", text(send, R.id.price));
		send.findViewById(R.id.support_layout).performClick();
		// Reopening the dialog shows the kept value as a decimal.
		assertEquals("15000.0", ((EditText) d.findViewById(R.id.support_price)).getText().toString());
		declare(send, "");
		// An empty value clears the insurance and the price goes back to 20.0.
		assertEquals("", text(send, R.id.insurancefee));
		assertEquals("20.0", text(send, R.id.price));
	}

	@Test
	public void oneAddOnAmountAtATimeWhileTheBoxIsChecked() throws Exception {
		SendOrderActivity send = priced(signIn("13600000005"));
		send.findViewById(R.id.yuan15).performClick();
		// With the box unchecked, the tap leaves 20.0.
		assertEquals("20.0", text(send, R.id.price));
		CheckBox box = (CheckBox) send.findViewById(R.id.isAddPriceBox);
		box.setChecked(true);
		// Traced from here: checking shows 25.0. Tapping 15 gives 35.0, a second tap on 15 returns
		// to 20.0, 20 gives 40.0, and unchecking gives 20.0.
		assertEquals("25.0", text(send, R.id.price));
		send.findViewById(R.id.yuan15).performClick();
		assertEquals("35.0", text(send, R.id.price));
		send.findViewById(R.id.yuan15).performClick();
		assertEquals("20.0", text(send, R.id.price));
		send.findViewById(R.id.yuan20).performClick();
		assertEquals("40.0", text(send, R.id.price));
		box.setChecked(false);
		assertEquals("20.0", text(send, R.id.price));
	}

	private OrderApi.Coupon give(Store.User u, int adcode, double offer, double limit) {
		// A QUOTA coupon for one adcode, worth offer, with minimum amount limit, expiring an hour
		// from now.
		OrderApi.Coupon c = new OrderApi.Coupon();
		c.id = ++ids;
		c.type = "QUOTA";
		c.offer = offer;
		c.amountLimit = limit;
		c.expiredDate = System.currentTimeMillis() + 3600000;
		c.adcode = adcode;
		c.userId = u.id;
		backend.orders.coupons.add(c);
		return c;
	}

	@Test
	public void couponMustFitTheCityAndIsDroppedBelowItsMinimum() throws Exception {
		Store.User u = signIn("13600000006");
		backend.orders.couponsGiven.add(u.id);
		// Three coupons: one for another city, one worth 10 needing at least 30, and one in the
		// city that has already expired.
		give(u, 310100, 3, 0);
		give(u, 320100, 10, 30);
		give(u, 320100, 4, 0).expiredDate = System.currentTimeMillis() - 1000;
		final SendOrderActivity send = priced(u);
		((EditText) send.findViewById(R.id.weight_et)).setText("15");
		// 15 kg: 12 + 14 × 2 = 40.0.
		awaitPrice(send, "40.0");
		// The expired coupon is not counted, leaving 2.
		await("coupons", () -> text(send, R.id.coupon_content).equals("2张可用"));
		// Row 1 is refused for its city. Row 0 takes 10 off 40, giving 30.0.
		choose(send, R.id.couponly, CouponActivity.class, R.id.listview, 2, 1, 0);
		assertEquals("您这个地区无法享受此优惠劵", ShadowToast.getTextOfLatestToast());
		assertEquals("30.0", text(send, R.id.price));
		((EditText) send.findViewById(R.id.weight_et)).setText("9");
		awaitPrice(send, "28.0");
		// 9 kg costs 12 + 8 × 2 = 28.0, below the 30 minimum, so that coupon is dropped and one
		// usable coupon is left.
		await("coupon dropped", () -> text(send, R.id.coupon_content).equals("1张可用"));
	}

	@Test
	public void changingTheDayStartsTheHourWheelOver() throws Exception {
		dispatched();
		SendOrderActivity send = Robolectric.buildActivity(SendOrderActivity.class).setup().get();
		pickTime(send, 2, 20, 3, 0);
		// Moving the day wheel last, after hour and minute, leaves the immediate pick-up label.
		assertEquals("立即取件", text(send, R.id.get_time));
	}

	/**
	 * Covers the default company box, choosing a company, a receiver edited by broadcast, and the
	 * submitted company order.
	 */
	@Test
	public void companyOrderGoesOutThroughTheChosenCompany() throws Exception {
		final CommonSendOrder send = opened("13600000007", R.id.express, CommonSendOrder.class);
		CheckBox byDefault = (CheckBox) send.findViewById(R.id.select_check);
		byDefault.setChecked(false);
		assertEquals("您所在的城市暂未开通示例快运业务", ShadowToast.getTextOfLatestToast());
		// Unchecking the default is refused with a toast and the box is checked again.
		assertTrue(byDefault.isChecked());
		ShadowToast.reset();
		// The picker lists one company fewer than the backend holds. Row 0 is refused, and row 1
		// is taken.
		choose(send, R.id.selectexpressly, SelectCompanyActivity.class, R.id.order_company, backend.accounts.companies.size() - 1, 0, 1);
		assertEquals("您所在的城市暂未开通示例快运业务", ShadowToast.getTextOfLatestToast());
		assertEquals("顺丰速运", text(send, R.id.expressname));
		byDefault.setChecked(false);
		// Once a company is chosen, the default box can be unchecked.
		assertTrue(!byDefault.isChecked());

		((EditText) send.findViewById(R.id.weight_et)).setText("8");
		declare(send, "2000");
		// the receiver is edited in the address book: the screen follows it and measures again
		to.name = "李四四";
		// Broadcasting the edited receiver makes the open screen take the new name and measure the
		// distance again.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.ikyit.order.address_reset_broadcast").putExtra("UserAddressInforeset", info(to)));
		await("receiver edited", () -> text(send, R.id.toNametv).equals("李四四"));

		send.findViewById(R.id.send_submit).performClick();
		await("order placed", () -> send.isFinishing());
		OrderApi.Order o = lastOrder(from.userId);
		Intent track = shadowOf(send).getNextStartedActivity();
		assertEquals(String.valueOf(o.id), track.getStringExtra("orderId"));
		// Tracking opens with OrderType 2, the company order type.
		assertEquals(2, track.getIntExtra("OrderType", 0));
		assertEquals(2, o.orderType);
		assertEquals(2, o.companyId);
		assertEquals(8.0, o.weight, 0);
		assertEquals(2000, o.feeDetail.insuranceValue, 0);
		assertEquals(20, o.feeDetail.insuranceFee, 0);
		assertEquals("李四四", o.toName);
		assertEquals(metres(), o.distance);
	}

	@Test
	public void touristOrdersThroughACompanyAfterTheQuickLogin() throws Exception {
		dispatched();
		CommonSendOrder send = open(R.id.express, CommonSendOrder.class);
		Store.User none = new Store.User();
		given(send, R.id.send_layout, info(address(none, "from", "陈一", 32.05, 118.78, 0)));
		given(send, R.id.consignee_ly, info(address(none, "to", "褚二", 32.06, 118.79, 0)));
		OrderApi.Order o = lastOrder(quickLogin(send, "13600000009").id);
		assertEquals(2, o.orderType);
		// No company was chosen, so companyId is 0.
		assertEquals(0, o.companyId);
		assertEquals("褚二", o.toName);
	}

	@Test
	public void companyWeightIsKeptWithin1To50Kg() throws Exception {
		Store.User u = signIn("13600000008");
		CommonSendOrder send = Robolectric.buildActivity(CommonSendOrder.class).setup().get();
		given(send, R.id.send_layout, info(address(u, "from", "郑九", 32.05, 118.78, 0)));
		given(send, R.id.consignee_ly, info(address(u, "to", "冯十", 32.06, 118.79, 0)));
		EditText weight = (EditText) send.findViewById(R.id.weight_et);
		weight.setText("0.5");
		assertEquals("1.0", weight.getText().toString());
		assertEquals("重量不能小于1kg", ShadowToast.getTextOfLatestToast());
		weight.setText("60");
		assertEquals("50.0", weight.getText().toString());
		assertEquals("重量不能超过50kg", ShadowToast.getTextOfLatestToast());
		weight.setText(".");
		send.findViewById(R.id.send_submit).performClick();
		// For company orders, a lone decimal point is refused as an empty weight.
		assertEquals("物品重量不能为空", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Linear search of the backend coupons by id. It returns null when none matches.
	 */
	private OrderApi.Coupon coupon(long id) {
		for (OrderApi.Coupon c : backend.orders.coupons) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}
}
