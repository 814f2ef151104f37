// Stand-in for the app's own backend: its in-memory state (see Backend).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** One served city: the dispatch answer's area price list. */
	public static class AreaPrice {
		public String adcode;
		public String cityName;
		public double startPrice;
		public double weightPrice;
		public double distancePrice;
		public double startDistance;
		public int payDay;

		AreaPrice(String adcode, String cityName, double startPrice, double weightPrice, double distancePrice, double startDistance, int payDay) {
			this.adcode = adcode;
			this.cityName = cityName;
			this.startPrice = startPrice;
			this.weightPrice = weightPrice;
			this.distancePrice = distancePrice;
			this.startDistance = startDistance;
			this.payDay = payDay;
		}
	}

	/** An advert of the home banner. */
	public static class Advertisement {
		public long id;
		public String title;
		public String picUrl;

		Advertisement(long id, String title, String picUrl) {
			this.id = id;
			this.title = title;
			this.picUrl = picUrl;
		}
	}

	/** A position a device reported by uploadTokenInfo. */
	public static class Position {
		public String token;
		public double lng;
		public double lat;
		public String adcode;
	}

	/** An account; couriers (role "courier") take orders, users (role "user") send them. */
	public static class User {
		public long id;
		public String userno;
		public String pwd;
		public String role = "user";
		public String nickname;
		public String photoUrl;
		public String sex;
		public long birthday;
		public int isVip;
		public int isMonthly;
		public String invtCode;
		public String clientId;
		public String payPwd;
		/** The token of the latest login; an older token of this account answers "00004". */
		public String token;
		/** The device of a tourist account (login type 1), which has no phone. */
		public String uuid;
		/** The WeChat account bound for withdrawals, null when none. */
		public String openid;
		/** The invite code given at registration, null when none. */
		public String inviter;
	}

	public final List<User> users = new ArrayList<User>();
	/** Every token handed out, to the account it was handed to. */
	public final Map<String, User> tokens = new LinkedHashMap<String, User>();

	/** The account of a call's token: null without a token; see Api.Call and Api.user. */
	public User userOf(String token) {
		return token == null || token.isEmpty() ? null : tokens.get(token);
	}

	public User userByPhone(String userno) {
		for (User u : users) {
			if (userno.equals(u.userno)) {
				return u;
			}
		}
		return null;
	}

	public final List<AreaPrice> areaPrices = new ArrayList<AreaPrice>();
	public final List<Advertisement> ads = new ArrayList<Advertisement>();
	public final List<Position> positions = new ArrayList<Position>();
	/** Stored files (photos, ad pictures) by the path they are served at. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Every API call received, in order. */
	public final List<Api.Call> log = new ArrayList<Api.Call>();

	Store() {
		areaPrices.add(new AreaPrice("320100", "南京市", 12, 2, 1.5, 5, 10));
		areaPrices.add(new AreaPrice("310100", "上海市", 15, 2, 2, 5, 15));
		areaPrices.add(new AreaPrice("110100", "北京市", 15, 2.5, 2, 5, 20));
		for (int i = 1; i <= 3; i++) {
			String path = "/files/ad" + i + ".png";
			files.put(path, Png.solid(320, 120, i));
			ads.add(new Advertisement(i, "广告" + i, Backend.fileUrl(path)));
		}
	}
}
