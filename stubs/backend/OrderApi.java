// Stand-in for the app's own backend: orders, their prices and states, couriers' positions and coupons (see Backend).
package backend;

import com.beldetro.kuaid.util.Constant.OrderStatus;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderApi {

	/** A parcel of a batch order (OrderPackageInfo). */
	public static class OrderPackage {
		public String packageNo;
		public String remark;
		public int status;
	}

	/** The fees of an order, named as OrderPayDetailInfo. */
	public static class FeeDetail {
		public String packagePrice;
		public long orderId;
		public double goodsFee;
		public double goodsFeeIncrease;
		public double goodsFeePremium;
		public double goodsFeePremiumScale;
		public double insuranceValue;
		public double insuranceFee;
		public double vipMinusFee;
		public double offerFee;
		public double payable;
		public double realPayment;
		public long createDate;
		public double orderFee;
	}

	/** An order, named as the app's Order entity; filled from the SubmitOrderInfo it was placed with. */
	public static class Order {
		public long id;
		public String orderNo;
		public String status;
		/** 1 express, 2 company, 4 batch */
		public int orderType;
		public int isPaying;
		public int isToPay;
		public long createDate;
		public long willDate;
		public long adcode;
		public String fromName;
		public String fromTel;
		public String fromAddress;
		public double fromLat;
		public double fromLng;
		public String toName;
		public String toTel;
		public String toAddress;
		public double toLat;
		public double toLng;
		public String goodName;
		public double weight;
		public String comment;
		public long userOfferId;
		/** metres */
		public long distance;
		public int companyId;
		public int packageCount;
		public List<OrderPackage> packageList;
		public FeeDetail feeDetail;
		/** The account that placed the order. */
		public long userId;
		public long courierId;
		public String courierTel;
	}

	/** A rating of a finished order (RatingRequest). */
	public static class Rating {
		public long orderId;
		public long userId;
		public int star;
		public String comment;
		public long createDate;
	}

	/** A coupon of an account, named as UserOfferDetailInfo. */
	public static class Coupon {
		public long id;
		/** "QUOTA": a fixed amount off */
		public String type;
		public double offer;
		public double amountLimit;
		public long expiredDate;
		/** The order that used it, 0 while unused. */
		public long orderId;
		/** City-level adcode it can be used in. */
		public int adcode;
		public long userId;
	}

	/** The price of one parcel of a batch order in a city. */
	public static class PackagePrice {
		public String adcode;
		public String cityName;
		public double price;

		PackagePrice(String adcode, String cityName, double price) {
			this.adcode = adcode;
			this.cityName = cityName;
			this.price = price;
		}
	}

	private static final String PUBLIC = OrderStatus.PUBLIC.getStatus();
	private static final String READY = OrderStatus.READY.getStatus();
	private static final String RECEIPT = OrderStatus.RECEIPT.getStatus();
	private static final String DELIVERY = OrderStatus.DELIVERY.getStatus();
	private static final String SIGN = OrderStatus.SIGN.getStatus();
	private static final String FINISH = OrderStatus.FINISH.getStatus();
	private static final String CANCEL = OrderStatus.CANCEL.getStatus();

	private final Backend backend;
	private final Store store;
	private final Gson gson = new Gson();
	private long nextOrderId = 1;
	private long nextCouponId = 1;

	public final List<Order> orders = new ArrayList<Order>();
	public final List<Rating> ratings = new ArrayList<Rating>();
	public final List<Coupon> coupons = new ArrayList<Coupon>();
	/** Accounts that got their welcome coupons already. */
	public final Set<Long> couponsGiven = new HashSet<Long>();
	public final List<PackagePrice> packagePrices = new ArrayList<PackagePrice>();
	/** Push messages sent to the app through Getui: {clientId, payload JSON} as KYIntentService reads it. */
	public final List<String[]> pushes = new ArrayList<String[]>();
	public final AddressApi addressApi;

	OrderApi(Backend b) {
		this.backend = b;
		this.store = b.store;
		this.addressApi = new AddressApi(b);
		packagePrices.add(new PackagePrice("320100", "南京市", 8));
		packagePrices.add(new PackagePrice("310100", "上海市", 10));
		packagePrices.add(new PackagePrice("110100", "北京市", 10));
	}

	void register(Map<String, Api.Handler> endpoints) {
		addressApi.register(endpoints);
		endpoints.put("computeOrderFee", this::computeOrderFee);
		endpoints.put("submitOrder", this::submitOrder);
		endpoints.put("submitOrderPackage", this::submitOrderPackage);
		endpoints.put("getMyOrderList", call -> myOrders(call));
		endpoints.put("getMyReadingOrderList", call -> myOrders(call, PUBLIC, READY, RECEIPT, DELIVERY));
		endpoints.put("getMyFinishOrderList", call -> myOrders(call, SIGN, FINISH, CANCEL));
		endpoints.put("getCourierMyOrderList", this::courierOrders);
		endpoints.put("getOrderDetail", this::getOrderDetail);
		endpoints.put("cancelOrder", this::cancelOrder);
		endpoints.put("updateOrderStatus", this::updateOrderStatus);
		endpoints.put("resubmitOrderInfo", this::resubmitOrderInfo);
		endpoints.put("submitOrderRating", this::submitOrderRating);
		endpoints.put("getCourierLocationList", this::courierLocations);
		endpoints.put("getCourierLocation", this::courierLocation);
		endpoints.put("getOrderPrices", call -> list(packagePrices, packagePrices.size()));
		endpoints.put("getCityPackagePriceList", this::cityPackagePrices);
		endpoints.put("getMyOfferList", this::myCoupons);
		endpoints.put("getUsefulOfferList", this::usefulCoupons);
	}

	public Order find(long id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	public Order findByNo(String orderNo) {
		for (Order o : orders) {
			if (o.orderNo.equals(orderNo)) {
				return o;
			}
		}
		return null;
	}

	// ---- prices

	private JsonObject computeOrderFee(Api.Call call) {
		JsonObject in = call.json();
		Store.AreaPrice p = areaPrice(in.get("adcode").getAsString());
		if (p == null) {
			return Api.fail("20010", "订单价目信息不存在！");
		}
		FeeDetail f = new FeeDetail();
		double km = Math.ceil(Math.max(0, in.get("distance").getAsDouble() / 1000 - p.startDistance));
		double kg = Math.ceil(Math.max(0, in.get("weight").getAsDouble() - 1));
		f.goodsFee = round(p.startPrice + km * p.distancePrice + kg * p.weightPrice);
		f.goodsFeeIncrease = in.get("increase").getAsDouble();
		f.insuranceValue = in.get("insurance").getAsDouble();
		f.insuranceFee = round(f.insuranceValue / 100);
		total(f);
		return Api.ok(gson.toJsonTree(f));
	}

	private void total(FeeDetail f) {
		f.payable = round(f.goodsFee + f.goodsFeeIncrease + f.goodsFeePremium + f.insuranceFee);
		f.orderFee = f.payable;
		f.realPayment = round(f.payable - f.offerFee - f.vipMinusFee);
	}

	private Store.AreaPrice areaPrice(String adcode) {
		for (Store.AreaPrice p : store.areaPrices) {
			if (p.adcode.equals(city(adcode))) {
				return p;
			}
		}
		return null;
	}

	private JsonObject cityPackagePrices(Api.Call call) {
		String city = city(str(call.json(), "adcode"));
		List<PackagePrice> rows = new ArrayList<PackagePrice>();
		for (PackagePrice p : packagePrices) {
			if (p.adcode.equals(city)) {
				rows.add(p);
			}
		}
		return list(rows, rows.size());
	}

	// ---- placing orders

	private JsonObject submitOrder(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		Order o = gson.fromJson(call.json(), Order.class);
		if (o.feeDetail == null) {
			o.feeDetail = new FeeDetail();
		}
		Coupon c = null;
		if (o.userOfferId != 0) {
			for (Coupon x : coupons) {
				if (x.id == o.userOfferId && x.userId == u.id && x.orderId == 0) {
					c = x;
				}
			}
			if (c == null) {
				return Api.fail("20009", "订单提交失败，订单信息有误！");
			}
		}
		place(u, o);
		if (c != null) {
			c.orderId = o.id;
			o.feeDetail.offerFee = c.offer;
		}
		total(o.feeDetail);
		return Api.ok(gson.toJsonTree(o.id));
	}

	private JsonObject submitOrderPackage(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		Order o = gson.fromJson(call.json(), Order.class);
		PackagePrice price = null;
		for (PackagePrice p : packagePrices) {
			if (p.adcode.equals(city(String.valueOf(o.adcode)))) {
				price = p;
			}
		}
		if (price == null) {
			return Api.fail("20010", "订单价目信息不存在！");
		}
		if (o.packageCount == 0 && o.packageList != null) {
			o.packageCount = o.packageList.size();
		}
		o.feeDetail = new FeeDetail();
		o.feeDetail.packagePrice = String.valueOf(price.price);
		o.feeDetail.goodsFee = round(o.packageCount * price.price);
		place(u, o);
		total(o.feeDetail);
		return Api.ok(gson.toJsonTree(o.id));
	}

	private void place(Store.User u, Order o) {
		o.id = nextOrderId++;
		o.userId = u.id;
		o.status = PUBLIC;
		o.isPaying = 0;
		o.courierId = 0;
		o.createDate = System.currentTimeMillis();
		o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date(o.createDate)) + String.format("%06d", o.id);
		o.feeDetail.orderId = o.id;
		o.feeDetail.createDate = o.createDate;
		orders.add(o);
	}

	// ---- lists and details

	private JsonObject myOrders(Api.Call call, String... states) {
		Store.User u = backend.accounts.signedIn(call);
		JsonObject in = call.json();
		String status = str(in, "status");
		List<Order> rows = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.userId == u.id && (states.length == 0 || Arrays.asList(states).contains(o.status))
					&& (status == null || status.isEmpty() || status.equals(o.status))) {
				rows.add(o);
			}
		}
		return page(newestFirst(rows), in);
	}

	/** A courier's orders; with status "public" the orders still open for taking. */
	private JsonObject courierOrders(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		JsonObject in = call.json();
		String status = str(in, "status");
		List<Order> rows = new ArrayList<Order>();
		for (Order o : orders) {
			if (PUBLIC.equals(status) ? PUBLIC.equals(o.status)
					: o.courierId == u.id && (status == null || status.isEmpty() || status.equals(o.status))) {
				rows.add(o);
			}
		}
		return page(newestFirst(rows), in);
	}

	private List<Order> newestFirst(List<Order> rows) {
		rows.sort(Comparator.comparingLong((Order o) -> o.createDate).thenComparingLong(o -> o.id).reversed());
		return rows;
	}

	private JsonObject getOrderDetail(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		Order o = find(call.json().get("orderId").getAsLong());
		if (o == null) {
			return Api.fail("20003", "订单不存在或已经被抢单!");
		}
		if (o.userId != u.id && o.courierId != u.id) {
			return Api.fail("20012", "非本人订单无法进行操作！");
		}
		return Api.ok(gson.toJsonTree(o));
	}

	// ---- state changes

	private JsonObject cancelOrder(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		Order o = find(call.json().get("orderId").getAsLong());
		if (o == null) {
			return Api.fail("20003", "订单不存在或已经被抢单!");
		}
		if (o.userId != u.id) {
			return Api.fail("20012", "非本人订单无法进行操作！");
		}
		if (RECEIPT.equals(o.status) || DELIVERY.equals(o.status)) {
			return Api.fail("20007", "订单已在配送，取消失败！");
		}
		if (!PUBLIC.equals(o.status) && !READY.equals(o.status)) {
			return Api.fail("20002", "订单状态更新失败");
		}
		o.status = CANCEL;
		if (o.isPaying == 1) {
			backend.wallet.refund(u, o.feeDetail.realPayment, o.id);
			o.isPaying = 0;
		}
		return Api.ok(null);
	}

	/** The courier side: {orderId, status} with status the index of Constant.OrderStatus. */
	private JsonObject updateOrderStatus(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		JsonObject in = call.json();
		Order o = find(in.get("orderId").getAsLong());
		OrderStatus to = OrderStatus.values()[in.get("status").getAsInt()];
		if (!"courier".equals(u.role)) {
			return Api.fail("20012", "非本人订单无法进行操作！");
		}
		if (o == null || to == OrderStatus.READY && !PUBLIC.equals(o.status)) {
			return Api.fail("20003", "订单不存在或已经被抢单!");
		}
		if (to != OrderStatus.READY && o.courierId != u.id) {
			return Api.fail("20012", "非本人订单无法进行操作！");
		}
		if (to == OrderStatus.CANCEL || to.ordinal() != OrderStatus.valueOf(name(o.status)).ordinal() + 1) {
			return Api.fail("20002", "订单状态更新失败");
		}
		if (to == OrderStatus.READY) {
			o.courierId = u.id;
			o.courierTel = u.userno;
		}
		o.status = to.getStatus();
		tell(o, u);
		return Api.ok(null);
	}

	private static String name(String status) {
		for (OrderStatus s : OrderStatus.values()) {
			if (s.getStatus().equals(status)) {
				return s.name();
			}
		}
		return null;
	}

	/** Tells the owner of a move by the courier: a user message and a push to the owner's device. */
	private void tell(Order o, Store.User courier) {
		Store.User owner = null;
		for (Store.User x : store.users) {
			if (x.id == o.userId) {
				owner = x;
			}
		}
		String body;
		if (READY.equals(o.status)) {
			body = "您的订单" + o.orderNo + "已被快递员接单，快递员电话" + courier.userno;
		} else if (RECEIPT.equals(o.status)) {
			body = "快递员已取件，请支付订单" + o.orderNo + "的运费";
		} else if (DELIVERY.equals(o.status)) {
			body = "您的订单" + o.orderNo + "正在派送中";
		} else if (SIGN.equals(o.status)) {
			body = "您的订单" + o.orderNo + "已签收，请对本次服务进行评价";
		} else {
			body = "您的订单" + o.orderNo + "已完成";
		}
		backend.accounts.message(owner, "订单消息", body);
		if (owner.clientId != null) {
			JsonObject info = new JsonObject();
			info.addProperty("id", courier.id);
			info.addProperty("userno", courier.userno);
			info.addProperty("nickname", courier.nickname);
			info.addProperty("photoUrl", courier.photoUrl);
			info.addProperty("sex", courier.sex);
			info.addProperty("birthday", courier.birthday);
			info.addProperty("isMonthly", courier.isMonthly);
			JsonObject payload = new JsonObject();
			payload.addProperty("status", o.status);
			payload.add("courier", info);
			pushes.add(new String[] { owner.clientId, payload.toString() });
		}
	}

	/** Publishes a cancelled order again under the same id. */
	private JsonObject resubmitOrderInfo(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		Order o = find(call.json().get("orderId").getAsLong());
		if (o == null || o.userId != u.id) {
			return Api.fail("20012", "非本人订单无法进行操作！");
		}
		if (!CANCEL.equals(o.status)) {
			return Api.fail("20002", "订单状态更新失败");
		}
		o.status = PUBLIC;
		o.courierId = 0;
		o.courierTel = null;
		o.createDate = System.currentTimeMillis();
		return Api.ok(gson.toJsonTree(o.id));
	}

	private JsonObject submitOrderRating(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		Rating r = gson.fromJson(call.json(), Rating.class);
		Order o = find(r.orderId);
		if (o == null || o.userId != u.id) {
			return Api.fail("20012", "非本人订单无法进行操作！");
		}
		if (!SIGN.equals(o.status)) {
			return Api.fail("20002", "订单状态更新失败");
		}
		r.userId = u.id;
		r.createDate = System.currentTimeMillis();
		ratings.add(r);
		o.status = FINISH;
		return Api.ok(null);
	}

	// ---- couriers' positions (posted by uploadTokenInfo)

	/** The last position of each courier, by account id. */
	private Map<Long, Store.Position> courierPositions() {
		Map<Long, Store.Position> last = new LinkedHashMap<Long, Store.Position>();
		for (Store.Position p : store.positions) {
			Store.User c = store.userOf(p.token);
			if (c != null && "courier".equals(c.role)) {
				last.put(c.id, p);
			}
		}
		return last;
	}

	private JsonObject position(long userId, Store.Position p) {
		JsonObject pos = new JsonObject();
		pos.addProperty("userId", userId);
		pos.addProperty("lng", p.lng);
		pos.addProperty("lat", p.lat);
		pos.addProperty("adcode", p.adcode);
		return pos;
	}

	private JsonObject courierLocations(Api.Call call) {
		String city = city(str(call.json(), "adcode"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<Long, Store.Position> e : courierPositions().entrySet()) {
			if (city(e.getValue().adcode).equals(city)) {
				rows.add(position(e.getKey(), e.getValue()));
			}
		}
		return list(rows, rows.size());
	}

	private JsonObject courierLocation(Api.Call call) {
		long id = call.json().get("userId").getAsLong();
		Store.Position p = courierPositions().get(id);
		if (p == null) {
			return Api.fail("40012", "获取快递员位置信息失败！");
		}
		return Api.ok(position(id, p));
	}

	// ---- coupons

	/** Gives an account its welcome coupons, for the city it was last seen in. */
	public void giveCoupon(Store.User u) {
		couponsGiven.add(u.id);
		Store.Position p = lastPosition(u);
		int adcode = Integer.parseInt(city(p != null ? p.adcode : store.areaPrices.get(0).adcode));
		long expired = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
		coupons.add(coupon(u, 5, 0, expired, adcode));
		coupons.add(coupon(u, 10, 30, expired, adcode));
	}

	private Coupon coupon(Store.User u, double offer, double amountLimit, long expiredDate, int adcode) {
		Coupon c = new Coupon();
		c.id = nextCouponId++;
		c.type = "QUOTA";
		c.offer = offer;
		c.amountLimit = amountLimit;
		c.expiredDate = expiredDate;
		c.adcode = adcode;
		c.userId = u.id;
		return c;
	}

	private Store.Position lastPosition(Store.User u) {
		Store.Position last = null;
		for (Store.Position p : store.positions) {
			if (store.userOf(p.token) == u) {
				last = p;
			}
		}
		return last;
	}

	private JsonObject myCoupons(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		if (!couponsGiven.contains(u.id)) {
			giveCoupon(u);
		}
		List<Coupon> rows = new ArrayList<Coupon>();
		for (int i = coupons.size() - 1; i >= 0; i--) {
			if (coupons.get(i).userId == u.id) {
				rows.add(coupons.get(i));
			}
		}
		return page(rows, call.json());
	}

	/** Unused, unexpired coupons whose amount limit the payable reaches, in the user's present city. */
	private JsonObject usefulCoupons(Api.Call call) {
		Store.User u = backend.accounts.signedIn(call);
		if (!couponsGiven.contains(u.id)) {
			giveCoupon(u);
		}
		JsonObject in = call.json();
		double payable = in.get("payable").getAsDouble();
		Store.Position p = lastPosition(u);
		List<Coupon> rows = new ArrayList<Coupon>();
		for (int i = coupons.size() - 1; i >= 0; i--) {
			Coupon c = coupons.get(i);
			if (c.userId == u.id && c.orderId == 0 && c.expiredDate >= System.currentTimeMillis() && c.amountLimit <= payable
					&& (c.adcode == 0 || p == null || String.valueOf(c.adcode).equals(city(p.adcode)))) {
				rows.add(c);
			}
		}
		return page(rows, in);
	}

	// ---- helpers

	/** The city-level adcode of a district's: the first 4 digits + "00". */
	static String city(String adcode) {
		return adcode == null || adcode.length() < 4 ? adcode : adcode.substring(0, 4) + "00";
	}

	static String str(JsonObject in, String key) {
		JsonElement e = in.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private JsonObject list(List<?> rows, int total) {
		JsonObject reply = Api.ok(gson.toJsonTree(rows));
		reply.addProperty("total", total);
		return reply;
	}

	/** One 0-based page {curPage, size} of the rows, with the count of all rows as total. */
	JsonObject page(List<?> rows, JsonObject in) {
		int size = in.has("size") ? in.get("size").getAsInt() : rows.size();
		int from = Math.min(rows.size(), in.has("curPage") ? in.get("curPage").getAsInt() * size : 0);
		return list(rows.subList(from, Math.min(rows.size(), from + size)), rows.size());
	}
}
