/*
 * Exercises the wallet screens under Robolectric against an in-process backend whose stores
 * (backend.store, backend.wallet, backend.orders) the tests seed directly and read back
 * afterwards. Each test signs a user in through user() or monthly(), seeds bills, orders or
 * coupons, opens activities, clicks views and waits on conditions from shows, visible, count,
 * trades and payFailed before asserting on screen text and backend state alike. Static flags on
 * WXAPIFactory, PayTask and UMShareAPI decide whether WeChat or Alipay payment succeeds and
 * whether WeChat sign-in yields an openid.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alipay.sdk.app.PayTask;
import com.beldetro.kuaid.net.entity.PayRequest;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.ui.activity.BillingInquiriesActivity;
import com.beldetro.kuaid.ui.activity.CashMoneyActivity;
import com.beldetro.kuaid.ui.activity.CouponActivity;
import com.beldetro.kuaid.ui.activity.MonthlyKnotBillActivity;
import com.beldetro.kuaid.ui.activity.MonthlyKnotHistoryActivity;
import com.beldetro.kuaid.ui.activity.MyConsumeActivity;
import com.beldetro.kuaid.ui.activity.MyWalletActivity;
import com.beldetro.kuaid.ui.activity.RechargeActivity;
import com.beldetro.kuaid.ui.activity.RechargeSuccessActivity;
import com.beldetro.kuaid.ui.activity.VIPActivity;
import com.beldetro.kuaid.ui.activity.WebRuleActivity;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import backend.OrderApi;
import backend.Store;
import backend.WalletApi;

/** Wallet, income and spending list, withdrawal, recharge, VIP, coupons and monthly bills. */
public class WalletTest extends AppTest {

	/**
	 * The flags are static, so without this reset a test that sets them would leave payment
	 * succeeding or WeChat bound for the tests after it.
	 */
	@After
	public void billingUnpaid() {
		WXAPIFactory.paid = false;
		PayTask.paid = false;
		UMShareAPI.openid = null;
	}

	// ---- wallet ----

	@Test
	public void walletShowsBalancesReloadsOnChangeAndOpensItsRows() throws Exception {
		// remain is the withdrawable cash, shown as ¥12.50, and goldRemain the rest, shown as
		// ¥3.00; the total is their sum, 12.5 + 3 = 15.50.
		Store.User u = user("13900000801", 12.5, 3);
		MyWalletActivity wallet = open(MyWalletActivity.class);
		await("balances", shows(wallet, R.id.cashmoney, "¥12.50"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("¥3.00", text(wallet, R.id.uncashmoney));
		assertEquals("15.50", text(wallet, R.id.money_count_tv));
		// A user who is not monthly sees this row as the spending record; a monthly user sees 月结账单
		// instead.
		assertEquals("消费记录", text(wallet, R.id.monthly_knot));

		// Editing the backend alone changes nothing on screen; only the broadcast makes the wallet
		// fetch again, which the wait on ¥10.00 proves.
		backend.wallet.wallet(u).goldRemain = 10;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MyWalletActivity.MY_WALLET_CHANGE));
		await("reload", shows(wallet, R.id.uncashmoney, "¥10.00"));

		assertEquals(RechargeActivity.class.getName(), clickOpens(wallet, R.id.rechargerly).getComponent().getClassName());
		// The withdrawal screen receives the raw cash balance as text, 12.5, not the formatted
		// ¥12.50.
		assertEquals("12.5", clickOpens(wallet, R.id.getMoneylayout).getStringExtra("cashmoney"));
		assertEquals(CouponActivity.class.getName(), clickOpens(wallet, R.id.couponly).getComponent().getClassName());
		Intent help = clickOpens(wallet, R.id.instruction);
		assertEquals("账户说明", help.getStringExtra(WebRuleActivity.TITLE));
		assertTrue(help.getStringExtra(WebRuleActivity.REWORD_URL).endsWith("/web/amountHelp.jsp"));
		assertEquals(MyConsumeActivity.class.getName(), clickOpens(wallet, R.id.myhistory).getComponent().getClassName());
	}

	// ---- income and spending ----

