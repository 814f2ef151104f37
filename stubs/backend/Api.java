// Stand-in for the app's own backend: the API endpoints under /KYExpress/API/ (see Backend).
package backend;

import com.beldetro.kuaid.util.AESHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Api {

	/** One endpoint: answers the call with the whole reply envelope. */
	public interface Handler {
		JsonObject handle(Call call);
	}

	/** A request as the API received it. */
	public static class Call {
		public final String name;
		public final String token;
		public final byte[] body;
		public final String contentType;

		Call(String name, String token, byte[] body, String contentType) {
			this.name = name;
			this.token = token;
			this.body = body;
			this.contentType = contentType;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The JSON body; a body of {"msg": …} sent through AESHelper is decrypted first. */
		public JsonObject json() {
			JsonObject obj = Backend.parse(text());
			if (obj.has("msg") && obj.size() == 1) {
				obj = Backend.parse(AESHelper.decrypt(obj.get("msg").getAsString()));
			}
			return obj;
		}
	}

	private final Backend backend;
	private final Store store;
	private final Gson gson = new Gson();

	Api(Backend backend) {
		this.backend = backend;
		this.store = backend.store;
	}

	void register(Map<String, Handler> endpoints) {
		endpoints.put("getAdList", new Handler() {
			@Override
			public JsonObject handle(Call call) {
				return list(store.ads, store.ads.size());
			}
		});
		endpoints.put("uploadTokenInfo", new Handler() {
			@Override
			public JsonObject handle(Call call) {
				JsonObject in = call.json();
				Store.Position p = new Store.Position();
				p.token = call.token;
				p.lng = in.get("lng").getAsDouble();
				p.lat = in.get("lat").getAsDouble();
				p.adcode = in.get("adcode").getAsString();
				store.positions.add(p);
				return ok(null);
			}
		});
	}

	JsonObject list(List<?> data, int total) {
		JsonObject reply = ok(gson.toJsonTree(data));
		reply.addProperty("total", total);
		return reply;
	}

	public static JsonObject ok(JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", "10000");
		reply.addProperty("desc", "请求成功");
		if (data != null) {
			reply.add("data", data);
		}
		return reply;
	}

	public static JsonObject fail(String code, String desc) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("desc", desc);
		return reply;
	}
}
