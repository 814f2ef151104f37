/*
 * Tests drive the app's order map, order detail and my-orders screens under Robolectric against a
 * local HTTP backend. The user and courier helpers post to that backend directly to place orders,
 * post courier positions and move order states. Screens are reached as a user would reach them:
 * open() taps a row in a MyOrderActivity list, captures the Intent that tap starts, checks its
 * target class and starts that screen with it. Every started controller is kept in `started` and
 * torn down after each test, and the fields owner, courier, my and gps are filled by taken() for
 * the tests that call it. Because answers come back over the network, most checks wait on a
 * condition rather than asserting at once.
 */
package com.beldetro.kuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.android.volley.Response;
import com.autonavi.amap.mapcore.interfaces.IMarker;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.OrderBaseInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.receiver.KYIntentService;
import com.beldetro.kuaid.ui.activity.GpsLocalActivity;
import com.beldetro.kuaid.ui.activity.MyOrderActivity;
import com.beldetro.kuaid.ui.activity.OrderDetailActivity;
import com.beldetro.kuaid.ui.fragment.AllOrderListFragment;
import com.beldetro.kuaid.ui.fragment.WaitingGetFragment;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.view.PayTypeDialog;
import com.beldetro.kuaid.wxapi.WXPayEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

import backend.Api;
import backend.Backend;
import backend.OrderApi;
import backend.Store;
import backend.WalletApi;

/** Tracking an order on the map, the courier taking it, cancelling it, and the my-orders lists. */
public class OrderTrackTest extends AppTest {
	/**
	 * Marker keys in the form at() produces: the sender point that order() posts, and the position
	 * that the first courier in each test posts. Comparing formatted strings avoids exact double
	 * comparison with positions read back from the map.
	 */
	private static final String SENDER = at(32.05, 118.79);
	private static final String COURIER = at(32.04, 118.78);

	/**
	 * Filled by start(), so destroyScreens reaches every screen a test opened, including ones
	 * opened by helpers.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	/**
	 * Intent of the screen that open() launched last; tests keep it as the request to pass back
	 * through receiveResult.
	 */
	private Intent opened;
	/**
	 * Set only by taken(); the tests that do not call it leave these null.
	 */
	private Store.User owner, courier;
	private MyOrderActivity my;
	private GpsLocalActivity gps;

