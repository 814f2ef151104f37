/*
 * Drives the address screens through Robolectric against a backend that runs in the same JVM.
 * Addresses are seeded straight into the backend's address list with saved, and read back with
 * mine and calls. Each test signs in, opens a screen by tapping the view that starts it (open,
 * next), and hands a finished screen's result to its starter with back, so taps follow the order a
 * person would use. Backend answers arrive on other threads, so rows, search and await run the
 * main looper until the list or condition settles. The Contacts provider over an in-memory SQLite
 * database supplies the phone's contacts for the import test.
 */
package com.beldetro.kuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.kuaid.net.entity.AddressDetail;
import com.beldetro.kuaid.net.entity.UserAddressInfo;
import com.beldetro.kuaid.ui.activity.AddAddressActivity;
import com.beldetro.kuaid.ui.activity.AddressDetailActivity;
import com.beldetro.kuaid.ui.activity.AddressListActivity;
import com.beldetro.kuaid.ui.activity.CommonSendOrder;
import com.beldetro.kuaid.ui.activity.ContactListActivity;
import com.beldetro.kuaid.ui.activity.SendOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.AddressApi;
import backend.PlaceSearch;
import backend.Store;

/** Addresses: pick, default, add, edit, place search, contact import, address list, paging. */
@Config(qualifiers = "h2000dp")
public class AddressTest extends AppTest {
	/**
	 * Static and only raised in saved, so every seeded address gets an id no earlier one in the
	 * run had; the same counter also spreads the seeded latitudes.
	 */
	private static long ids = 90000;

	// ---- picking a saved address and the city rule

	@Test
	public void pickSavedAddressOnlyFromSelectedCityForSender() throws Exception {
		// Each test signs in its own phone number, so mine and the rows on screen see only the
		// addresses that test seeded.
		Store.User u = signIn("13900000501");
		// saved derives the area text from the adcode: 320104 gives the Nanjing area, and 310101
		// (prefix 31) gives the Shanghai one.
		saved(u, "南京甲", "320104", "from");
		saved(u, "上海乙", "310101", "from");
		CommonSendOrder order = Robolectric.buildActivity(CommonSendOrder.class).setup().get();
		// send_layout opens the sender pick, and rows waits until both saved addresses are loaded
		// and laid out.
		AddAddressActivity pick = open(order, R.id.send_layout);
		ListView lv = rows(pick, 2);
		// The row whose city differs from the order's is refused with the city toast and the pick
		// stays open; the matching row then finishes it.
		row(lv, "上海乙").findViewById(R.id.top_ly).performClick();
		assertEquals("亲，您选择的地址不在南京市", ShadowToast.getTextOfLatestToast());
		assertFalse(pick.isFinishing());
		row(lv, "南京甲").findViewById(R.id.top_ly).performClick();
		assertTrue(pick.isFinishing());
		// back checks result code 1 and delivers the pick to the order screen, which then shows
		// the sender's name.
		back(pick, order, 1);
		assertEquals("南京甲", ((TextView) order.findViewById(R.id.fromNametv)).getText().toString());
	}

	@Test
	public void receiverOfAnotherCityPassesOnlyWhereNotRestricted() throws Exception {
		Store.User u = signIn("13900000502");
		saved(u, "上海丙", "310101", "to");
		// consignee_ly opens the receiver pick; from CommonSendOrder an address in another city is
		// accepted with result code 1.
		AddAddressActivity open = open(Robolectric.buildActivity(CommonSendOrder.class).setup().get(), R.id.consignee_ly);
		row(rows(open, 1), "上海丙").findViewById(R.id.top_ly).performClick();
		assertTrue("CommonSendOrder does not restrict", open.isFinishing());
		assertEquals(1, shadowOf(open).getResultCode());

		// The same pick started from SendOrderActivity applies the city rule to the receiver, so
		// the toast shows and the screen stays open.
		AddAddressActivity strict = open(Robolectric.buildActivity(SendOrderActivity.class).setup().get(), R.id.consignee_ly);
		row(rows(strict, 1), "上海丙").findViewById(R.id.top_ly).performClick();
		assertEquals("亲，您选择的地址不在南京市", ShadowToast.getTextOfLatestToast());
		assertFalse("SendOrderActivity restricts", strict.isFinishing());
	}

