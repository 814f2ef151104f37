// Stand-in for the app's own backend: accounts, SMS codes, logins and tokens, profiles, photos, messages, versions, join applications, feedback and express companies (see Backend).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountApi {

	/** A message of an account's message centre (UserMessageInfo). */
	public static class Message {
		public long id;
		public long userId;
		public String type = "INFO";
		public int isread;
		public String title;
		public String body;
		public long createDate;
	}

	/** A join application (PartnershipInfo): 1 courier, 2 partner, 3 micro site. */
	public static class Application {
		public int joinType;
		public String name;
		public String tel;
		public String area;
		public String comment;
		public int companyId;
		public String photos;
		public long createDate;
	}

	public static class Feedback {
		public long userId;
		public String body;
		public long createDate;
	}

	/** An express company (ExpressCompanyInfo); id 0 is the default one the app hides, id 1 is not open yet. */
	public static class Company {
		public int id;
		public String name;
		public String logoUrl;

		Company(int id, String name, String logoUrl) {
			this.id = id;
			this.name = name;
			this.logoUrl = logoUrl;
		}
	}

	/** The version the stand-in offers; the app's manifest has versionCode 1. */
	public static final String VERSION_CODE = "2";
	public static final String VERSION_NAME = "1.1";

	/** SMS codes handed out, by tel + ":" + type (1 login, 2 register, 3 reset password / pay password). */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Application> applications = new ArrayList<Application>();
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();
	/** Single-order companies (getExpressCompanyList type 0) and batch companies (type 1). */
	public final List<Company> companies = new ArrayList<Company>();
	public final List<Company> batchCompanies = new ArrayList<Company>();
	public final PlaceSearch places;

	private final Store store;
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private int photoCount;

	AccountApi(Backend b) throws IOException {
		store = b.store;
		store.files.put("/files/photo/default.png", Png.solid(96, 96, 0));
		String[] names = {"默认快递", "示例快运", "顺丰速运", "圆通速递", "中通快递", "申通快递"};
		for (int i = 0; i < names.length; i++) {
			String logo = null;
			if (i > 0) {
				logo = "/files/logo/" + i + ".png";
				store.files.put(logo, Png.solid(96, 96, i));
				logo = Backend.fileUrl(logo);
			}
			companies.add(new Company(i, names[i], logo));
			if (i == 0 || i >= 2) {
				batchCompanies.add(new Company(i, names[i], logo));
			}
		}
		places = new PlaceSearch();
	}

	/** The account of the call's token, or null when the token is missing, unknown or replaced by a later login. */
	public Store.User user(Api.Call call) {
		Store.User u = store.userOf(call.token);
		return u != null && call.token.equals(u.token) ? u : null;
	}

	/** The account of the call's session; a call without one is answered by denied(call), which Backend sends. */
	public Store.User signedIn(Api.Call call) {
		Store.User u = user(call);
		if (u == null) {
			throw new Denied(denied(call));
		}
		return u;
	}

	/** The reply to a call made without a live session. */
	static class Denied extends RuntimeException {
		final JsonObject reply;

		Denied(JsonObject reply) {
			this.reply = reply;
		}
	}

	/** The answer to a call that user(call) gave no account for. */
	private JsonObject denied(Api.Call call) {
		if (store.userOf(call.token) == null) {
			return Api.fail("00003", "请求非法，token不能为空！");
		}
		return Api.fail("00004", "该账户已在其他设备上登录！");
	}

	/** Writes a message to the account's message centre. */
	public void message(Store.User u, String title, String body) {
		Message m = new Message();
		m.id = messages.size() + 1;
		m.userId = u.id;
		m.title = title;
		m.body = body;
		m.createDate = System.currentTimeMillis();
		messages.add(m);
	}

	/** A new account; pwd is the MD5 of the password, or null. */
	public Store.User create(String userno, String pwd) {
		Store.User u = new Store.User();
		u.id = store.users.size() + 1;
		u.userno = userno;
		u.pwd = pwd;
		u.photoUrl = "/files/photo/default.png";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
		}
		u.invtCode = code.toString();
		store.users.add(u);
		return u;
	}

	public String smsCode(String tel, int type) {
		return smsCodes.get(tel + ":" + type);
	}

	/** Whether code is the one sent to tel for type; a right code is used up. */
	private boolean codeOk(String tel, int type, String code) {
		if (code == null || !code.equals(smsCode(tel, type))) {
			return false;
		}
		smsCodes.remove(tel + ":" + type);
		return true;
	}

	public String login(Store.User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		store.tokens.put(u.token, u);
		return u.token;
	}

	private JsonObject userInfo(Store.User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("userno", u.userno);
		o.addProperty("nickname", u.nickname);
		o.addProperty("photoUrl", u.photoUrl);
		o.addProperty("sex", u.sex);
		o.addProperty("birthday", u.birthday);
		o.addProperty("isMonthly", u.isMonthly);
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(JsonObject o, String key, int def) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? def : e.getAsInt();
	}

	void register(Map<String, Api.Handler> endpoints) {
		endpoints.put("getSmsCode", call -> {
			JsonObject in = call.json();
			String tel = str(in, "tel");
			int type = num(in, "type", 1);
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(tel + ":" + type, code);
			System.out.println("SMS code for " + tel + " type " + type + ": " + code);
			return Api.ok(null);
		});
		endpoints.put("login", call -> {
			JsonObject in = call.json();
			String key = str(in, "loginKey");
			String pwd = str(in, "pwd");
			int type = num(in, "type", 2);
			Store.User u;
			if (type == 1) {
				u = null;
				for (Store.User t : store.users) {
					if (key.equals(t.uuid)) {
						u = t;
					}
				}
				if (u == null) {
					u = create(null, null);
					u.uuid = key;
					u.role = "tourist";
				}
				return Api.ok(gson.toJsonTree(login(u)));
			}
			u = store.userByPhone(key);
			if (type == 5) {
				if (!codeOk(key, 1, pwd)) {
					return Api.fail("00002", "验证码错误");
				}
				return Api.ok(gson.toJsonTree(login(u != null ? u : create(key, null))));
			}
			if (u == null) {
				return Api.fail("10002", "账号不存在");
			}
			if (type == 3 && !codeOk(key, 1, pwd)) {
				return Api.fail("00002", "验证码错误");
			}
			if (type != 3 && (u.pwd == null || !u.pwd.equals(pwd))) {
				return Api.fail("10001", "密码错误");
			}
			return Api.ok(gson.toJsonTree(login(u)));
		});
		endpoints.put("authentication", call -> {
			Store.User u = signedIn(call);
			JsonObject o = new JsonObject();
			o.addProperty("id", u.id);
			o.addProperty("role", "courier".equals(u.role) ? 5 : 6);
			o.addProperty("isVip", u.isVip);
			o.addProperty("isNullPayPassword", u.payPwd == null ? 1 : 0);
			o.addProperty("isPassPassword", u.pwd == null ? 0 : 1);
			o.addProperty("invtCode", u.invtCode);
			o.addProperty("openid", u.openid);
			return Api.ok(o);
		});
		endpoints.put("register", call -> {
			JsonObject in = call.json();
			String userno = str(in, "userno");
			if (store.userByPhone(userno) != null) {
				return Api.fail("11001", "账号已存在！");
			}
			if (!codeOk(userno, 2, str(in, "verificationCode"))) {
				return Api.fail("00002", "验证码错误");
			}
			Store.User u = create(userno, str(in, "pwd"));
			String invite = str(in, "inviteCode");
			u.inviter = invite == null || invite.isEmpty() ? null : invite;
			return Api.ok(null);
		});
		endpoints.put("resetPassword", call -> {
			JsonObject in = call.json();
			Store.User u = store.userByPhone(str(in, "userno"));
			if (u == null) {
				return Api.fail("10002", "账号不存在");
			}
			if (!codeOk(u.userno, 3, str(in, "verifyCode"))) {
				return Api.fail("00002", "验证码错误");
			}
			u.pwd = str(in, "newPwd");
			return Api.ok(null);
		});
		endpoints.put("modifyPassword", call -> {
			Store.User u = signedIn(call);
			JsonObject in = call.json();
			if (u.pwd == null || !u.pwd.equals(str(in, "oldPwd"))) {
				return Api.fail("40004", "用户密码错误");
			}
			u.pwd = str(in, "newPwd");
			return Api.ok(null);
		});
		endpoints.put("managePayPassword", call -> {
			Store.User u = signedIn(call);
			JsonObject in = call.json();
			int type = num(in, "type", 1);
			if (type == 2 && u.payPwd != null && !u.payPwd.equals(str(in, "oldPwd"))) {
				return Api.fail("40004", "用户密码错误");
			}
			if (type == 3 && !codeOk(u.userno, 3, str(in, "verificationCode"))) {
				return Api.fail("00002", "验证码错误");
			}
			u.payPwd = str(in, "newPwd");
			return Api.ok(null);
		});
		endpoints.put("unlogin", call -> {
			Store.User u = signedIn(call);
			store.tokens.remove(u.token);
			u.token = null;
			return Api.ok(null);
		});
		endpoints.put("getUserInfo", call -> {
			Store.User u = signedIn(call);
			JsonObject in = call.json();
			if (in.has("userId")) {
				long id = in.get("userId").getAsLong();
				u = null;
				for (Store.User other : store.users) {
					if (other.id == id) {
						u = other;
					}
				}
				if (u == null) {
					return Api.fail("40002", "获取用户信息不存在");
				}
			}
			return Api.ok(userInfo(u));
		});
		endpoints.put("modifyInfo", call -> {
			Store.User u = signedIn(call);
			JsonObject in = call.json();
			if (in.has("nickname")) {
				u.nickname = str(in, "nickname");
			}
			if (in.has("sex")) {
				u.sex = str(in, "sex");
			}
			if (in.has("birthday")) {
				u.birthday = in.get("birthday").getAsLong();
			}
			if (in.has("photo")) {
				u.photoUrl = str(in, "photo");
			}
			return Api.ok(userInfo(u));
		});
		endpoints.put("uploadPhoto", this::uploadPhoto);
		endpoints.put("modifyClientId", call -> {
			Store.User u = signedIn(call);
			u.clientId = str(call.json(), "clientId");
			return Api.ok(null);
		});
		endpoints.put("getUserMessageList", call -> {
			Store.User u = signedIn(call);
			JsonObject in = call.json();
			List<Message> mine = new ArrayList<Message>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				if (messages.get(i).userId == u.id) {
					mine.add(messages.get(i));
				}
			}
			int size = num(in, "size", 12);
			int from = Math.min(num(in, "curPage", 0) * size, mine.size());
			JsonObject reply = Api.ok(gson.toJsonTree(mine.subList(from, Math.min(from + size, mine.size()))));
			reply.addProperty("total", mine.size());
			return reply;
		});
		endpoints.put("readUserMessage", call -> {
			Store.User u = signedIn(call);
			for (JsonElement id : call.json().getAsJsonArray("msgIds")) {
				for (Message m : messages) {
					if (m.id == id.getAsLong() && m.userId == u.id) {
						m.isread = 1;
					}
				}
			}
			return Api.ok(null);
		});
		endpoints.put("getUnreadCount", call -> {
			Store.User u = signedIn(call);
			int count = 0;
			for (Message m : messages) {
				if (m.userId == u.id && m.isread == 0) {
					count++;
				}
			}
			return Api.ok(gson.toJsonTree(count));
		});
		endpoints.put("updateVersion", call -> {
			String url;
			try {
				url = FtpStandIn.start(VERSION_NAME);
			} catch (IOException e) {
				return Api.fail("40013", "获取最新app版本信息失败！");
			}
			JsonObject o = new JsonObject();
			o.addProperty("versionCode", VERSION_CODE);
			o.addProperty("versionName", VERSION_NAME);
			o.addProperty("description", "1.下单流程更顺畅$2.新增批量寄件$3.修复已知问题");
			o.addProperty("isForceUpdate", 0);
			o.addProperty("appVersionUrl", url);
			return Api.ok(o);
		});
		endpoints.put("submitFeedback", call -> {
			Store.User u = user(call);
			Feedback f = new Feedback();
			f.userId = u == null ? 0 : u.id;
			f.body = str(call.json(), "body");
			f.createDate = System.currentTimeMillis();
			feedbacks.add(f);
			return Api.ok(null);
		});
		endpoints.put("getConfig", call -> {
			String api = "http://" + Backend.API_HOST + ":" + Backend.PORT + "/KYExpress/API/";
			JsonObject o = new JsonObject();
			o.addProperty("versionCode", Integer.parseInt(VERSION_CODE));
			o.addProperty("isDebug", "0");
			o.addProperty("debugurl", api);
			o.addProperty("releaseurl", api);
			return Api.ok(o);
		});
		endpoints.put("getServerTime", call -> Api.ok(gson.toJsonTree(System.currentTimeMillis())));
		endpoints.put("submitPartnershipInfo", call -> {
			Application a = gson.fromJson(call.json(), Application.class);
			for (Application old : applications) {
				if (old.joinType == a.joinType && old.tel.equals(a.tel)) {
					return Api.fail("40008", "重复提交申请加入错误");
				}
			}
			a.createDate = System.currentTimeMillis();
			applications.add(a);
			return Api.ok(null);
		});
		endpoints.put("getExpressCompanyList", call ->
				Api.ok(gson.toJsonTree(num(call.json(), "type", 0) == 1 ? batchCompanies : companies)));
	}

	/** Keeps the "body" part of a multipart/form-data upload under a new served path and answers that path. */
	private JsonObject uploadPhoto(Api.Call call) {
		String boundary = "--" + call.contentType.substring(call.contentType.indexOf("boundary=") + 9);
		String text = new String(call.body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.substring(0, head).contains("name=\"body\"")) {
				continue;
			}
			String headers = part.substring(0, head);
			String ext = "jpg";
			int name = headers.indexOf("filename=\"");
			if (name >= 0) {
				String file = headers.substring(name + 10, headers.indexOf('"', name + 10));
				if (file.lastIndexOf('.') >= 0) {
					ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
				}
			}
			String path = "/files/photo/" + (++photoCount) + "." + ext;
			store.files.put(path, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			return Api.ok(gson.toJsonTree(path));
		}
		return Api.fail("00001", "没有上传的文件");
	}
}