	@Test
	public void spendingListPagesTwelveWithLabelsOrShowsTheEmptyState() throws Exception {
		Store.User u = user("13900000802", 0, 0);
		MyConsumeActivity empty = open(MyConsumeActivity.class);
		await("empty state", visible(empty, R.id.nodate));

		// Seeds 13 bills, one more than a page of 12: the first is a 5.00 withdrawal (type 4), the
		// other twelve 20.00 recharges (type 5).
		for (int i = 0; i < 13; i++) {
			bill(u, i == 0 ? -5 : 20, i == 0 ? 4 : 5);
		}
		MyConsumeActivity consume = open(MyConsumeActivity.class);
		ListView list = (ListView) consume.findViewById(R.id.listview);
		await("first page", count(list, 12));
		assertEquals(View.GONE, consume.findViewById(R.id.nodate).getVisibility());
		// The list shows newest first, so position 0 is a recharge and the first-seeded withdrawal
		// appears only as row 12 after the second page loads.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("充值", text(newest, R.id.affair));
		assertEquals("+20.00", text(newest, R.id.moneycount));
		pullUp(consume, R.id.refresh_load_view, list);
		await("second page", count(list, 13));
		View oldest = list.getAdapter().getView(12, null, list);
		assertEquals("提现", text(oldest, R.id.affair));
		assertEquals("-5.00", text(oldest, R.id.moneycount));
		// a refresh that meets a network error ends its pull
		unreachable();
		pullDown(consume, R.id.refresh_load_view, list);
		await("network error", visible(consume, R.id.nodate));
		assertTrue(screen(consume).contains("刷新失败"));
	}

	// ---- withdrawal ----