	/** The map screen polls every 10 s on a timer until it is destroyed. */
	@After
	public void destroyScreens() {
		// Later screens were opened from earlier ones, so reversing the list tears down a map or
		// detail screen before the my-orders screen it came from.
		Collections.reverse(started);
		for (ActivityController<?> c : started) {
			// Drives each controller from resumed through destroy, the same lifecycle a real exit
			// would run.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void mapWhileWaitingMarksTheCouriersOfTheOrdersCityAndTheSender() throws Exception {
		Store.User u = signIn("13800070101");
		long id = order(u, 1);
		// This courier posts from district 320104 while the order is placed under 320102; the next
		// courier is in a different city.
		courier("13700070101", 32.04, 118.78, "320104");
		courier("13700070102", 31.23, 121.47, "310101");
		GpsLocalActivity gps = open(myOrders(), 0, id, GpsLocalActivity.class);
		List<String> expected = new ArrayList<String>();
		// The expected markers come from the backend's own answer for the order's adcode, so the
		// map is checked against the same query rule. The assert on the next lines then ties that
		// rule to the two couriers placed here.
		for (JsonElement p : post(u, "getCourierLocationList", "{\"adcode\":\"320102\"}").getAsJsonArray("data")) {
			expected.add(at(p.getAsJsonObject().get("lat").getAsDouble(), p.getAsJsonObject().get("lng").getAsDouble()));
		}
		expected.add(SENDER);
		// markers() returns its positions sorted, so the expected list must be sorted too.
		Collections.sort(expected);
		// Guards against an empty or over-wide answer: the nearby courier must be in the list and
		// the courier in the other city must not.
		assertTrue(expected.contains(COURIER) && !expected.contains(at(31.23, 121.47)));
		await("couriers and sender on the map", () -> markers(gps).equals(expected));
		// The address line shows the sender address with its '&' separator replaced by a space, as
		// "玄武区&中山路1号" becomes "玄武区 中山路1号".
		assertTrue(screen(gps), screen(gps).startsWith("返回 | 地图 | 地址:玄武区 中山路1号 | 订单已提交，正在为您寻找附近的快递员"));
	}

	@Test
	public void courierTakingTheOrderShowsItsCardAndTheMapFollowsOnlyIt() throws Exception {
		// Builds the user, courier, my-orders screen and map, then delivers the push for the
		// courier taking the order.
		taken("1");
		assertEquals(View.VISIBLE, gps.findViewById(R.id.receive_ly).getVisibility());
		assertEquals(View.GONE, gps.findViewById(R.id.submit_ly).getVisibility());
		final ListView ongoing = list(my, 0);
		// Status "ready" is what the backend reports after status index 1, so the first row
		// changing to it shows the list reloaded after the push.
		await("list reloaded on the change", () -> "ready".equals(((OrderBaseInfo) ongoing.getAdapter().getItem(0)).getStatus()));
		// A fresh position for the same courier; 32.045,118.785 formats differently from COURIER,
		// so the wait below fails if the old position is still drawn.
		post(courier, "uploadTokenInfo", "{\"lng\":118.785,\"lat\":32.045,\"adcode\":\"320104\"}");
		// the next 10 s tick asks for this courier only; the ride route can't be had, so no arrival time
		await("only the courier and the sender on the map", () -> markers(gps).equals(Arrays.asList(at(32.045, 118.785), SENDER)));
	}

	@Test
	public void callDialsTheCourier() throws Exception {
		// A suffix different from other calls gives this test its own phone numbers and client id
		// in the shared backend.
		taken("2");
		// With the permission granted, the tap starts the call right away, so the next started
		// activity is the dial Intent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
		gps.findViewById(R.id.call).performClick();
		Intent call = shadowOf(gps).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number dialled is the account number the courier signed up with.
		assertEquals("tel:" + courier.userno, call.getDataString());
	}

	@Test
	public void cancelOnTheMapCancelsAWaitingOrder() throws Exception {
		Store.User u = signIn("13800070401");
		long id = order(u, 1);
		// a sender address with nothing after the area
		backend.orders.find(id).fromAddress = "玄武区&";
		final GpsLocalActivity gps = open(myOrders(), 0, id, GpsLocalActivity.class);
		assertEquals("玄武区 ", text(gps, R.id.sendtv));
		gps.findViewById(R.id.cancel).performClick();
		await("map closed", () -> gps.isFinishing());
		// A waiting order is cancelled without any question dialog: one tap closes the map and the
		// backend records the cancel.
		assertEquals("cancel", backend.orders.find(id).status);
	}

	@Test
	public void cancelBranchesTakenInDeliveryAndPaidBatchOrder() throws Exception {
		Store.User u = signIn("13800070501");
		Store.User c = courier("13700070501", 32.04, 118.78, "320104");
		long taken = order(u, 1), delivering = order(u, 1), batch = order(u, 4);
		// The batch order is paid 16 through the pay endpoint, and the answer's desc is handed to
		// confirmPaid to settle that trade. Those 16 are what the refund check at the end of the
		// test expects.
		backend.wallet.confirmPaid(post(u, "pay", "{\"productTypes\":1,\"payPlatform\":1,\"payMoney\":16,\"orderNo\":\""
				+ backend.orders.find(batch).orderNo + "\"}").get("desc").getAsString());
		MyOrderActivity my = myOrders();

		// taken before the push came: the card, then a question
		final GpsLocalActivity map1 = open(my, 0, taken, GpsLocalActivity.class);
		// The courier takes the order after the map opened, and no push is delivered because this
		// user registered no client id. The map therefore learns of the take only when cancel is
		// tapped.
		take(c, taken, 1);
		map1.findViewById(R.id.cancel).performClick();
		await("question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您订单已被抢,确定取消订单?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		// The courier card is filled at this point too, with the nickname set by courier().
		assertEquals("王师傅", ((TextView) map1.findViewById(R.id.nicename)).getText().toString());
		ask.findViewById(R.id.button_accept).performClick();
		await("map closed", () -> map1.isFinishing());
		assertEquals("cancel", backend.orders.find(taken).status);

		// picked up already: the stand-in refuses
		final GpsLocalActivity map2 = open(my, 0, delivering, GpsLocalActivity.class);
		// Status 1 takes the order and status 2 picks it up; the backend then reports "receipt",
		// which the cancel request cannot undo.
		take(c, delivering, 1);
		take(c, delivering, 2);
		map2.findViewById(R.id.cancel).performClick();
		await("refusal", () -> "订单已在配送，取消失败！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused cancel leaves the map open and shows a toast instead.
		assertFalse(map2.isFinishing());
		assertEquals("receipt", backend.orders.find(delivering).status);

		// a paid batch order asks first and tells of the refund
		final GpsLocalActivity map3 = open(my, 0, batch, GpsLocalActivity.class);
		map3.findViewById(R.id.cancel).performClick();
		final Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("是否取消订单? | (取消订单款项将退回至钱包)", texts(hint.findViewById(R.id.message), hint.findViewById(R.id.message2)));
		hint.findViewById(R.id.button_accept).performClick();
		// Waits for a second dialog, different from the question dialog, which carries the refund
		// notice.
		await("refund notice", () -> ShadowDialog.getLatestDialog() != hint && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("款项已退回至钱包"));
		// The map is closed some time after the notice; two idle seconds on the main looper are
		// enough for that step to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(map3.isFinishing());
		// The 16 paid for the batch order are returned to goldRemain.
		assertEquals(16, backend.wallet.wallet(u).goldRemain, 0.001);
	}

	@Test
	public void myOrdersEmptyStatePullToRefreshFilterAndHistory() throws Exception {
		Store.User u = signIn("13800070601");
		Store.User c = courier("13700070601", 32.04, 118.78, "320104");
		MyOrderActivity my = myOrders();
		final ListView ongoing = list(my, 0);
		// The empty-state view is a sibling found two levels up, above the pull layout that wraps
		// the list.
		final View empty = ((View) ongoing.getParent().getParent()).findViewById(R.id.nodate);
		await("empty state", () -> empty.getVisibility() == View.VISIBLE);
		// Order a stays waiting, b is taken below, and the third one is cancelled below, so the
		// ongoing tab should list b and a only.
		final long a = order(u, 1), b = order(u, 1), cancelled = order(u, 1);
		backend.orders.find(a).toAddress = "鼓楼区&"; // nothing after the separator
		take(c, b, 1);
		post(u, "cancelOrder", "{\"orderId\":" + cancelled + "}");
		pull(ongoing, 300);
		// Newest first: b was placed after a, and the cancelled order is absent from this tab.
		await("ongoing orders", () -> ids(ongoing).equals(Arrays.asList(b, a)));
		assertEquals(View.GONE, empty.getVisibility());

		my.findViewById(R.id.refresh).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView grid = (GridView) pop.findViewById(R.id.gv);
		assertEquals("全部 待抢单 待取件 待付款 派送中", cells(grid));
		// Position 2 is the third filter cell, the pick-up state, so after submit only the taken
		// order b remains.
		grid.performItemClick(null, 2, 2);
		pop.findViewById(R.id.sumbit).performClick();
		await("only the orders to pick up", () -> ids(ongoing).equals(Arrays.asList(b)));

		my.findViewById(R.id.history_tv).performClick();
		// The history tab's fragment exists only after its header is tapped, which is why list(my,
		// 1) is called after the click.
		final ListView history = list(my, 1);
		pull(history, 300);
		await("history", () -> ids(history).equals(Arrays.asList(cancelled)));

		// the server out of reach: each list's pull ends as failed instead of refreshing on
		unreachable();
		// Each list is pulled in turn, and the wait checks the header of that list's own pull
		// layout.
		for (ListView l : new ListView[] { ongoing, history }) {
			pull(l, 300);
			await("refresh failed", () -> "刷新失败".equals(head((View) l.getParent())));
		}
	}

	/** Answers that come after the user left my orders (here: 00004, signed in elsewhere) find no screen. */
	@Test
	public void listAnswersAfterLeavingMyOrdersAreDropped() throws Exception {
		Store.User u = signIn("13800070602");
		// Sets the app's token to this user's, and logging the user in again through the backend
		// follows it.
		session(u);
		backend.accounts.login(u);
		Callable<Boolean> reading = answer("getMyReadingOrderList"), history = answer("getMyFinishOrderList");
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class);
		// The whole setup-to-destroy run happens while holding backend.store, the same monitor
		// log() takes, so the screen is gone before its two list requests are answered.
		synchronized (backend.store) {
			c.setup().pause().stop().destroy();
		}
		await("both lists answered", () -> reading.call() && history.call());
	}

	@Test
	public void listsLoadTwelveAPageAndStopAtTheTotal() throws Exception {
		Store.User u = signIn("13800070701");
		final List<Long> all = new ArrayList<Long>();
		for (int i = 0; i < 13; i++) {
			// Inserting at the front keeps `all` newest first, the order the list shows.
			all.add(0, order(u, 1));
		}
		final ListView ongoing = list(myOrders(), 0);
		// The first request returns 12 rows, which is the first 12 of the 13 orders.
		await("first page", () -> ids(ongoing).equals(all.subList(0, 12)));
		pull(ongoing, -300);
		await("second page", () -> ids(ongoing).equals(all));
		// The load-more request asks for page index 1, the second page when counting from zero.
		assertTrue(lastCall(u, "getMyReadingOrderList").contains("\"curPage\":1"));
		pull(ongoing, -300);
		// The footer is the third child of the pull layout.
		TextView foot = (TextView) ((ViewGroup) ongoing.getParent()).getChildAt(2);
		assertEquals("加载成功", foot.getText().toString());
		// Gives any further request time to arrive: 12 + 1 rows already match the total of 13, so
		// the last pull must not send a third request.
		Thread.sleep(500);
		assertEquals(2, calls(u, "getMyReadingOrderList"));
	}

	@Test
	public void openingAnOrderPicksMapOrDetailAndACancelInTheDetailReloadsTheList() throws Exception {
		Store.User u = signIn("13800070801");
		Store.User c = courier("13700070801", 32.04, 118.78, "320104");
		long waiting = order(u, 1), unpaidBatch = order(u, 4), ready = order(u, 1), cancelled = order(u, 1);
		// Status 1 makes this order "ready"; the opens below then show which state leads to the
		// map and which to the detail.
		take(c, ready, 1);
		post(u, "cancelOrder", "{\"orderId\":" + cancelled + "}");
		backend.orders.find(cancelled).toAddress = "鼓楼区&"; // nothing after the separator
		MyOrderActivity my = myOrders();
		// Only the waiting order opens the map; every other state opens the detail screen.
		open(my, 0, waiting, GpsLocalActivity.class);
		// An unpaid batch order's detail lists both package numbers that order() submitted.
		assertTrue(screen(open(my, 0, unpaidBatch, OrderDetailActivity.class)).contains("SF0001 | SF0002"));
		// The cancelled order appears in tab 1 only.
		assertEquals("鼓楼区 ", text(open(my, 1, cancelled, OrderDetailActivity.class), R.id.toaddress));
		final OrderDetailActivity detail = open(my, 0, ready, OrderDetailActivity.class);
		Intent request = opened;
		// Covers the detail's status, both parties, both addresses, goods, weight, the fee of 12
		// from order() and the action button for the pick-up state.
		for (String shown : new String[] { "待取件", "张三  13800070801", "玄武区 中山路1号", "李四  13900000002", "鼓楼区 北京西路2号",
				"文件", "1.0kg", "12.00元", "立即取件" }) {
			assertTrue(screen(detail), screen(detail).contains(shown));
		}

		detail.findViewById(R.id.cancel_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
		await("detail closed", () -> detail.isFinishing());
		// Result code 103 is what the list screen reacts to; handing it back with the saved
		// request triggers the reload checked below.
		assertEquals(103, shadowOf(detail).getResultCode());
		shadowOf(my).receiveResult(request, 103, null);
		final ListView ongoing = list(my, 0);
		// The cancelled ready order is gone; the two left appear newest first.
		await("list without the cancelled order", () -> ids(ongoing).equals(Arrays.asList(unpaidBatch, waiting)));
	}

	@Test
	public void volleyCallsNoScreenMakesReachTheStandIn() throws Exception {
		Store.User c = courier("13700070901", 32.04, 118.78, "320104");
		Store.User u = signIn("13800070901");
		final long done = order(u, 1), again = order(u, 1);
		final VolleyUtil v = VolleyUtil.getInstance(RuntimeEnvironment.getApplication());

		// VolleyUtil sends whatever header session() installed, so each group of calls below runs
		// as that account.
		session(c);
		// The public list for couriers, page 0 of size 1000, must include the user's waiting
		// order.
		assertTrue(ids(answer((ok, err) -> v.orderCourierList("public", 0, 1000, ok, err))).contains(done));
		assertEquals("10000", answer((ok, err) -> v.updateOrder(done, 1, ok, err)).getString("code"));
		assertEquals("ready", backend.orders.find(done).status);
		// After updateOrder moved it to status 1, the order is the only one in the courier's
		// "ready" list.
		assertEquals(Arrays.asList(done), ids(answer((ok, err) -> v.orderCourierList("ready", 0, 12, ok, err))));
		JSONArray prices = answer((ok, err) -> v.getOrderPrices(ok, err)).getJSONArray("data");
		// One entry for each package price the backend holds.
		assertEquals(backend.orders.packagePrices.size(), prices.length());
		JSONObject city = answer((ok, err) -> v.getCityPackagePriceList("320102", ok, err)).getJSONArray("data").getJSONObject(0);
		assertEquals("南京市 8.0", city.getString("cityName") + " " + city.getDouble("price"));

		session(u);
		// With a null filter the user's list holds both orders, newest first, with a total of 2.
		JSONObject mine = answer((ok, err) -> v.orderList(null, 0, 12, ok, err));
		assertEquals(Arrays.asList(again, done), ids(mine));
		assertEquals(2, mine.getInt("total"));
		post(u, "cancelOrder", "{\"orderId\":" + again + "}");
		// Resubmitting a cancelled order puts it back to "public".
		assertEquals("10000", answer((ok, err) -> v.resubmitOrderInfo(again, ok, err)).getString("code"));
		assertEquals("public", backend.orders.find(again).status);
	}

	// ---- paying and rating in the order detail

	@Test
	public void aPickedUpOrderIsPaidFromTheWalletInItsDetailAndTheListReloads() throws Exception {
		Store.User u = signIn("13800071001");
		// The wallet starts at 20 and the order costs 12, so the expected balance after paying is
		// 20 - 12 = 8.
		long id = pickedUp(u, "13700071001", 20);
		MyOrderActivity my = myOrders();
		OrderDetailActivity detail = open(my, 0, id, OrderDetailActivity.class);
		Intent request = opened;
		assertEquals("待付款", text(detail, R.id.orderstate));
		// The balance option is enabled because 20 covers the 12 owed.
		payType(detail).findViewById(R.id.balance_ly).performClick();
		type(detail, R.id.firstpassword, "123456");
		await("paid", toast("支付成功"));
		assertEquals("派送中", text(detail, R.id.orderstate));
		assertEquals(8, backend.wallet.wallet(u).remain, 0.001);
		assertEquals(103, shadowOf(detail).getResultCode());
		shadowOf(my).receiveResult(request, 103, null);
		final ListView ongoing = list(my, 0);
		await("list reloaded", () -> "delivery".equals(((OrderBaseInfo) ongoing.getAdapter().getItem(0)).getStatus()));
	}

	@Test
	public void payingRefusesAShortWalletAWrongPasswordAndUnpaidWeChatOrAlipay() throws Exception {
		Store.User u = signIn("13800071101");
		// A wallet of 5 is below the 12 owed, which is why the balance option below is disabled.
		long id = pickedUp(u, "13700071101", 5);
		OrderDetailActivity detail = open(myOrders(), 0, id, OrderDetailActivity.class);
		Dialog pay = payType(detail);
		assertFalse(pay.findViewById(R.id.balance_ly).isEnabled());
		pay.findViewById(R.id.wachat_ly).performClick();
		// The first external pay option starts its own activity; the order stays unpaid, so the
		// detail reports a failure.
		opened(detail, WXPayEntryActivity.class);
		await("WeChat unpaid", toast("支付失败，请核实支付方式后重试"));
		// Clears the earlier toast so the next wait sees a new failure toast rather than the old
		// one with the same text.
		ShadowToast.reset();
		payType(detail).findViewById(R.id.zhifu_ly).performClick();
		await("Alipay unpaid", toast("支付失败，请核实支付方式后重试"));
		WalletApi.Trade alipay = backend.wallet.trades.get(backend.wallet.trades.size() - 1);
		// The second external pay option records a trade for this order with platform 2 and the
		// full 12.
		assertEquals(backend.orders.find(id).orderNo + " 2 12.0", alipay.orderNo + " " + alipay.payPlatform + " " + alipay.payMoney);

		// Enough money now, so only the wrong password can stop the payment.
		backend.wallet.wallet(u).remain = 50;
		payType(detail).findViewById(R.id.balance_ly).performClick();
		type(detail, R.id.firstpassword, "654321");
		await("wrong password", toast("用户密码错误"));
		// The password panel stays open after the refusal, and neither the order state nor the
		// balance changes.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.firstpdly).getVisibility());
		assertEquals("receipt", backend.orders.find(id).status);
		assertEquals(50, backend.wallet.wallet(u).remain, 0.001);
	}

	@Test
	public void aSignedOrderIsRatedInItsDetailAndThenFinished() throws Exception {
		Store.User u = signIn("13800071201");
		Store.User c = courier("13700071201", 32.04, 118.78, "320104");
		long id = order(u, 1);
		for (int s = 1; s <= 4; s++) {
			// Status indices 1 to 4 move the order through each state in turn, ending at signed,
			// where it can be rated from the history tab.
			take(c, id, s);
		}
		MyOrderActivity my = myOrders();
		my.findViewById(R.id.history_tv).performClick();
		pull(list(my, 1), 300);
		OrderDetailActivity detail = open(my, 1, id, OrderDetailActivity.class);
		detail.findViewById(R.id.rating_submit).performClick();
		// Submitting with no stars selected only shows a toast.
		assertEquals("请先选择评分", ShadowToast.getTextOfLatestToast());
		// a touch on the right half of the fourth star: four stars, 8 in half-star units
		ViewGroup stars = (ViewGroup) detail.findViewById(R.id.ratingbar);
		long t = SystemClock.uptimeMillis();
		// The x coordinate lies two pixels inside the right edge of the fourth star, in the rating
		// bar's own coordinates, and y 5 lies near its top.
		stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, stars.getChildAt(3).getRight() - 2, 5, 0));
		((EditText) detail.findViewById(R.id.rating_comment)).setText("准时");
		detail.findViewById(R.id.rating_submit).performClick();
		await("rated", toast("评价成功"));
		OrderApi.Rating r = backend.orders.ratings.get(backend.orders.ratings.size() - 1);
		assertEquals(id + " 8 准时", r.orderId + " " + r.star + " " + r.comment);
		// A rating both stores the score and moves the order to "finish", which the detail then
		// shows.
		assertEquals("finish", backend.orders.find(id).status);
		assertEquals("已完成", text(detail, R.id.orderstate));
		assertEquals(103, shadowOf(detail).getResultCode());
	}

	// ---- the user's and the courier's side

	/** An express order of the user (pay password "123456", that much in the wallet) that a courier picked up: 待付款. */
	private long pickedUp(Store.User u, String courierPhone, double remain) throws Exception {
		// The password is stored as MD5Util's hash of "123456", so typing "123456" in the detail
		// matches it, as the paying test shows.
		u.payPwd = MD5Util.MD5("123456");
		backend.wallet.wallet(u).remain = remain;
		Store.User c = courier(courierPhone, 32.04, 118.78, "320104");
		long id = order(u, 1);
		take(c, id, 1);
		// Status 2 is the picked-up state, which the detail shows as awaiting payment.
		take(c, id, 2);
		return id;
	}

	/** Taps pay in the detail and returns the pay-type sheet, shown once the balance is in. */
	private static Dialog payType(OrderDetailActivity detail) throws Exception {
		detail.findViewById(R.id.pay_order).performClick();
		// The sheet is matched by its type and must be showing, so an earlier dialog still held by
		// ShadowDialog is not returned.
		await("pay types", () -> ShadowDialog.getLatestDialog() instanceof PayTypeDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** An order of the user placed as the send screens place it: type 1 express, or type 4 batch of 2. */
	private long order(Store.User u, int type) throws Exception {
		// Both order kinds share these party and route fields. The sender point 32.05,118.79 is
		// SENDER and the adcode is 320102.
		String parties = "\"adcode\":320102,\"fromName\":\"张三\",\"fromTel\":\"" + u.userno + "\",\"fromAddress\":\"玄武区&中山路1号\","
				+ "\"fromLat\":32.05,\"fromLng\":118.79,\"toName\":\"李四\",\"toTel\":\"13900000002\",\"toAddress\":\"鼓楼区&北京西路2号\","
				+ "\"toLat\":32.06,\"toLng\":118.77,\"goodName\":\"文件\",\"weight\":1,\"orderType\":" + type;
		// Type 4 goes to the package endpoint with two package numbers and no fee. Any other type
		// goes to submitOrder with a goods fee of 12, the amount the detail shows and the payment
		// tests charge. Both answers carry the new order id in data.
		return type == 4 ? post(u, "submitOrderPackage", "{" + parties + ",\"packageCount\":2,\"packageList\":[{\"packageNo\":\"SF0001\"},{\"packageNo\":\"SF0002\"}]}").get("data").getAsLong()
				: post(u, "submitOrder", "{" + parties + ",\"feeDetail\":{\"goodsFee\":12}}").get("data").getAsLong();
	}

	/** A courier account, signed in on its own device, that posted its position. */
	private Store.User courier(String phone, double lat, double lng, String adcode) throws Exception {
		// The courier password is stored as an MD5 hash, like the user pay password.
		Store.User c = backend.accounts.create(phone, MD5Util.MD5("abc123"));
		c.role = "courier";
		// All couriers share this nickname, the name the map card and the cancel test expect.
		c.nickname = "王师傅";
		backend.accounts.login(c);
		// The posted position and adcode are what the map's courier query and markers() later
		// find.
		post(c, "uploadTokenInfo", "{\"lng\":" + lng + ",\"lat\":" + lat + ",\"adcode\":\"" + adcode + "\"}");
		return c;
	}

	/** The courier moves the order to the state of that index of Constant.OrderStatus (1 takes it). */
	private void take(Store.User c, long id, int status) throws Exception {
		// Code "10000" is the success answer; asserting it makes a test stop at the status step
		// the backend rejected.
		assertEquals("10000", post(c, "updateOrderStatus", "{\"orderId\":" + id + ",\"status\":" + status + "}").get("code").getAsString());
	}

	/** A user with a push client id sees the order on the map; a courier takes it and the push arrives. */
	private void taken(String n) throws Exception {
		owner = signIn("138000702" + n);
		// Registers the client id, so the backend addresses its push for this order to that id.
		post(owner, "modifyClientId", "{\"clientId\":\"cid" + n + "\"}");
		long orderId = order(owner, 1);
		courier = courier("137000702" + n, 32.04, 118.78, "320104");
		my = myOrders();
		gps = open(my, 0, orderId, GpsLocalActivity.class);
		// Waiting for the couriers first means the take arrives while the map is still in its
		// waiting state.
		await("couriers on the map", () -> markers(gps).contains(COURIER));
		take(courier, orderId, 1);
		// Each push entry holds the target client id first and the payload second.
		String[] push = backend.orders.pushes.get(backend.orders.pushes.size() - 1);
		assertEquals(owner.clientId, push[0]);
		// The payload is handed to the app's push receiving service as a transmitted message, the
		// path a real push would take into the app.
		Robolectric.setupService(KYIntentService.class).onReceiveMessageData(RuntimeEnvironment.getApplication(),
				new GTTransmitMessage(push[1].getBytes(StandardCharsets.UTF_8)));
		await("courier card", () -> "已派单".equals(((TextView) gps.findViewById(R.id.titletv)).getText().toString()));
		assertEquals("王师傅 | " + courier.userno, texts(gps.findViewById(R.id.nicename), gps.findViewById(R.id.courier_tel)));
	}

	private JsonObject post(Store.User u, String endpoint, String body) throws Exception {
		// Posts straight to the local backend on Backend.PORT, bypassing the app, with the same
		// token header the app sends.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Backend.PORT + "/KYExpress/API/" + endpoint).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("X-BELDATEC-APP-Token", u.token);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		// Every endpoint is read as one JSON object; a reply that is not an object throws here.
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private int calls(Store.User u, String endpoint) {
		return log(u, endpoint).size();
	}

	private String lastCall(Store.User u, String endpoint) {
		List<String> bodies = log(u, endpoint);
		// Throws when the endpoint was never called with this token.
		return bodies.get(bodies.size() - 1);
	}

	private List<String> log(Store.User u, String endpoint) {
		List<String> bodies = new ArrayList<String>();
		// The log is read while holding backend.store, and matching bodies are copied out, so
		// callers work on a fixed list.
		synchronized (backend.store) {
			for (Api.Call call : backend.store.log) {
				// Calls are matched by endpoint name and by the caller's token, so calls made by
				// other accounts are not counted.
				if (call.name.equals(endpoint) && u.token.equals(call.token)) {
					bodies.add(call.text());
				}
			}
		}
		return bodies;
	}

	// ---- the app's side

	/** The app's session as it stands after a login of that account. */
	private static void session(Store.User u) {
		// App-wide, so it holds for every later request the app sends until it is set again.
		UserConfigure.instance().setHttpHeader("X-BELDATEC-APP-Token", u.token);
	}

	private static JSONObject answer(BiConsumer<Response.Listener<JSONObject>, Response.ErrorListener> call) throws Exception {
		final Object[] got = new Object[1];
		// Either listener fills the same slot, so the wait ends on the first answer of any kind;
		// an error answer fails the test at the cast below.
		call.accept(r -> got[0] = r, e -> got[0] = e);
		await("answer", () -> got[0] != null);
		return (JSONObject) got[0];
	}

	private MyOrderActivity myOrders() {
		return start(Robolectric.buildActivity(MyOrderActivity.class));
	}

	private <T extends Activity> T start(ActivityController<T> controller) {
		started.add(controller);
		// setup() runs create through resume and visible, so the returned screen is ready for
		// clicks.
		return controller.setup().get();
	}

	/** Taps the order's row in tab 0 or 1 of my orders and starts the screen it opens. */
	private <T extends Activity> T open(final MyOrderActivity my, int tab, final long id, Class<T> type) throws Exception {
		final ListView list = list(my, tab);
		// Rows arrive asynchronously, so the tap waits for the row to be listed.
		await("order " + id + " listed", () -> ids(list).contains(id));
		// The row's position is looked up from the current adapter contents, and the order id is
		// passed as the row id.
		list.performItemClick(null, ids(list).indexOf(id), id);
		await("order " + id + " opened", startsActivity(my));
		opened = shadowOf(my).getNextStartedActivity();
		// Fails at once if the row opened a different screen than the test expects.
		assertEquals(type.getName(), opened.getComponent().getClassName());
		return start(Robolectric.buildActivity(type, opened));
	}

	private static ListView list(MyOrderActivity my, int tab) {
		// Both tabs use the same list id, so the fragment class is what tells the tabs apart.
		Class<?> type = tab == 0 ? AllOrderListFragment.class : WaitingGetFragment.class;
		for (Fragment f : my.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.not_received_order_list);
			}
		}
		// Reached when that tab's fragment is not attached yet.
		throw new AssertionError("no tab " + tab);
	}

	private static List<Long> ids(ListView list) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads the order id of each row in adapter order.
			ids.add(((OrderBaseInfo) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	private static List<Long> ids(JSONObject reply) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < reply.getJSONArray("data").length(); i++) {
			// Reads the id of each object in the reply's data array, in reply order.
			ids.add(reply.getJSONArray("data").getJSONObject(i).getLong("id"));
		}
		return ids;
	}

	/** Drags the list's pull layout: down (dy > 0) refreshes, up at the last row loads more. */
	private static void pull(ListView list, float dy) {
		if (dy < 0) {
			// Selecting the last row puts the list at its bottom, so an upward drag loads more
			// instead of being taken as a scroll.
			list.setSelection(list.getCount() - 1);
		}
		// Two idle seconds let a previous refresh or load finish before the next drag starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The drag acts on the pull layout that wraps the list, starting from y 400.
		drag((View) list.getParent(), 400, dy);
	}

	private static String cells(GridView grid) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.append(i == 0 ? "" : " ").append(grid.getAdapter().getItem(i));
		}
		return out.toString();
	}

