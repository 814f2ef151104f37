// Stand-in for the app's own backend: AMap's place search (restapi.amap.com/v3/place/text) that AddressDetailActivity calls, answered in AMap's JSON shape from a small list of places in the served cities (see Backend).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceSearch {
	/** Port of the search; the test hosts file maps restapi.amap.com to this machine. */
	public static final int PORT = Integer.getInteger("amap.port", 80);

	/** A place as AMap's pois[] gives it. */
	public static class Place {
		public String name;
		public String location;
		public String adcode;
		public String pname;
		public String cityname;
		public String adname;
		public String address;

		Place(String name, String location, String adcode, String pname, String cityname, String adname, String address) {
			this.name = name;
			this.location = location;
			this.adcode = adcode;
			this.pname = pname;
			this.cityname = cityname;
			this.adname = adname;
			this.address = address;
		}
	}

	public final List<Place> places = new ArrayList<Place>();
	private final HttpServer server;

	PlaceSearch() throws IOException {
		places.add(new Place("新街口百货商店", "118.784107,32.041839", "320104", "江苏省", "南京市", "秦淮区", "中山南路1号"));
		places.add(new Place("夫子庙", "118.788782,32.020793", "320104", "江苏省", "南京市", "秦淮区", "贡院街152号"));
		places.add(new Place("南京大学(鼓楼校区)", "118.779073,32.055862", "320106", "江苏省", "南京市", "鼓楼区", "汉口路22号"));
		places.add(new Place("南京南站", "118.797499,31.968887", "320114", "江苏省", "南京市", "雨花台区", "玉兰路98号"));
		places.add(new Place("江宁万达广场", "118.839311,31.952631", "320115", "江苏省", "南京市", "江宁区", "竹山路68号"));
		places.add(new Place("人民广场", "121.473701,31.230416", "310101", "上海市", "上海市", "黄浦区", "人民大道120号"));
		places.add(new Place("港汇恒隆广场", "121.437431,31.195128", "310104", "上海市", "上海市", "徐汇区", "虹桥路1号"));
		places.add(new Place("上海虹桥站", "121.320205,31.194090", "310112", "上海市", "上海市", "闵行区", "申贵路1500号"));
		places.add(new Place("东方明珠广播电视塔", "121.499718,31.239703", "310115", "上海市", "上海市", "浦东新区", "世纪大道1号"));
		places.add(new Place("天安门", "116.397477,39.908692", "110101", "北京市", "北京市", "东城区", "东长安街"));
		places.add(new Place("北京南站", "116.378517,39.865246", "110106", "北京市", "北京市", "丰台区", "永外大街车站路12号"));
		places.add(new Place("北京西站", "116.321592,39.894912", "110106", "北京市", "北京市", "丰台区", "莲花池东路118号"));
		places.add(new Place("中关村大厦", "116.316833,39.978220", "110108", "北京市", "北京市", "海淀区", "中关村大街27号"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/v3/place/text", exchange -> {
			String form = new String(Backend.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			if (exchange.getRequestURI().getRawQuery() != null) {
				form = exchange.getRequestURI().getRawQuery() + "&" + form;
			}
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : form.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
			byte[] body = search(params).toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	/** The places whose name, address or city holds the keywords, within the city when one is given, one page of them. */
	JsonObject search(Map<String, String> params) {
		String keywords = params.getOrDefault("keywords", "");
		String city = params.get("city");
		List<Place> found = new ArrayList<Place>();
		for (Place p : places) {
			boolean inCity = city == null || city.isEmpty() || p.cityname.contains(city) || city.contains(p.cityname);
			if (inCity && (p.name.contains(keywords) || p.address.contains(keywords) || p.cityname.contains(keywords))) {
				found.add(p);
			}
		}
		int offset = Integer.parseInt(params.getOrDefault("offset", "20"));
		int from = Math.min((Integer.parseInt(params.getOrDefault("page", "1")) - 1) * offset, found.size());
		JsonObject reply = new JsonObject();
		// Every request gets a success reply here, whatever its parameters, and the key parameter
		// is never read, whereas AMap answers a missing or invalid key with status "0" and an
		// error info instead of results.
		reply.addProperty("status", "1");
		reply.addProperty("count", String.valueOf(found.size()));
		reply.addProperty("info", "OK");
		reply.addProperty("infocode", "10000");
		reply.add("pois", new Gson().toJsonTree(found.subList(from, Math.min(from + offset, found.size()))));
		return reply;
	}

	public void stop() {
		server.stop(0);
	}
}