	@Test
	public void pullUpPagesInUntilTotal() throws Exception {
		Store.User u = signIn("13900000503");
		// Seven addresses load in pages of three, so the rows go 3, 6, 7 across the two pulls.
		for (int i = 1; i <= 7; i++) {
			saved(u, "地址" + i, "320104", "from");
		}
		final AddAddressActivity pick = open(Robolectric.buildActivity(CommonSendOrder.class).setup().get(), R.id.send_layout);
		ListView lv = rows(pick, 3);
		assertEquals(View.VISIBLE, pick.findViewById(R.id.pullmoretv).getVisibility());
		// A negative dy drags up from near the bottom edge, which asks for the next page.
		pull(pick, -400);
		rows(pick, 6);
		pull(pick, -400);
		rows(pick, 7);
		assertEquals(View.GONE, pick.findViewById(R.id.pullmoretv).getVisibility());
		// The getMyAddressList calls in the backend log are counted before and after a third pull;
		// an equal count shows no request is sent once all seven are loaded.
		int asked = calls("getMyAddressList");
		pull(pick, -400);
		assertEquals("no page asked past the total", asked, calls("getMyAddressList"));
		assertEquals(7, lv.getAdapter().getCount());
		assertTrue(screen(pick).contains("地址1"));
	}

	// ---- default address