	/** The texts of the views and the TextViews inside them. */
	private static String texts(View... views) {
		List<String> out = new ArrayList<String>();
		for (View v : views) {
			// Text views add their text; groups add one entry per child, built by the same rule.
			// Any other view adds nothing, so a group with no text adds an empty entry.
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					out.add(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		// Entries are joined with " | ", giving for example "a | b" for two message views.
		return String.join(" | ", out);
	}

	/**
	 * Where the map's markers stand, sorted. AMap 6.9.2 keeps the markers it was given in the list
	 * "f" of its overlay view; its getMapScreenMarkers keeps only the drawn ones, and nothing draws here.
	 */
	private static List<String> markers(Activity gps) throws Exception {
		// The map view is the first child of the map body container.
		Object map = ((MapView) ((ViewGroup) gps.findViewById(R.id.mapbody)).getChildAt(0)).getMap();
		// Reads the declared field named "a" of the map object.
		Object delegate = field(map, map.getClass().getDeclaredField("a"));
		Object overlay = null;
		// Walks up the delegate's class hierarchy until one class declares a field of that exact
		// type, which holds the overlay.
		for (Class<?> k = delegate.getClass(); overlay == null; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (f.getType().getName().equals("com.amap.api.mapcore.util.aa")) {
					overlay = field(delegate, f);
				}
			}
		}
		List<String> at = new ArrayList<String>();
		// Iterates over a copy of the overlay's list "f" rather than the list itself.
		for (Object m : new ArrayList<Object>((List<?>) field(overlay, overlay.getClass().getDeclaredField("f")))) {
			if (m instanceof IMarker) {
				// Wraps each entry in the public Marker class to read its position.
				LatLng p = new Marker((IMarker) m).getPosition();
				at.add(at(p.latitude, p.longitude));
			}
		}
		// Sorted so the result can be compared as a list regardless of the order the markers were
		// added.
		Collections.sort(at);
		return at;
	}

	private static Object field(Object o, Field f) throws Exception {
		// The fields read here are not public, so access has to be opened first.
		f.setAccessible(true);
		return f.get(o);
	}

	private static String at(double lat, double lng) {
		// Four decimals: at(32.05, 118.79) gives "32.0500,118.7900", and 32.045 gives "32.0450",
		// which keeps it apart from 32.04.
		return String.format("%.4f,%.4f", lat, lng);
	}
}
