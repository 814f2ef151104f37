// Stand-in for the app's own backend: the wallet, bills, payments and monthly bills (see Backend).
package backend;

import com.beldetro.kuaid.util.Constant.OrderStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class WalletApi {

	/** A user's wallet: remain is the withdrawable cash, goldRemain the balance that can't be withdrawn. */
	public static class Wallet {
		public long userId;
		public double remain;
		public double goldRemain;
	}

	/** A bill line as getBillInfoList answers it; productTypes is BillInfo's income type (4 提现, 5 充值, 6 购买vip, 7 订单支付, 10 退单返还). */
	public static class Bill {
		public transient long userId;
		public long createDate;
		public double incomeMoney;
		public String comment;
		public int productTypes;
		public String orderNo;
	}

	/** A payment started by pay/payOrder/payAlipayOrder; paid once the billing side confirmed it (confirmPaid). */
	public static class Trade {
		public String tradeNo;
		public transient Store.User user;
		/** 5 recharge, 6 VIP, others an order payment (orderNo names the order). */
		public int productTypes;
		/** 1 WeChat, 2 Alipay, 3 wallet. */
		public int payPlatform;
		public double payMoney;
		public String orderNo;
		public boolean paid;
	}

	public final List<Wallet> wallets = new ArrayList<Wallet>();
	/** Every bill line, oldest first. */
	public final List<Bill> bills = new ArrayList<Bill>();
	public final List<Trade> trades = new ArrayList<Trade>();

	private final Backend backend;
	private final Gson gson = new Gson();
	private long lastNo;

	WalletApi(Backend backend) {
		this.backend = backend;
	}

	public Wallet wallet(Store.User u) {
		for (Wallet w : wallets) {
			if (w.userId == u.id) {
				return w;
			}
		}
		Wallet w = new Wallet();
		w.userId = u.id;
		wallets.add(w);
		return w;
	}

	/** A paid order was cancelled: the amount goes back into the wallet. */
	public void refund(Store.User u, double amount, long orderId) {
		OrderApi.Order o = backend.orders.find(orderId);
		wallet(u).goldRemain = round(wallet(u).goldRemain + amount);
		bill(u, amount, "退单返还", 10, o == null ? String.valueOf(orderId) : o.orderNo);
	}

	/** The billing side (WeChat or Alipay) reports the trade paid; only tests call this. */
	public void confirmPaid(String tradeNo) {
		Trade t = trade(tradeNo);
		if (t != null && !t.paid) {
			paid(t);
		}
	}

	void register(Map<String, Api.Handler> endpoints) {
		endpoints.put("getWalletInfo", call -> {
			Store.User u = backend.accounts.signedIn(call);
			JsonObject data = new JsonObject();
			data.addProperty("remain", wallet(u).remain);
			data.addProperty("goldRemain", wallet(u).goldRemain);
			return Api.ok(data);
		});
		endpoints.put("getBillInfoList", call -> {
			Store.User u = backend.accounts.signedIn(call);
			List<Bill> mine = new ArrayList<Bill>();
			for (int i = bills.size() - 1; i >= 0; i--) {
				if (bills.get(i).userId == u.id) {
					mine.add(bills.get(i));
				}
			}
			return page(mine, call.json());
		});
		endpoints.put("bindWithdrawToWX", call -> {
			Store.User u = backend.accounts.signedIn(call);
			u.openid = call.json().get("openid").getAsString();
			return Api.ok(null);
		});
		endpoints.put("withdraw", call -> {
			Store.User u = backend.accounts.signedIn(call);
			JsonObject in = call.json();
			Wallet w = wallet(u);
			// money comes in fen (CashMoneyActivity)
			double money = in.get("money").getAsLong() / 100.0;
			if (u.payPwd == null || !u.payPwd.equals(in.get("payPassword").getAsString())) {
				return Api.fail("40004", "用户密码错误");
			}
			if (u.openid == null) {
				return Api.fail("30023", "用户未绑定提现的微信账户");
			}
			if (w.remain < money) {
				return Api.fail("30022", "账户余额不足");
			}
			w.remain = round(w.remain - money);
			bill(u, -money, "提现到微信", 4, tradeNo());
			return Api.ok(null);
		});
		Api.Handler pay = call -> {
			Store.User u = backend.accounts.signedIn(call);
			JsonObject in = call.json();
			Trade t = new Trade();
			t.tradeNo = tradeNo();
			t.user = u;
			t.productTypes = in.get("productTypes").getAsInt();
			t.payPlatform = in.get("payPlatform").getAsInt();
			t.payMoney = in.get("payMoney").getAsDouble();
			if (t.productTypes != 5 && t.productTypes != 6) {
				t.orderNo = in.get("orderNo").getAsString();
				OrderApi.Order o = order(u, t.orderNo);
				if (o == null) {
					return Api.fail("20003", "订单不存在或已经被抢单!");
				}
				if (o.isPaying == 1) {
					return Api.fail("30013", "该订单已被支付！");
				}
				t.payMoney = o.feeDetail.realPayment;
			}
			if (t.payPlatform == 3) {
				Wallet w = wallet(u);
				if (u.payPwd == null || !in.has("payPassword") || !u.payPwd.equals(in.get("payPassword").getAsString())) {
					return Api.fail("40004", "用户密码错误");
				}
				if (w.goldRemain + w.remain < t.payMoney) {
					return Api.fail("30022", "账户余额不足");
				}
				// the balance that can't be withdrawn is spent first
				double fromGold = Math.min(w.goldRemain, t.payMoney);
				w.goldRemain = round(w.goldRemain - fromGold);
				w.remain = round(w.remain - (t.payMoney - fromGold));
				trades.add(t);
				paid(t);
				return started(t);
			}
			trades.add(t);
			JsonObject reply = started(t);
			if (t.payPlatform == 1) {
				JsonObject wx = new JsonObject();
				wx.addProperty("prepay_id", "wx" + t.tradeNo);
				reply.add("data", wx);
			} else {
				reply.addProperty("data", "out_trade_no=\"" + t.tradeNo + "\"&subject=\"" + subject(t.productTypes)
						+ "\"&total_fee=\"" + String.format("%.2f", t.payMoney) + "\"");
			}
			return reply;
		};
		endpoints.put("pay", pay);
		endpoints.put("payOrder", pay);
		endpoints.put("payAlipayOrder", pay);
		endpoints.put("getPayResult", call -> {
			Store.User u = backend.accounts.signedIn(call);
			Trade t = trade(call.json().has("orderNo") ? call.json().get("orderNo").getAsString() : null);
			if (t == null || t.user != u) {
				return Api.fail("30010", "支付信息有误");
			}
			return t.paid ? Api.ok(null) : Api.fail("20015", "订单待支付！");
		});
		endpoints.put("getMonthlySumUnpay", call -> {
			Store.User u = backend.accounts.signedIn(call);
			double sum = 0;
			for (OrderApi.Order o : monthlyOrders(u)) {
				if (o.isPaying == 0 && o.createDate >= periodStart(String.valueOf(o.adcode))) {
					sum += o.feeDetail.realPayment;
				}
			}
			return Api.ok(new JsonPrimitive(round(sum)));
		});
		endpoints.put("getMyMonthlyOrderList", call -> {
			Store.User u = backend.accounts.signedIn(call);
			JsonObject in = call.json();
			long start = in.get("startTime").getAsLong();
			long end = in.get("endTime").getAsLong();
			List<OrderApi.Order> found = new ArrayList<OrderApi.Order>();
			for (OrderApi.Order o : monthlyOrders(u)) {
				if (o.createDate >= start && o.createDate <= end) {
					found.add(o);
				}
			}
			return page(found, in);
		});
	}

	/** The monthly user's orders that go into a bill: all but cancelled ones, newest first. */
	private List<OrderApi.Order> monthlyOrders(Store.User u) {
		List<OrderApi.Order> list = new ArrayList<OrderApi.Order>();
		if (u.isMonthly != 1) {
			return list;
		}
		for (int i = backend.orders.orders.size() - 1; i >= 0; i--) {
			OrderApi.Order o = backend.orders.orders.get(i);
			if (o.userId == u.id && !OrderStatus.CANCEL.getStatus().equals(o.status)) {
				list.add(o);
			}
		}
		return list;
	}

	/**
	 * Start of the bill period not yet checked out, as BillingInquiriesActivity reads it: before the
	 * city's pay day last month's bill, from the pay day on this month's.
	 */
	private long periodStart(String adcode) {
		int payDay = 10;
		for (Store.AreaPrice a : backend.store.areaPrices) {
			if (a.adcode.equals(OrderApi.city(adcode))) {
				payDay = a.payDay;
			}
		}
		Calendar c = Calendar.getInstance();
		if (c.get(Calendar.DAY_OF_MONTH) < payDay) {
			c.add(Calendar.MONTH, -1);
		}
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The trade is paid: its effect on the account, the order or the wallet. */
	private void paid(Trade t) {
		t.paid = true;
		Store.User u = t.user;
		if (t.productTypes == 5) {
			wallet(u).goldRemain = round(wallet(u).goldRemain + t.payMoney);
			bill(u, t.payMoney, "充值", 5, t.tradeNo);
			backend.accounts.message(u, "充值成功", "您已成功充值" + String.format("%.2f", t.payMoney) + "元，可在钱包中查看。");
		} else if (t.productTypes == 6) {
			u.isVip = 1;
			bill(u, -t.payMoney, "购买vip", 6, t.tradeNo);
		} else {
			OrderApi.Order o = order(u, t.orderNo);
			o.isPaying = 1;
			// a picked-up order waits for its payment (待付款), then goes on to delivery
			if (OrderStatus.RECEIPT.getStatus().equals(o.status)) {
				o.status = OrderStatus.DELIVERY.getStatus();
			}
			bill(u, -t.payMoney, "订单支付", 7, t.orderNo);
		}
	}

	private OrderApi.Order order(Store.User u, String orderNo) {
		OrderApi.Order o = backend.orders.findByNo(orderNo);
		return o != null && o.userId == u.id ? o : null;
	}

	private Trade trade(String tradeNo) {
		for (Trade t : trades) {
			if (t.tradeNo.equals(tradeNo)) {
				return t;
			}
		}
		return null;
	}

	private void bill(Store.User u, double money, String comment, int type, String orderNo) {
		Bill b = new Bill();
		b.userId = u.id;
		b.createDate = System.currentTimeMillis();
		b.incomeMoney = money;
		b.comment = comment;
		b.productTypes = type;
		b.orderNo = orderNo;
		bills.add(b);
	}

	/** The reply to a started payment: the trade number travels in desc. */
	private JsonObject started(Trade t) {
		JsonObject reply = Api.ok(null);
		reply.addProperty("desc", t.tradeNo);
		return reply;
	}

	private String subject(int productTypes) {
		return productTypes == 5 ? "钱包充值" : productTypes == 6 ? "购买VIP" : "订单支付";
	}

	/** A new trade number: the time in ms, kept increasing. */
	private String tradeNo() {
		lastNo = Math.max(lastNo + 1, System.currentTimeMillis());
		return "KY" + lastNo;
	}

	private JsonObject page(List<?> all, JsonObject in) {
		int size = in.get("size").getAsInt();
		int from = Math.min(in.get("curPage").getAsInt() * size, all.size());
		JsonObject reply = Api.ok(gson.toJsonTree(all.subList(from, Math.min(from + size, all.size()))));
		reply.addProperty("total", all.size());
		return reply;
	}

	private static double round(double money) {
		return Math.round(money * 100) / 100.0;
	}
}