	@Test
	public void setDefaultFromRowAndOrderScreenPrefillsItInCityOnly() throws Exception {
		Store.User u = signIn("13900000504");
		AddressApi.Address first = saved(u, "南京甲", "320104", "from");
		// The flag is set on the backend's object directly, so the next list load reports this
		// address as the default.
		first.isDefault = 1;
		final AddressApi.Address second = saved(u, "南京丁", "320106", "from");
		AddAddressActivity pick = open(Robolectric.buildActivity(CommonSendOrder.class).setup().get(), R.id.send_layout);
		final ListView lv = rows(pick, 2);
		row(lv, "南京丁").findViewById(R.id.default_add).performClick();
		// The default request is answered on another thread, so the loop waits for the row's label
		// to change instead of checking at once.
		await("default set", new Callable<Boolean>() {
			public Boolean call() {
				return text(row(lv, "南京丁"), R.id.morentv).equals("默认地址");
			}
		});
		// Only one default remains: the old row's label changes back and both backend flags move.
		assertEquals("设为默认", text(row(lv, "南京甲"), R.id.morentv));
		assertEquals(0, first.isDefault);
		assertEquals(1, second.isDefault);

		// A fresh order screen asks for the default address and prefills the sender with it.
		final CommonSendOrder order = Robolectric.buildActivity(CommonSendOrder.class).setup().get();
		await("sender prefilled", new Callable<Boolean>() {
			public Boolean call() {
				return text(order.getWindow().getDecorView(), R.id.fromNametv).equals("南京丁");
			}
		});

		// The default is moved to a Shanghai address, which is outside the order's city, so it
		// must not be prefilled.
		second.isDefault = 0;
		saved(u, "上海乙", "310101", "from").isDefault = 1;
		CommonSendOrder other = Robolectric.buildActivity(CommonSendOrder.class).setup().get();
		// The loading dialog closes once the default request is answered; checking before then
		// would pass whether or not the rule held.
		await("default answered", new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals("", text(other.getWindow().getDecorView(), R.id.fromNametv));
		assertEquals(View.VISIBLE, other.findViewById(R.id.sender_hint).getVisibility());
	}

	// ---- adding, editing, place search

	@Test
	public void addNewAddressWithSearchedPlaceIsSavedAndReturnedWithItsId() throws Exception {
		Store.User u = signIn("13900000505");
		AddAddressActivity pick = open(Robolectric.buildActivity(CommonSendOrder.class).setup().get(), R.id.consignee_ly);
		((EditText) pick.findViewById(R.id.name)).setText("赵六");
		((EditText) pick.findViewById(R.id.tel)).setText("12345");
		// A five-digit phone is refused with a toast when save is tapped; store's 600 ms pause
		// keeps the double-tap guard from swallowing the second save.
		store(pick);
		assertEquals("输入的号码有误,请核对号码。", ShadowToast.getTextOfLatestToast());
		((EditText) pick.findViewById(R.id.tel)).setText("13912345678");
		((EditText) pick.findViewById(R.id.number)).setText("3栋");

		// place picks the first result for the keyword and delivers it with result code 2;
		// addetail then shows that place's display address.
		place(pick, "夫子庙");
		assertEquals("秦淮区贡院街152号夫子庙", text(pick.getWindow().getDecorView(), R.id.addetail));

		store(pick);
		// Saving goes through the backend, so the screen finishes only after the answer arrives.
		await("finish", finished(pick));
		// mine keeps the backend's list order, so the last element is the address this save added.
		AddressApi.Address a = mine(u).get(mine(u).size() - 1);
		assertEquals("赵六", a.name);
		// The type is "to" because the pick was opened from consignee_ly; adcode, area and
		// latitude come from the chosen place.
		assertEquals("to", a.type);
		assertEquals("320104", a.adcode);
		assertEquals("江苏省 南京市", a.addressArea);
		assertEquals("3栋", a.addressAccurate);
		assertEquals(32.020793, a.lat, 1e-6);
		// The returned address carries the id the backend assigned, so the order screen refers to
		// the stored record.
		UserAddressInfo back = (UserAddressInfo) shadowOf(pick).getResultIntent().getSerializableExtra("UserAddressInfo");
		assertEquals(1, shadowOf(pick).getResultCode());
		assertEquals(a.id, back.getId());
	}

	@Test
	public void editingPrefilledAddressModifiesItInsteadOfAddingOne() throws Exception {
		Store.User u = signIn("13900000506");
		AddressApi.Address a = saved(u, "南京甲", "320104", "from");
		// As the default, the address is prefilled into the pick screen's form, which then edits
		// it instead of adding a new one.
		a.isDefault = 1;
		CommonSendOrder order = Robolectric.buildActivity(CommonSendOrder.class).setup().get();
		AddAddressActivity pick = open(order, R.id.send_layout);
		assertEquals("南京甲", text(pick.getWindow().getDecorView(), R.id.name));
		((EditText) pick.findViewById(R.id.name)).setText("南京甲改");
		store(pick);
		await("finish", finished(pick));
		// A modify keeps one address with the same id and its default flag, and shows the modify
		// toast.
		assertEquals(1, mine(u).size());
		assertEquals("南京甲改", mine(u).get(0).name);
		assertEquals(a.id, mine(u).get(0).id);
		assertEquals(1, mine(u).get(0).isDefault);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		back(pick, order, 1);
		assertEquals("南京甲改", text(order.getWindow().getDecorView(), R.id.fromNametv));
	}

	@Test
	public void touristGetsAddressBackUnsavedAndPullDownEnds() throws Exception {
		// Only the dispatch state is stored and no one signs in, so the pick screen runs as a
		// tourist.
		dispatched();
		AddAddressActivity pick = open(Robolectric.buildActivity(CommonSendOrder.class).setup().get(), R.id.send_layout);
		// A positive dy drags down from near the top; the refresh ends with the success head even
		// though there is nothing to load.
		pull(pick, 400);
		assertEquals("刷新成功", head(pick.findViewById(R.id.refresh_load_view)));
		// The addAddress count before saving; comparing it after shows the tourist's address was
		// never sent.
		int added = calls("addAddress");
		((EditText) pick.findViewById(R.id.name)).setText("游客");
		((EditText) pick.findViewById(R.id.tel)).setText("13912345678");
		place(pick, "新街口");
		store(pick);
		// There is no await: the screen finishes on the tap itself and returns id 0, the value of
		// an unsaved address.
		assertTrue(pick.isFinishing());
		assertEquals(1, shadowOf(pick).getResultCode());
		assertEquals(0, ((UserAddressInfo) shadowOf(pick).getResultIntent().getSerializableExtra("UserAddressInfo")).getId());
		assertEquals(added, calls("addAddress"));
	}

	@Test
	public void placeSearchKeepsToChosenCityUnlessReceiverUnrestricted() throws Exception {
		signIn("13900000507");
		AddAddressActivity sender = open(Robolectric.buildActivity(CommonSendOrder.class).setup().get(), R.id.send_layout);
		// Focusing addetail starts AddressDetailActivity rather than letting the field be typed
		// into.
		sender.findViewById(R.id.addetail).requestFocus();
		AddressDetailActivity detail = next(sender, AddressDetailActivity.class);
		// For the sender the search keeps to the order's city, so the keyword yields a single
		// place.
		search(detail, "广场", 1);
		assertTrue(screen(detail).contains("江宁万达广场"));
		// A search with no hits leaves the list's container visible and hides the progress layout
		// once it ends.
		ListView none = search(detail, "不存在的地方", 0);
		assertEquals(View.VISIBLE, ((View) none.getParent()).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.progresslayout).getVisibility());
		// typing on while the search for "南京" is still out (the place search is busy with another caller's
		// request): only the newer search's places are listed and picked
		Socket other = new Socket("restapi.amap.com", PlaceSearch.PORT);
		other.getOutputStream().write("POST /v3/place/text HTTP/1.1\r\nContent-Length: 1\r\n\r\n".getBytes());
		EditText box = (EditText) detail.findViewById(R.id.searchet);
		box.setText("南京");
		// Each change is followed by 300 ms of looper time, long enough for the screen to send a
		// search for that text, so both searches are sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		box.setText("南京南站");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Writing the held byte and reading the reply frees the server, which then answers the
		// queued searches.
		other.getOutputStream().write('k');
		other.getInputStream().read();
		other.close();
		// Only one row is listed, the newer search's result, and picking it returns that place's
		// name.
		ListView station = rows(detail, 1);
		station.performItemClick(station.getChildAt(0), 0, 0);
		assertEquals("南京南站", ((AddressDetail) shadowOf(detail).getResultIntent().getSerializableExtra("addressDetail")).getName());

		AddAddressActivity receiver = open(Robolectric.buildActivity(CommonSendOrder.class).setup().get(), R.id.consignee_ly);
		receiver.findViewById(R.id.addetail).requestFocus();
		// A receiver picked from CommonSendOrder is not held to the city, so the search finds a
		// Shanghai place.
		AddressDetailActivity anywhere = next(receiver, AddressDetailActivity.class);
		ListView places = search(anywhere, "人民广场", 1);
		places.performItemClick(places.getChildAt(0), 0, 0);
		// Result code 2 carries the full place: its name, its "lng,lat" location, adcode, city and
		// display address.
		assertEquals(2, shadowOf(anywhere).getResultCode());
		AddressDetail d = (AddressDetail) shadowOf(anywhere).getResultIntent().getSerializableExtra("addressDetail");
		assertEquals("人民广场", d.getName());
		assertEquals("121.473701,31.230416", d.getLocation());
		assertEquals("310101", d.getAdcode());
		assertEquals("上海市", d.getCityName());
		assertEquals("黄浦区人民大道120号人民广场", d.getShowaddress());
	}

