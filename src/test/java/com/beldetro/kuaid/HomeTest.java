/*
 * Robolectric tests that drive MainActivity, the home screen, against the backend reached through
 * the inherited backend field. Each test builds the screen through home(), which creates
 * VolleyUtil first and drops a leading permission-request intent. Tests then feed it events:
 * locate() pushes an AMap fix straight into the listener GpsUtil holds, and taps go through views
 * and ListView item clicks. Outcomes are read from shared preferences, started intents, dialogs
 * and backend.store. The @Before step clears GpsUtil's static instance so every test locates
 * afresh. Store lists are touched under a lock on backend.store, and asynchronous results are
 * polled with await before asserting.
 */
package com.beldetro.kuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.receiver.KYIntentService;
import com.beldetro.kuaid.ui.activity.ChoseCityActivity;
import com.beldetro.kuaid.ui.activity.CustormServiceActivity;
import com.beldetro.kuaid.ui.activity.GpsLocalActivity;
import com.beldetro.kuaid.ui.activity.JoinActivity;
import com.beldetro.kuaid.ui.activity.LoginActivity;
import com.beldetro.kuaid.ui.activity.MainActivity;
import com.beldetro.kuaid.ui.activity.MyOrderActivity;
import com.beldetro.kuaid.ui.activity.MyWalletActivity;
import com.beldetro.kuaid.ui.activity.OrderDetailActivity;
import com.beldetro.kuaid.ui.activity.SettingActivity;
import com.beldetro.kuaid.ui.activity.ShareProfitActivity;
import com.beldetro.kuaid.ui.activity.UserMessageActivity;
import com.beldetro.kuaid.ui.activity.VIPActivity;
import com.beldetro.kuaid.ui.activity.WebRuleActivity;
import com.beldetro.kuaid.util.GpsUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.AccountApi;
import backend.OrderApi;
import backend.Store;