	@Test
	public void withdrawalTakesTheAmountInFenFromTheCashBalance() throws Exception {
		Store.User u = user("13900000803", 12.5, 3);
		// The user is bound to WeChat on both sides, openid on the backend and is_bind_chat in
		// prefs, so the submit needs no WeChat sign-in, unlike the refusal test.
		u.openid = "oWX0803";
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "is_bind_chat", "1");
		CashMoneyActivity cash = withdraw(open(MyWalletActivity.class), "5.2", "123456");
		await("withdrawal", finished(cash));
		assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
		// Worked numbers: 12.5 - 5.2 = 7.3 is left in cash while goldRemain stays 3, and the
		// backend records a -5.2 bill of type 4.
		assertEquals(7.3, backend.wallet.wallet(u).remain, 0.001);
		assertEquals(3, backend.wallet.wallet(u).goldRemain, 0.001);
		WalletApi.Bill b = backend.wallet.bills.get(backend.wallet.bills.size() - 1);
		assertEquals(-5.2, b.incomeMoney, 0.001);
		assertEquals(4, b.productTypes);
		// The request carries the amount in fen: 5.2 yuan is sent as 520.
		assertEquals(520, lastCall("withdraw").json().get("money").getAsLong());
		assertEquals(MyWalletActivity.MY_WALLET_CHANGE, lastBroadcast().getAction());
	}

	@Test
	public void withdrawalRefusesMoreThanTheCashLessThanAFenAnUnboundWeChatAndAWrongPassword() throws Exception {
		Store.User u = user("13900000804", 10, 50);
		MyWalletActivity wallet = open(MyWalletActivity.class);
		// 10.01 exceeds the 10.00 cash, so the screen refuses locally with a toast and opens no
		// dialog.
		withdraw(wallet, "10.01", "123456");
		assertEquals("提现金额不能大于可提现金额", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// 0.004 is under one fen and is refused as if no amount was entered.
		withdraw(wallet, "0.004", "123456");
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());

		// The log size is kept so the check below shows that the failed WeChat sign-in, with no
		// openid, made no backend call.
		int calls = backend.store.log.size();
		withdraw(wallet, "10", "123456");
		await("sign-in refused", toast("微信授权失败，请先绑定提现的微信账户"));
		assertEquals(calls, backend.store.log.size());
		// With an openid from sign-in the request reaches the backend; the wrong password is
		// refused there, yet the openid and the is_bind_chat pref are already stored.
		UMShareAPI.openid = "oWX0804";
		withdraw(wallet, "10", "654321");
		await("wrong password", toast("用户密码错误"));
		assertEquals("oWX0804", u.openid);
		assertEquals("1", pref("is_bind_chat"));
		// Lowering the backend balance to 4 while the screen still holds 10 lets the local check
		// pass, so the backend answers code 30022, shown as 账户余额不足, and takes nothing.
		backend.wallet.wallet(u).remain = 4;
		withdraw(wallet, "10", "123456");
		await("30022", toast("账户余额不足"));
		assertEquals(4, backend.wallet.wallet(u).remain, 0.001);
	}

	// ---- recharge ----

	@Test
	public void rechargeUnpaidByWeChatOrAlipayShowsThePayFailedDialog() throws Exception {
		Store.User u = user("13900000805", 0, 0);
		RechargeActivity recharge = recharge("20", R.id.chat_layout);
		await("WeChat trade", trades(u, 1));
		WalletApi.Trade t = lastTrade();
		// Recharges are product type 5; WeChat is platform 1 and Alipay platform 2.
		assertEquals(5, t.productTypes);
		assertEquals(1, t.payPlatform);
		assertEquals(20, t.payMoney, 0.001);
		opened(recharge, WXPayEntryActivity.class);
		await("pay-failed dialog", payFailed());
		// The accept button is pressed so the same recharge screen can be reused for the Alipay
		// attempt.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();

		recharge.findViewById(R.id.apliy_layout).performClick();
		recharge.findViewById(R.id.btn_recharge).performClick();
		await("Alipay trade", trades(u, 2));
		assertEquals(2, lastTrade().payPlatform);
		await("pay-failed dialog", payFailed());
		assertFalse(recharge.isFinishing());
		assertEquals(0, backend.wallet.wallet(u).goldRemain, 0.001);
	}

	@Test
	public void rechargePaidShowsTheAmountAndRaisesTheWallet() throws Exception {
		Store.User u = user("13900000806", 1, 2);
		PayTask.paid = true;
		RechargeActivity recharge = recharge("20", R.id.apliy_layout);
		// The billing side confirms before the app hears back from Alipay: the main looper, which
		// hands Alipay's answer on, runs only once the trade is paid.
		long end = System.currentTimeMillis() + 15000;
		// Fails with the message once 15 seconds of wall-clock time pass without the trade,
		// sleeping 10 ms between checks.
		while (!trades(u, 1).call()) {
			assertTrue("timed out waiting for the Alipay trade", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		backend.wallet.confirmPaid(lastTrade().tradeNo);
		await("recharged", finished(recharge));
		RechargeSuccessActivity done = next(recharge, RechargeSuccessActivity.class);
		assertEquals("¥20.00", text(done, R.id.rechargetv));
		// Recharged money goes to goldRemain, 2 + 20 = 22, and the screen shows the whole wallet,
		// 1 + 22 = ¥23.00.
		await("wallet", shows(done, R.id.money, "¥23.00"));
		assertEquals(22, backend.wallet.wallet(u).goldRemain, 0.001);
		done.findViewById(R.id.finish).performClick();
		assertEquals(MyWalletActivity.MY_WALLET_CHANGE, lastBroadcast().getAction());
	}

	@Test
	public void rechargeAmountOfADotLeavesTheButtonDisabled() throws Exception {
		user("13900000807", 0, 0);
		RechargeActivity recharge = open(RechargeActivity.class);
		((EditText) recharge.findViewById(R.id.moneyet)).setText(".");
		// A lone dot is not an amount, so the button stays disabled and the unablely view shows;
		// 0.5 then proves amounts under one yuan are allowed.
		assertFalse(recharge.findViewById(R.id.btn_recharge).isEnabled());
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.unablely).getVisibility());
		((EditText) recharge.findViewById(R.id.moneyet)).setText("0.5");
		assertTrue(recharge.findViewById(R.id.btn_recharge).isEnabled());
	}

	// ---- VIP ----

	@Test
	public void vipIsBoughtOnlyWhenPaidAndThenShowsThePrivileges() throws Exception {
		Store.User u = user("13900000808", 0, 0);
		VIPActivity vip = open(VIPActivity.class);
		assertEquals(View.VISIBLE, vip.findViewById(R.id.unregister_layout).getVisibility());
		assertEquals(View.GONE, vip.findViewById(R.id.register_layout).getVisibility());
		vip.findViewById(R.id.chat_layout).performClick();
		answered(vip.findViewById(R.id.vip_btn), "pay");
		assertTrue(trades(u, 1).call());
		assertEquals(6, lastTrade().productTypes);
		opened(vip, WXPayEntryActivity.class);
		// Runs the queued pay result so the still-unpaid state is checked after the app has
		// handled it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, u.isVip);
		assertEquals(View.VISIBLE, vip.findViewById(R.id.unregister_layout).getVisibility());

		WXAPIFactory.paid = true;
		answered(vip.findViewById(R.id.vip_btn), "pay");
		// The trade is confirmed paid before the WeChat result reaches the app, the same order the
		// Alipay recharge test needs.
		backend.wallet.confirmPaid(lastTrade().tradeNo);
		opened(vip, WXPayEntryActivity.class);
		await("bought", visible(vip, R.id.dialog_layout));
		assertEquals(1, u.isVip);
		assertEquals(1, SharedPreferencesUtils.getParam(vip, "isVip", 0));
		vip.findViewById(R.id.dialogclose).performClick();
		assertEquals(View.VISIBLE, vip.findViewById(R.id.register_layout).getVisibility());
		assertEquals(View.GONE, vip.findViewById(R.id.unregister_layout).getVisibility());
		assertPrivileges(vip);
		// a VIP opening the screen again sees the VIP layout at once
		assertPrivileges(open(VIPActivity.class));
	}

	// ---- coupons ----

	@Test
	public void couponsPageTwelveAndShowAvailableExpiredAndUsedRows() throws Exception {
		Store.User u = user("13900000809", 0, 0);
		backend.orders.couponsGiven.add(u.id);
		// 30 days in milliseconds is 2,592,000,000, above the int maximum of 2,147,483,647, so the
		// 30L keeps the product in long.
		long month = 30L * 24 * 3600 * 1000;
		// Seeds 13 coupons: an unexpired 8 one tied to order 7 (used), an 8 one expired a second
		// ago with no order, and eleven unexpired 5 ones.
		coupon(u, 8, System.currentTimeMillis() + month, 7);
		coupon(u, 8, System.currentTimeMillis() - 1000, 0);
		for (int i = 0; i < 11; i++) {
			coupon(u, 5, System.currentTimeMillis() + month, 0);
		}
		CouponActivity coupons = next(open(MyWalletActivity.class), R.id.couponly, CouponActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.listview);
		await("first page", count(list, 12));
		assertEquals("优惠券", text(coupons, R.id.subtitle));
		assertEquals(View.GONE, coupons.findViewById(R.id.not_use).getVisibility());
		View available = list.getAdapter().getView(0, null, list);
		assertEquals("发货立减5元", text(available, R.id.detail));
		assertEquals(View.GONE, available.findViewById(R.id.stateimg).getVisibility());
		// Available coupons come first, so rows 0 to 10 are the 5 ones, row 11 the expired coupon
		// and row 12, on the second page, the used one.
		assertEquals(R.drawable.expiredicon, stateIcon(list, 11));
		pullUp(coupons, R.id.pulltorefreshlayout, list);
		await("second page", count(list, 13));
		assertEquals(R.drawable.usedicon, stateIcon(list, 12));
		// a refresh that meets a network error ends its pull
		unreachable();
		pullDown(coupons, R.id.pulltorefreshlayout, list);
		await("network error", toast("优惠劵获取失败，请重试"));
		assertTrue(screen(coupons).contains("刷新失败"));
	}

	// ---- monthly bills ----

	@Test
	public void monthlyBillShowsTheCheckoutDayTheUnpaidSumAndThisMonthsBill() throws Exception {
		Store.User u = monthly("13900000810", 1);
		// Two orders this month, 20.5 unpaid and 7 paid, plus 100 unpaid from the 2nd of the month
		// three back.
		order(u, System.currentTimeMillis(), 20.5, 0).toAddress = "南京市&"; // nothing after the separator
		order(u, System.currentTimeMillis(), 7, 1).fromAddress = "南京市&";
		order(u, monthStart(-3) + 86400000L, 100, 0);
		MyWalletActivity wallet = open(MyWalletActivity.class);
		assertEquals("月结账单", text(wallet, R.id.monthly_knot));
		MonthlyKnotBillActivity bill = next(wallet, R.id.myhistory, MonthlyKnotBillActivity.class);
		// The checkout day with book date 1: today if it is the 1st, else the 1st of next month;
		// on 15 March it reads 1 April.
		Calendar checkout = Calendar.getInstance();
		if (checkout.get(Calendar.DAY_OF_MONTH) > 1) {
			checkout.add(Calendar.MONTH, 1);
		}
		checkout.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals("结账日" + new SimpleDateFormat("yyyy/MM/dd").format(checkout.getTime()), text(bill, R.id.tv_checkout_date));
		// The unpaid sum is 20.5, so neither the paid 7 nor the 100 from three months back counts.
		await("unpaid sum", shows(bill, R.id.tv_amount_money, "20.5"));

		BillingInquiriesActivity current = next(bill, R.id.layout_current_month_bill, BillingInquiriesActivity.class);
		// This month's bill holds both current orders, 20.5 + 7 = 27.5, paid or not.
		await("this month's bill", shows(current, R.id.tv_amount_money, "27.5"));
		assertEquals(2, ((ListView) current.findViewById(R.id.billing_inquiries_order_list)).getCount());
		assertEquals("月账单总额(" + new SimpleDateFormat("yyyy/MM").format(checkout.getTime()) + ")", text(current, R.id.year_month));
		assertEquals(MonthlyKnotHistoryActivity.class.getName(), clickOpens(bill, R.id.layout_history_bill).getComponent().getClassName());
	}

	@Test
	public void billBeforeTheBookDateCoversLastMonth() throws Exception {
		// A book date of 32 lies after every day of a month, so today is always before it and the
		// current bill covers last month.
		Store.User u = monthly("13900000811", 32);
		order(u, monthStart(-1) + 86400000L, 12, 0);
		order(u, monthStart(-1) + 10 * 86400000L, 3, 1);
		order(u, System.currentTimeMillis(), 50, 0);
		order(u, monthStart(-2) + 86400000L, 40, 0);
		BillingInquiriesActivity current = open(BillingInquiriesActivity.class);
		// Only last month's orders count, 12 + 3 = 15.0; this month's 50 and the 40 from two
		// months back are left out, while the header below still names the current month.
		await("last month's bill", shows(current, R.id.tv_amount_money, "15.0"));
		assertEquals(2, ((ListView) current.findViewById(R.id.billing_inquiries_order_list)).getCount());
		assertEquals("月账单总额(" + new SimpleDateFormat("yyyy/MM").format(System.currentTimeMillis()) + ")", text(current, R.id.year_month));

		unreachable();
		BillingInquiriesActivity offline = open(BillingInquiriesActivity.class);
		await("no answer", toast("订单列表获取失败"));
		assertEquals("刷新失败", head(offline.findViewById(R.id.refresh_load_view_not_received)));
	}

	@Test
	public void historyGroupsByMonthAndJanuaryStartsInDecemberOfTheYearBefore() throws Exception {
		Store.User u = monthly("13900000812", 10);
		// Book date 10: two January 2024 orders, 20 paid and 3.5 unpaid, and one May order of 5.
		order(u, date(2024, 1, 15), 20, 1);
		order(u, date(2024, 1, 20), 3.5, 0);
		order(u, date(2024, 5, 15), 5, 1);
		MonthlyKnotHistoryActivity history = open(MonthlyKnotHistoryActivity.class);
		RecyclerView rows = (RecyclerView) history.findViewById(R.id.rv_sticky_example);
		// Two months with orders give two rows; the row order is not assumed, so January is found
		// by its label.
		await("months", () -> rows.getChildCount() == 2);
		View january = null;
		for (int i = 0; i < 2; i++) {
			View row = rows.getChildAt(i);
			if (text(row, R.id.monthtv).equals("1月")) {
				january = row;
			} else {
				assertEquals("2024/4/11-2024/05/10", text(row, R.id.timetv));
				assertEquals("¥5.00", text(row, R.id.amounttv));
			}
		}
		// The January row spans 11 December 2023 to 10 January 2024 and sums 20 + 3.5 = 23.50.
		assertEquals("2023/12/11-2024/01/10", text(january, R.id.timetv));
		assertEquals("¥23.50", text(january, R.id.amounttv));
		january.performClick();
		BillingInquiriesActivity bill = next(history, BillingInquiriesActivity.class);
		assertEquals("月账单总额(2024/01)", text(bill, R.id.year_month));
		assertEquals("23.5", text(bill, R.id.tv_amount_money));
		assertEquals(2, ((ListView) bill.findViewById(R.id.billing_inquiries_order_list)).getCount());
	}

	// ---- payments of orders ----

	@Test
	public void payOrderAndPayAlipayOrder() throws Exception {
		Store.User u = user("13900000813", 0, 0);
		OrderApi.Order o = order(u, System.currentTimeMillis(), 18.5, 0);
		VolleyUtil api = VolleyUtil.getInstance(open(MyWalletActivity.class));
		Reply wx = new Reply();
		api.preOrder(payRequest(o.orderNo, 1), wx, wx);
		JSONObject r = wx.await();
		// Code 10000 is success; desc carries the new trade number, and the WeChat prepay_id is
		// that number prefixed with wx.
		assertEquals("10000", r.getString("code"));
		WalletApi.Trade t = lastTrade();
		assertEquals(r.getString("desc"), t.tradeNo);
		assertEquals("wx" + t.tradeNo, r.getJSONObject("data").getString("prepay_id"));
		assertEquals(18.5, t.payMoney, 0.001);

		Reply ali = new Reply();
		api.payAlipayOrder(payRequest(o.orderNo, 2), ali, ali);
		r = ali.await();
		// The Alipay answer is a pay string whose out_trade_no is the trade number given in desc.
		assertTrue(r.getString("data").contains("out_trade_no=\"" + r.getString("desc") + "\""));
		assertEquals(2, lastTrade().payPlatform);

		// Confirming the WeChat trade marks the order paying, after which another preOrder for it
		// answers 30013.
		backend.wallet.confirmPaid(t.tradeNo);
		assertEquals(1, o.isPaying);
		Reply again = new Reply();
		api.preOrder(payRequest(o.orderNo, 1), again, again);
		assertEquals("30013", again.await().getString("code"));
	}

	// ---- helpers ----

	/** A signed-in user with pay password "123456" and the given balances, after the launcher made VolleyUtil. */
	private Store.User user(String phone, double remain, double goldRemain) {
		Store.User u = signIn(phone);
		VolleyUtil.getInstance(RuntimeEnvironment.getApplication());
		// Stores the MD5 of 123456 as the pay password, the one the withdrawal tests type; 654321
		// is the wrong one.
		u.payPwd = MD5Util.MD5("123456");
		// Balances live on the backend wallet, so screens see them on their next fetch.
		backend.wallet.wallet(u).remain = remain;
		backend.wallet.wallet(u).goldRemain = goldRemain;
		return u;
	}

	/** A monthly user, as MainActivity leaves the prefs for a city whose checkout day is bookDate. */
	private Store.User monthly(String phone, int bookDate) {
		Store.User u = user(phone, 0, 0);
		u.isMonthly = 1;
		// Both prefs are written before any screen opens, so the wallet and bill screens read them
		// at start.
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "is_monthly", 1);
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "book_date", bookDate);
		return u;
	}

	private OrderApi.Order order(Store.User u, long createDate, double payment, int isPaying) {
		OrderApi.Order o = new OrderApi.Order();
		// The id is 800000 plus the order count, unique while orders are only appended, and the
		// order number is M followed by it.
		o.id = 800000 + backend.orders.orders.size();
		o.orderNo = "M" + o.id;
		o.userId = u.id;
		o.status = "finish";
		o.orderType = 1;
		o.adcode = 320102;
		o.fromAddress = "南京市&新街口";
		o.toAddress = "南京市&鼓楼";
		o.createDate = createDate;
		o.isPaying = isPaying;
		o.feeDetail = new OrderApi.FeeDetail();
		// realPayment is the amount the bill sums in the monthly tests add up.
		o.feeDetail.realPayment = payment;
		backend.orders.orders.add(o);
		return o;
	}

	private void bill(Store.User u, double money, int type) {
		WalletApi.Bill b = new WalletApi.Bill();
		b.userId = u.id;
		b.createDate = System.currentTimeMillis();
		b.incomeMoney = money;
		b.comment = "";
		b.productTypes = type;
		b.orderNo = "KY" + backend.wallet.bills.size();
		backend.wallet.bills.add(b);
	}

	private void coupon(Store.User u, double offer, long expiredDate, long orderId) {
		OrderApi.Coupon c = new OrderApi.Coupon();
		c.id = 800000 + backend.orders.coupons.size();
		c.type = "QUOTA";
		c.offer = offer;
		c.expiredDate = expiredDate;
		// An orderId other than 0 marks the coupon used, as the coupon test shows with order 7.
		c.orderId = orderId;
		c.adcode = 320100;
		c.userId = u.id;
		backend.orders.coupons.add(c);
	}

	private static PayRequest payRequest(String orderNo, int platform) {
		PayRequest rq = new PayRequest();
		// Product type 1 pays an order, next to 4 for withdrawals, 5 for recharges and 6 for VIP
		// seen above.
		rq.setProductTypes(1);
		rq.setOrderNo(orderNo);
		rq.setPayPlatform(platform);
		return rq;
	}

	private static long monthStart(int months) {
		// Shifts by the given months, then moves to the 1st at 00:00:00; monthStart(-1) + 86400000
		// is the 2nd of last month.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis();
	}

	private static long date(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// The month is 1-based here and shifted to Calendar's 0-based field; the time is 12:00:00
		// local.
		c.set(year, month - 1, day, 12, 0, 0);
		return c.getTimeInMillis();
	}

	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	private static <T extends Activity> T next(Activity from, int row, Class<T> type) {
		from.findViewById(row).performClick();
		return next(from, type);
	}

	private static Intent clickOpens(Activity from, int id) {
		from.findViewById(id).performClick();
		// Takes the next started intent off the shadow's queue, so each call sees only the intent
		// its own click started.
		return shadowOf(from).getNextStartedActivity();
	}

	private RechargeActivity recharge(String amount, int platform) {
		RechargeActivity recharge = next(open(MyWalletActivity.class), R.id.rechargerly, RechargeActivity.class);
		((EditText) recharge.findViewById(R.id.moneyet)).setText(amount);
		recharge.findViewById(platform).performClick();
		recharge.findViewById(R.id.btn_recharge).performClick();
		return recharge;
	}

	private CashMoneyActivity withdraw(MyWalletActivity wallet, String amount, String password) throws Exception {
		// The balances must have loaded before the click, since the withdrawal row hands on the
		// cash balance.
		await("balances", () -> text(wallet, R.id.cashmoney).length() > 0);
		CashMoneyActivity cash = next(wallet, R.id.getMoneylayout, CashMoneyActivity.class);
		((EditText) cash.findViewById(R.id.moneyet)).setText(amount);
		((EditText) cash.findViewById(R.id.paypasswordet)).setText(password);
		cash.findViewById(R.id.cashmoney_submit).performClick();
		return cash;
	}

	/** Scrolls the list to its end and drags it up past the foot row, as a user asks for more. */
	private static void pullUp(Activity activity, int layoutId, ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(activity.findViewById(layoutId), 400, -300);
	}

	/** Scrolls the list to its top and drags it down past the head row, as a user refreshes. */
	private static void pullDown(Activity activity, int layoutId, ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(activity.findViewById(layoutId), 100, 300);
	}

	private WalletApi.Trade lastTrade() {
		return backend.wallet.trades.get(backend.wallet.trades.size() - 1);
	}

	private static Intent lastBroadcast() {
		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	private static void assertPrivileges(VIPActivity vip) {
		android.widget.GridView grid = (android.widget.GridView) vip.findViewById(R.id.privilegegv);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("月结服务", text(grid.getAdapter().getView(3, null, grid), R.id.privilegetv));
	}

	private static int stateIcon(ListView list, int position) {
		ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.stateimg);
		// Rows with a state must show the icon; the resource id it was made from is returned for
		// comparison with R.drawable ids.
		assertEquals(View.VISIBLE, icon.getVisibility());
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static Callable<Boolean> shows(Activity activity, int id, String text) {
		// Each condition reads the view afresh on every call, so a wait can poll it.
		return () -> text(activity, id).equals(text);
	}

	private static Callable<Boolean> visible(Activity activity, int id) {
		return () -> activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Callable<Boolean> count(ListView list, int n) {
		return () -> list.getAdapter().getCount() == n;
	}



	private Callable<Boolean> trades(Store.User u, int n) {
		// Counts trades whose user is this exact object, compared by reference.
		return () -> backend.wallet.trades.stream().filter(t -> t.user == u).count() == n;
	}

	private static Callable<Boolean> payFailed() {
		return () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The null checks let this be polled before any dialog exists or while another kind is
			// showing.
			return d != null && d.isShowing() && d.findViewById(R.id.upcontent) != null
					&& "充值失败".equals(((TextView) d.findViewById(R.id.upcontent)).getText().toString());
		};
	}

	/** The answer of a call made through VolleyUtil. */
	private static class Reply implements Response.Listener<JSONObject>, Response.ErrorListener {
		private JSONObject response;

		public void onResponse(JSONObject response) {
			this.response = response;
		}

		public void onErrorResponse(VolleyError error) {
			// Any error answer fails the test with the Volley error as its cause.
			throw new AssertionError(error);
		}

		JSONObject await() throws Exception {
			AppTest.await("reply", () -> response != null);
			return response;
		}
	}
}