	// ---- contacts

	@Test
	public void importContactFillsNameAndPhoneAndOneWithoutNumberIsRefused() throws Exception {
		// The provider is registered under the contacts authority, so the screen's ContentResolver
		// queries and the inserts in contact reach it.
		Contacts provider = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// One contact has a spaced number and one has none, covering both the cleaning and the
		// refusal paths.
		contact("张三", "138 0013 8000");
		contact("李四", null);
		// The contacts and phone-state permissions are granted before the screens open, so the
		// contact list can be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_PHONE_STATE);
		signIn("13900000508");
		AddAddressActivity pick = open(Robolectric.buildActivity(CommonSendOrder.class).setup().get(), R.id.send_layout);

		ContactListActivity contacts = open(pick, R.id.right_ly, ContactListActivity.class);
		ListView lv = (ListView) contacts.findViewById(R.id.contactlist);
		// Both contacts are listed, because the contacts view has one row per name whether or not
		// a phone row exists.
		assertEquals(2, lv.getAdapter().getCount());
		// performItemClick needs the row's position, which indexOfChild gives since every row is
		// laid out.
		lv.performItemClick(row(lv, "李四"), lv.indexOfChild(row(lv, "李四")), 0);
		// The contact screen returns code 3; a contact without a number is refused with the format
		// toast.
		back(contacts, pick, 3);
		assertEquals("您导入的手机号格式不对，请重新导入", ShadowToast.getTextOfLatestToast());

		contacts = open(pick, R.id.right_ly, ContactListActivity.class);
		lv = (ListView) contacts.findViewById(R.id.contactlist);
		lv.performItemClick(row(lv, "张三"), lv.indexOfChild(row(lv, "张三")), 0);
		back(contacts, pick, 3);
		assertEquals("张三", text(pick.getWindow().getDecorView(), R.id.name));
		// The spaces in the stored number are removed before it fills the phone field.
		assertEquals("13800138000", text(pick.getWindow().getDecorView(), R.id.tel));
		// Closes the in-memory database; its rows are gone after this.
		provider.shutdown();
	}