/** The home screen: city from location, choosing a city, recent orders, drawer, push binding, ads. */
public class HomeTest extends AppTest {
	/**
	 * The three permissions the home screen asks for, in the order the grant test passes them to
	 * onRequestPermissionsResult, so result index 0 belongs to fine location; the drawer test
	 * grants all three before opening the screen.
	 */
	private static final String[] PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION",
			"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE" };
	/**
	 * Application context shared by the preference reads, the location service lookup and
	 * VolleyUtil.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** GpsUtil is the app's singleton: each run of the app starts with a new one. */
	@Before
	public void newLocating() throws Exception {
		// Static fields outlive a single test in the same JVM, so without clearing this one the
		// object built by an earlier test would stay in place.
		Field f = GpsUtil.class.getDeclaredField("instance");
		// The field is private, so access checks must be switched off before set can write it.
		f.setAccessible(true);
		// A null receiver is allowed because the field is static.
		f.set(null, null);
	}

	/** The home screen as the launcher opens it (the launcher made VolleyUtil first). */
	private ActivityController<MainActivity> home() {
		// Created before setup() so the singleton already exists when MainActivity's create and
		// resume steps run, matching the launcher's order.
		VolleyUtil.getInstance(app);
		// setup() runs create, start, postCreate, resume and visible in one call, so the
		// controller holds a resumed activity.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// peek reads the first started intent without consuming it, so a real screen launch stays
		// queued for the test.
		Intent first = shadowOf(home.get()).peekNextStartedActivity();
		// Only an implicit intent, one without a component, is treated as the permission request;
		// any explicit screen intent is left in place.
		if (first != null && first.getComponent() == null) {
			// Consumed so that the tests' later getNextStartedActivity calls see the first screen
			// the user opened.
			shadowOf(home.get()).getNextStartedActivity(); // the system's permission request
		}
		return home;
	}

	/** A fix handed to the listener GpsUtil registered on the AMap client, as the client hands it. */
	private void locate(String city, String adcode) throws Exception {
		// Provider "gps" and the fixed coordinates 31.23 and 121.47 are what
		// firstFixInServedCity... later finds in the sent position.
		AMapLocation fix = new AMapLocation("gps");
		fix.setCity(city);
		fix.setAdCode(adcode);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		// The listener sits in a private field; calling its onLocationChanged directly delivers
		// the fix without a running location client.
		Field f = GpsUtil.class.getDeclaredField("locationListener");
		f.setAccessible(true);
		((AMapLocationListener) f.get(GpsUtil.getInstance(app))).onLocationChanged(fix);
		// Runs the main-looper work the listener posted, so preferences, the city button and any
		// dialog are updated before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view) {
		// A view of another type raises ClassCastException, which fails the test.
		return ((TextView) view).getText().toString();
	}

	private static void click(android.app.Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idling lets work the click handler posted, such as a dismiss or a startActivity, finish
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(ListView list, int position) {
		// getChildAt counts visible children, so the row view matches the adapter position only
		// while row 0 is the first visible one.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private static String started(Activity from) {
		// Idle first so a launch posted by a click handler has been recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Consumes the next started intent and returns its class name, or null when nothing was
		// started; an implicit intent here would throw on getComponent.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private Store.Position lastPosition() {
		// Taken on the same lock the tests use around every store access, so the list is not read
		// during a change made under it.
		synchronized (backend.store) {
			List<Store.Position> all = backend.store.positions;
			// Returns the newest position or null when none exists; callers compare by reference
			// to spot a newly sent one.
			return all.isEmpty() ? null : all.get(all.size() - 1);
		}
	}

	/**
	 * Builds an order for user u, gives it an id from the current order count and adds it to the
	 * backend's order list.
	 */
	private OrderApi.Order order(Store.User u, String status, int type, int isPaying) {
		OrderApi.Order o = new OrderApi.Order();
		o.userId = u.id;
		o.status = status;
		o.orderType = type;
		o.isPaying = isPaying;
		o.feeDetail = new OrderApi.FeeDetail();
		// Id, order number and the add depend on the current size, so they happen in one locked
		// block; otherwise two orders could get the same id.
		synchronized (backend.store) {
			// For example, with 4 orders stored the new one gets id 900004 and orderNo "H900004";
			// ids stay distinct as long as orders are only added.
			o.id = 900000 + backend.orders.orders.size();
			o.orderNo = "H" + o.id;
			// Adding the id to the current time makes a later-made order's createDate strictly
			// larger than an earlier one's.
			o.createDate = System.currentTimeMillis() + o.id;
			// Addresses use a city, "&", place layout; the recent-orders row shows the place part,
			// as recentOrdersAreListed... asserts.
			o.fromAddress = "南京市&新街口" + o.id;
			o.toAddress = "南京市&鼓楼" + o.id;
			backend.orders.orders.add(o);
		}
		return o;
	}

	// ---- city from location

	@Test
	public void firstFixInServedCityIsStoredShownAndSent() throws Exception {
		dispatched();
		MainActivity main = home().get();
		// Kept before the fix so the await below can tell a newly sent position from one an
		// earlier test left in the store.
		final Store.Position before = lastPosition();
		locate("上海市", "310104");
		// A first fix in a served city is taken without asking: city, district adcode, book_date
		// 15 and the first-install flag "1" are all written.
		assertEquals("上海市", pref("beldatec_clientselectcity"));
		assertEquals("310104", pref("beldatec_clientselectadcode"));
		assertEquals(15, SharedPreferencesUtils.getParam(app, "book_date", 0));
		assertEquals("1", pref("beldatec_clientisfirstinstall"));
		assertEquals("上海市", text(main.findViewById(R.id.city_btn)));
		assertNull(ShadowDialog.getLatestDialog());
		// The position goes up asynchronously, so the check waits until the newest entry is a
		// different object.
		await("position sent", new Callable<Boolean>() {
			public Boolean call() {
				return lastPosition() != before;
			}
		});
		// The sent adcode is the district code 310104 exactly as the fix gave it.
		assertEquals("310104", lastPosition().adcode);
		assertEquals(31.23, lastPosition().lat, 1e-9);
		assertEquals(121.47, lastPosition().lng, 1e-9);
	}

	@Test
	public void fixOutsideServedCitiesOffersChoosingOne() throws Exception {
		dispatched();
		MainActivity main = home().get();
		// A fix in a city that is not served writes nothing and shows a dialog instead.
		locate("广州市", "440106");
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("暂未开通服务", text(dialog.findViewById(R.id.city)));
		assertEquals("", pref("beldatec_clientselectcity"));
		// String.valueOf because getParam returns Object; the default "0" shows the first-install
		// flag was never set.
		assertEquals("0", String.valueOf(SharedPreferencesUtils.getParam(app, "beldatec_clientisfirstinstall", "0")));
		click(dialog, R.id.button_accept);
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ChoseCityActivity.class.getName(), chooser.intent.getComponent().getClassName());
		// 115 is the request code of the city chooser; chosenCityIsStoredAndShownOnHome expects
		// the same code from the city button.
		assertEquals(115, chooser.requestCode);
	}

	@Test
	public void fixInAnotherCityIsTakenOnlyAfterAsking() throws Exception {
		dispatched();
		// Presets an installed user who already chose Nanjing with city code 320100.
		SharedPreferencesUtils.setParam(app, "beldatec_clientisfirstinstall", "1");
		SharedPreferencesUtils.setParam(app, "beldatec_clientselectcity", "南京市");
		SharedPreferencesUtils.setParam(app, "beldatec_clientselectadcode", "320100");
		MainActivity main = home().get();
		// A district code of the stored city, 320104 here, raises no question.
		locate("南京市", "320104");
		assertNull("a district of the stored city asks nothing", ShadowDialog.getLatestDialog());
		locate("上海市", "310104");
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("上海市", text(dialog.findViewById(R.id.city)));
		// Until the dialog is accepted the stored adcode is still the old 320100.
		assertEquals("320100", pref("beldatec_clientselectadcode"));
		click(dialog, R.id.button_accept);
		// After accepting, the city and the fix's district adcode 310104 are stored and book_date
		// is 15, as for a first fix.
		assertEquals("上海市", pref("beldatec_clientselectcity"));
		assertEquals("310104", pref("beldatec_clientselectadcode"));
		assertEquals(15, SharedPreferencesUtils.getParam(app, "book_date", 0));
		assertEquals("上海市", text(main.findViewById(R.id.city_btn)));
	}

	@Test
	public void closedHomeScreenTakesNoMoreFixes() throws Exception {
		dispatched();
		home().pause().stop().destroy();
		// The listener is still reachable through GpsUtil's singleton, so the empty preference
		// shows that a fix after destroy no longer changes the stored city.
		locate("上海市", "310104");
		assertEquals("", pref("beldatec_clientselectcity"));
	}

	@Test
	public void grantingLocationStartsLocatingAgain() throws Exception {
		dispatched();
		MainActivity main = home().get();
		// Robolectric's location manager shadow records active requests per provider, which is how
		// locating on and off is seen.
		final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		locate("上海市", "310104");
		// An empty gps request list after the fix means locating stopped.
		await("locating stopped after the fix", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(lm).getLocationRequests("gps").isEmpty();
			}
		});
		assertEquals(PERMISSIONS[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// The grant is also set on the application, since a permission check reads that state
		// rather than the arrays passed below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// Request code 120 with only the first permission, fine location, granted.
		main.onRequestPermissionsResult(120, PERMISSIONS, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		await("locating again", new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(lm).getLocationRequests("gps").isEmpty();
			}
		});
	}

	// ---- choosing a city

	@Test
	public void chosenCityIsStoredAndShownOnHome() throws Exception {
		dispatched();
		MainActivity main = home().get();
		main.findViewById(R.id.city_btn).performClick();
		// peek does not consume the chooser intent; the request code 115 is kept for delivering
		// the result later.
		ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals(115, request.requestCode);
		ChoseCityActivity chooser = next(main, ChoseCityActivity.class);
		ListView list = (ListView) chooser.findViewById(R.id.city_lv);
		assertTrue(screen(chooser).endsWith("当前城市： | 南京市 | B | 北京市 | N | 南京市 | S | 上海市"));
		// Position 2 is the row the assertions below show as Shanghai, stored with city code
		// 310100.
		tap(list, 2);
		assertEquals("上海市", pref("beldatec_clientselectcity"));
		assertEquals("310100", pref("beldatec_clientselectadcode"));
		// The default 10 differs from 15, so reading 15 proves the chooser wrote it.
		assertEquals(15, SharedPreferencesUtils.getParam(main, "book_date", 10));
		assertTrue(chooser.isFinishing());
		// 116 is the result code the home screen must receive back.
		assertEquals(116, shadowOf(chooser).getResultCode());
		// Robolectric does not route results between activities on its own, so the chooser's
		// result is handed to the home screen here.
		shadowOf(main).receiveResult(request.intent, 116, shadowOf(chooser).getResultIntent());
		assertEquals("上海市", text(main.findViewById(R.id.city_btn)));
	}

	// ---- recent orders

	/** The signed-in home screen once its recent orders show three rows. */
	private MainActivity homeWithOrders() throws Exception {
		MainActivity main = home().get();
		final ListView list = (ListView) main.findViewById(R.id.orderlist);
		// The list fills asynchronously from the backend, so its row count is polled.
		await("three recent orders", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 3;
			}
		});
		return main;
	}

	/** Taps a recent order and answers the screen opened once the order's detail came back. */
	private Intent openOrder(final MainActivity main, int row) throws Exception {
		tap((ListView) main.findViewById(R.id.orderlist), row);
		// The next screen starts only after the order's detail is fetched, so the tap's outcome is
		// awaited.
		await("order opened", startsActivity(main));
		// Consumed so a second openOrder call sees only its own launch.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void recentOrdersAreListedAndUntakenOrderWarned() throws Exception {
		Store.User u = signIn("13900000301");
		// Five orders with distinct statuses, created in this order so their createDate values
		// rise in the same order.
		order(u, "ready", 1, 0);
		final OrderApi.Order open = order(u, "public", 1, 0);
		order(u, "receipt", 1, 0);
		order(u, "delivery", 1, 0);
		order(u, "finish", 1, 0);
		MainActivity main = homeWithOrders();
		// The warning dialog appears only after the orders arrive.
		await("warning", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		assertEquals("您有未被抢订单", text(ShadowDialog.getLatestDialog().findViewById(R.id.message)));
		// The row shows the place parts after "&" of both addresses, then the status label.
		assertTrue(screen(main).contains("新街口" + open.id + " | 鼓楼" + open.id + " | 待抢单"));
		click(ShadowDialog.getLatestDialog(), R.id.button_accept);
		// Accepting the warning opens the order list screen.
		assertEquals(MyOrderActivity.class.getName(), started(main));
		Intent opened = openOrder(main, 2);
		assertEquals(GpsLocalActivity.class.getName(), opened.getComponent().getClassName());
		// The opened screen gets the tapped order as a Serializable extra named "order", whose id
		// must match the untaken one.
		assertEquals(open.id, ((com.beldetro.kuaid.net.entity.Order) opened.getSerializableExtra("order")).getId());
	}

	@Test
	public void tappedOrderOpensMapOnlyWhileItWaitsForACourier() throws Exception {
		Store.User u = signIn("13900000302");
		// An address with nothing after the separator must still let the row render and be tapped.
		order(u, "ready", 1, 0).toAddress = "南京市&"; // nothing after the separator
		order(u, "public", 4, 0).fromAddress = "南京市&";
		order(u, "public", 4, 1);
		MainActivity main = homeWithOrders();
		// Each row is opened in turn and the screen it starts is checked by position.
		assertEquals(GpsLocalActivity.class.getName(), openOrder(main, 0).getComponent().getClassName());
		assertEquals(OrderDetailActivity.class.getName(), openOrder(main, 1).getComponent().getClassName());
		assertEquals(OrderDetailActivity.class.getName(), openOrder(main, 2).getComponent().getClassName());
	}

	// ---- drawer

	@Test
	public void drawerShowsTheUserAndOpensEachMenuScreen() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		final Store.User u = signIn("13900000303");
		// Nickname, monthly flag and photo path are what the drawer header shows below.
		u.nickname = "小王";
		u.isMonthly = 1;
		u.photoUrl = "/files/ad2.png";
		synchronized (backend.store) {
			// Three messages for this user, only the first marked read, so the badge must read
			// "2".
			for (int i = 0; i < 3; i++) {
				AccountApi.Message m = new AccountApi.Message();
				m.userId = u.id;
				m.isread = i == 0 ? 1 : 0;
				backend.accounts.messages.add(m);
			}
		}
		final MainActivity main = home().get();
		final ImageView avatar = (ImageView) main.findViewById(R.id.user_img);
		final ListView menu = (ListView) main.findViewById(R.id.slidelistv);
		await("user header and badge", new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the clock 20 ms so image loading and list layout can progress.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				// the stand-in serves /files/ad2.png in one orange
				return avatar.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(0xf5, 0x8a, 0x1f)
						&& menu.getChildCount() == 7 && menu.getChildAt(4).findViewById(R.id.msgnumtv).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("小王", text(main.findViewById(R.id.name)));
		assertEquals("13900000303", text(main.findViewById(R.id.tel)));
		// Visible because isMonthly was set to 1 for this user.
		assertEquals(View.VISIBLE, main.findViewById(R.id.mouthly_knot_img).getVisibility());
		assertEquals("2", text(menu.getChildAt(4).findViewById(R.id.msgnumtv)));

		// For a signed-in user the account button opens the drawer; touristSees... shows a tourist
		// is sent to login instead.
		main.findViewById(R.id.account_login).performClick();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// computeScroll advances the drawer's scroller; 50 frames of 20 ms give it one second to
		// finish sliding.
		for (int i = 0; i < 50; i++) { // frames: the drawer slides in as it is drawn
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		// Screens in menu row order 0 to 6, matching the seven rows awaited above.
		Class<?>[] screens = { MyWalletActivity.class, VIPActivity.class, ShareProfitActivity.class,
				JoinActivity.class, UserMessageActivity.class, CustormServiceActivity.class, SettingActivity.class };
		for (int i = 0; i < screens.length; i++) {
			tap(menu, i);
			// started consumes each launch, so the next iteration sees only its own row's screen.
			assertEquals(screens[i].getName(), started(main));
		}
	}

	@Test
	public void touristSeesPromoOnceCityPricesAndIsSentToLogin() throws Exception {
		dispatched();
		// The Shanghai city is preset so the price page opens with that city's prices.
		SharedPreferencesUtils.setParam(app, "beldatec_clientselectcity", "上海市");
		SharedPreferencesUtils.setParam(app, "beldatec_clientselectadcode", "310104");
		MainActivity main = home().get();
		// The promo layout is shown on the first open.
		assertEquals(View.VISIBLE, main.findViewById(R.id.vas_layout).getVisibility());
		main.findViewById(R.id.pricedetail).performClick();
		Intent rules = shadowOf(main).getNextStartedActivity();
		assertEquals(WebRuleActivity.class.getName(), rules.getComponent().getClassName());
		// The page URL carries the city and its prices as query parameters at the end.
		assertTrue(rules.getStringExtra(WebRuleActivity.REWORD_URL).endsWith(
				"city=上海市&startingPrice=15.0&weightPrice=2.0&distancePrice=2.0&startDistance=5.0"));
		main.findViewById(R.id.account_login).performClick();
		// A tourist's account button opens login and finishes the home screen.
		assertEquals(LoginActivity.class.getName(), started(main));
		assertTrue(main.isFinishing());
		// A second home screen hides the promo, so it shows once.
		assertEquals(View.GONE, home().get().findViewById(R.id.vas_layout).getVisibility());
	}

	// ---- push binding

	@Test
	public void pushClientIdIsBoundAfterANewLogin() throws Exception {
		final Store.User u = signIn("13900000304");
		home();
		// Builds the service class PushManager reports, so the app's own receiver gets the client
		// id.
		KYIntentService service = (KYIntentService) Robolectric
				.buildService(PushManager.getInstance().getPushIntentService()).create().get();
		// The id is handed in directly and must land in the gt_cid preference.
		service.onReceiveClientId(service, "cid-304");
		assertEquals("cid-304", pref("gt_cid"));
		// The user-info broadcast is what makes the home screen send the stored id.
		app.sendBroadcast(new Intent(MainActivity.USERINFO_UPDATE));
		await("client id bound", new Callable<Boolean>() {
			public Boolean call() {
				// Read under the store lock, as every store access here is.
				synchronized (backend.store) {
					return "cid-304".equals(u.clientId);
				}
			}
		});
	}

	// ---- ad banner

	@Test
	public void bannerDotsAndScrollFollowTheAds() throws Exception {
		dispatched();
		// Copied because the store persists between tests, so the ad list must be restored
		// afterwards.
		List<Store.Advertisement> all = new ArrayList<Store.Advertisement>(backend.store.ads);
		// The gallery position is offset by 100 per ad, so for three ads position 303 minus 300
		// means the banner moved three steps.
		assertEquals(3, banner(3).getSelectedItemPosition() - 300);
		try {
			synchronized (backend.store) {
				// Keeps only the first ad so the banner is rebuilt with one dot.
				backend.store.ads.subList(1, all.size()).clear();
			}
			// With one ad the position stays at the offset 100: nothing to move to.
			assertEquals(0, banner(1).getSelectedItemPosition() - 100);
		} finally {
			synchronized (backend.store) {
				// Restores the original ads even when an assertion above failed.
				backend.store.ads.clear();
				backend.store.ads.addAll(all);
			}
		}
	}

	/** Opens the home screen, waits for the given number of dots and lets the banner run 15 s. */
	private Gallery banner(final int dots) throws Exception {
		// Each call opens a new home screen, so the banner reads the ads as they are now.
		View banner = home().get().findViewById(R.id.adsbanner_poster);
		final GridView points = (GridView) banner.findViewById(R.id.point_gridview);
		await(dots + " dots", new Callable<Boolean>() {
			public Boolean call() {
				// The dot grid has one cell per ad.
				return points.getAdapter().getCount() == dots;
			}
		});
		// The gallery's fling re-posts itself at once, so the clock moves on between single tasks.
		for (int i = 0; i < 1600; i++) {
			// 1600 steps of 10 ms move the clock by 16 seconds in all.
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			// Runs only tasks that are due; idle() would keep running the fling that re-posts
			// itself.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		return (Gallery) banner.findViewById(R.id.poster_gallery);
	}
}