	// ---- address list

	@Test
	public void addressListShowsReceiversSearchesAddsAndReturnsRow() throws Exception {
		Store.User u = signIn("13900000509");
		saved(u, "收件甲", "320104", "to");
		saved(u, "收件乙", "320104", "to");
		saved(u, "寄件丙", "320104", "from");
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		// Only receiver ("to") addresses are listed, so two rows appear and the sender address is
		// absent.
		ListView lv = rows(list, 2);
		assertFalse(screen(list).contains("寄件丙"));

		EditText search = (EditText) list.findViewById(R.id.searchet);
		// The keyword applies when the keyboard's search action fires; an empty keyword brings
		// both rows back.
		search.setText("乙");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		rows(list, 1);
		assertTrue(screen(list).contains("收件乙"));
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		rows(list, 2);

		// addad opens AddAddressActivity, which lists the same two receivers above its form.
		AddAddressActivity add = open(list, R.id.addad);
		rows(add, 2);
		((EditText) add.findViewById(R.id.name)).setText("收件新");
		((EditText) add.findViewById(R.id.tel)).setText("13912345678");
		place(add, "南京大学");
		store(add);
		await("finish", finished(add));
		// Delivering code 1 makes the list reload, which now holds the new third address.
		back(add, list, 1);
		rows(list, 3);
		assertTrue(screen(list).contains("收件新"));

		// lv is the same ListView after the reload; tapping a row finishes the list with that
		// address as its result.
		row(lv, "收件甲").findViewById(R.id.top_ly).performClick();
		assertTrue(list.isFinishing());
		assertEquals("收件甲", ((UserAddressInfo) shadowOf(list).getResultIntent().getSerializableExtra("UserAddressInfo")).getName());
	}

	@Test
	public void searchWhileMoreIsLoadingPagesOnlyTheFoundAddresses() throws Exception {
		Store.User u = signIn("13900000511");
		for (int i = 1; i <= 7; i++) {
			// Four names hold the first keyword and three the other, all receivers, so a filtered
			// page can be told apart from an unfiltered one.
			saved(u, (i <= 4 ? "甲" : "乙") + i, "320104", "to");
		}
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		rows(list, 3);
		View layout = list.findViewById(R.id.refresh_load_view);
		// The drag asks for more without idling the looper, so that page request is still out when
		// the search is made.
		drag(layout, layout.getHeight() - 10, -400);
		EditText search = (EditText) list.findViewById(R.id.searchet);
		search.setText("甲");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search shows the first three found addresses; the next pull adds only the fourth,
		// and no row from the earlier page appears.
		rows(list, 3);
		pull(list, -400);
		rows(list, 4);
		assertFalse(screen(list).contains("乙"));
	}

	@Test
	public void addressListsEndTheirRefreshWhenTheServerIsUnreachable() throws Exception {
		signIn("13900000510");
		// From here on VolleyUtil sends to a port nothing listens on, so every request fails.
		unreachable();
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		await("list failed", toast("获取地址列表失败"));
		assertEquals("刷新失败", head(list.findViewById(R.id.refresh_load_view)));
		// Clearing the toast makes the next wait see the add screen's own failure toast, not the
		// list's earlier one.
		ShadowToast.reset();
		AddAddressActivity add = open(list, R.id.addad);
		await("addresses failed", toast("获取地址列表失败"));
		assertEquals("刷新失败", head(add.findViewById(R.id.refresh_load_view)));
	}

	// ---- helpers

	private AddressApi.Address saved(Store.User u, String name, String adcode, String type) {
		// Builds the address and appends it to the backend's list directly, with no request, so
		// the app first sees it on its next load.
		AddressApi.Address a = new AddressApi.Address();
		a.id = ids++;
		a.userId = u.id;
		a.name = name;
		a.tel = "13812345678";
		a.addressArea = adcode.startsWith("31") ? "上海市 上海市" : "江苏省 南京市";
		a.addressDetail = name + "路1号";
		a.addressAccurate = "";
		// The remainder is taken before dividing by 1000.0: id 90000 leaves ids at 90001, so the
		// latitude is 32 + 1 / 1000.0 = 32.001.
		a.lat = 32 + ids % 100 / 1000.0;
		a.lng = 118.7;
		a.adcode = adcode;
		a.type = type;
		backend.orders.addressApi.addresses.add(a);
		return a;
	}

	/**
	 * Filters the backend's list by user id in list order, so the last element is the newest
	 * address.
	 */
	private List<AddressApi.Address> mine(Store.User u) {
		List<AddressApi.Address> out = new ArrayList<AddressApi.Address>();
		for (AddressApi.Address a : backend.orders.addressApi.addresses) {
			if (a.userId == u.id) {
				out.add(a);
			}
		}
		return out;
	}

	private int calls(String name) {
		// Backend threads append to the log while the app talks to them, so the count is taken
		// under the store's lock.
		synchronized (backend.store) {
			int n = 0;
			for (backend.Api.Call c : backend.store.log) {
				n += c.name.equals(name) ? 1 : 0;
			}
			return n;
		}
	}

	private static AddAddressActivity open(Activity from, int id) {
		return open(from, id, AddAddressActivity.class);
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		// The tap records the started intent, and next builds that activity; it fails if nothing
		// was started or another class was.
		from.findViewById(id).performClick();
		return next(from, type);
	}

	/** Hands the result of the finished screen back to the one that started it. */
	private static void back(Activity from, Activity to, int code) {
		// The screen must have finished with the expected code before its result goes to the
		// starter, together with the intent that started it.
		assertTrue(from.isFinishing());
		assertEquals(code, shadowOf(from).getResultCode());
		shadowOf(to).receiveResult(from.getIntent(), code, shadowOf(from).getResultIntent());
	}

	/** Taps save as a person does, not within the half second the double-tap guard ignores. */
	private static void store(Activity pick) throws InterruptedException {
		// 600 ms is more than the half second the double-tap guard ignores.
		Thread.sleep(600);
		pick.findViewById(R.id.store).performClick();
		// The idle lets the tap's toasts and finish happen before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen's list holds n rows, laid out. */
	private static ListView rows(Activity a, final int n) throws Exception {
		// The adapter count and the laid-out child count must both equal n, so rows are loaded and
		// drawn; the two-second idle afterwards lets posted UI work settle.
		final ListView lv = (ListView) a.findViewById(R.id.listview);
		await(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == n && lv.getChildCount() == n;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return lv;
	}

	private static View row(ListView lv, String holding) {
		// Only laid-out children are searched; the class's tall screen keeps every row laid out,
		// so a missing text fails with an AssertionError instead of returning null.
		for (int i = 0; i < lv.getChildCount(); i++) {
			StringBuilder s = new StringBuilder();
			collect(lv.getChildAt(i), s);
			if (s.toString().contains(holding)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row holding " + holding);
	}

	/**
	 * Depth-first over every TextView, hidden ones too, unlike screen; each text ends with '|'.
	 */
	private static void collect(View v, StringBuilder s) {
		if (v instanceof TextView) {
			s.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	/** Picks the place of the address from the first result of a search for the keyword. */
	private static void place(AddAddressActivity pick, String keyword) throws Exception {
		// Focusing the field starts the place search, and back expects it to finish with code 2.
		pick.findViewById(R.id.addetail).requestFocus();
		AddressDetailActivity detail = next(pick, AddressDetailActivity.class);
		ListView places = search(detail, keyword, 1);
		places.performItemClick(places.getChildAt(0), 0, 0);
		back(detail, pick, 2);
	}

	/** Types a keyword into the place search and waits for n results after the search ends. */
	private static ListView search(final AddressDetailActivity detail, String keyword, int n) throws Exception {
		((EditText) detail.findViewById(R.id.searchet)).setText(keyword);
		// The 300 ms idle lets the screen send the search; the hidden progress layout then marks
		// the answer as handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		await("search of " + keyword, new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.progresslayout).getVisibility() == View.GONE;
			}
		});
		return rows(detail, n);
	}

	/** Drags the screen's pull-to-refresh list by dy (down > 0 refreshes, up < 0 loads more). */
	private static void pull(Activity a, float dy) {
		View layout = a.findViewById(R.id.refresh_load_view);
		// Down drags start 10 px below the top and up drags 10 px above the bottom: with a height
		// of 2000 and dy -400, the finger moves from 1990 to 1590.
		drag(layout, dy > 0 ? 10 : layout.getHeight() - 10, dy);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a contact as the phone's contacts app does: a raw contact with name and phone data rows. */
	private static void contact(String name, String number) {
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		// The raw contact row comes first; its id, read from the returned URI, ties the name and
		// phone rows to it.
		long id = ContentUris.parseId(r.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		r.insert(ContactsContract.Data.CONTENT_URI, v);
		// The same values are reused for the phone row: DISPLAY_NAME and Phone.NUMBER both name
		// column data1, so the number replaces the name while the raw contact id is kept.
		if (number != null) {
			v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			v.put(Phone.NUMBER, number);
			r.insert(ContactsContract.Data.CONTENT_URI, v);
		}
	}

	/** The phone's contacts provider, which Robolectric lacks: raw contacts, data rows and the contact and phone views over them. */
	public static class Contacts extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path creates a database in memory only, so each registration starts empty.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table raw_contacts (_id integer primary key autoincrement, deleted integer default 0)");
			db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer, mimetype text, data1 text)");
			// Each name row becomes a contact, and its raw contact id serves as the contact's _id.
			db.execSQL("create view contacts as select raw_contact_id _id, data1 display_name from data where mimetype = '"
					+ StructuredName.CONTENT_ITEM_TYPE + "'");
			// Each phone row is joined with its raw contact's name row, giving contact_id,
			// display_name and the number in data1, the column Phone.NUMBER reads.
			db.execSQL("create view phones as select p._id _id, p.raw_contact_id contact_id, n.data1 display_name, p.data1 data1"
					+ " from data p join data n on n.raw_contact_id = p.raw_contact_id and n.mimetype = '"
					+ StructuredName.CONTENT_ITEM_TYPE + "' where p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Phone.CONTENT_URI reads the phones view and any other URI reads contacts, with no
			// grouping.
			return db.query(uri.equals(Phone.CONTENT_URI) ? "phones" : "contacts", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			boolean raw = uri.equals(ContactsContract.RawContacts.CONTENT_URI);
			// "deleted" as the null-column hack lets the empty values of a raw contact insert
			// still add a row; the new row id is appended to the URI.
			return ContentUris.withAppendedId(uri, db.insert(raw ? "raw_contacts" : "data", "deleted", values));
		}

		@Override
		public void shutdown() {
			db.close();
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
