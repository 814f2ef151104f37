// Stand-in for the app's own backend (the KYExpress API and its dispatch server), which cannot be
// had here: a small in-memory HTTP server on this machine that does the work from the requests.
// The app reaches it through the names the code uses (dispatch.example, the API host from the
// dispatch answer), which the JVM setting -Djdk.net.hosts.file maps to this machine.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
	/** Port of the dispatch server that VolleyUtil names; the API is served on the same one. */
	public static final int PORT = Integer.getInteger("backend.port", 8080);
	/** Host name the dispatch answer gives for the API server. */
	public static final String API_HOST = System.getProperty("backend.host", "localhost");

	private static Backend running;

	public final Store store = new Store();
	public final AccountApi accounts = new AccountApi(this);
	public final OrderApi orders = new OrderApi(this);
	public final WalletApi wallet = new WalletApi(this);
	private final HttpServer server;
	private final Map<String, Api.Handler> endpoints = new HashMap<String, Api.Handler>();

	public static synchronized Backend start() throws IOException {
		if (running == null) {
			running = new Backend();
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("backend stand-in listening on port " + PORT);
	}

	private Backend() throws IOException {
		new Api(this).register(endpoints);
		accounts.register(endpoints);
		orders.register(endpoints);
		wallet.register(endpoints);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/ky_server/getDispatchServer", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, 200, "application/json;charset=utf-8", Api.ok(dispatchData()).toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/KYExpress/API/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleApi(exchange);
			}
		});
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] file = store.files.get(exchange.getRequestURI().getPath());
				if (file == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "image/png", file);
				}
			}
		});
		// One thread per exchange: a client that stalls mid-request holds up no other call.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The dispatch answer: the API servers and the area price list of the served cities. */
	public JsonObject dispatchData() {
		JsonObject data = new JsonObject();
		JsonArray servers = new JsonArray();
		JsonObject s = new JsonObject();
		s.addProperty("ipAddr", API_HOST);
		s.addProperty("ipPort", PORT);
		servers.add(s);
		data.add("serverList", servers);
		data.add("areaPriceList", new Gson().toJsonTree(store.areaPrices));
		return data;
	}

	private void handleApi(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Api.Call call = new Api.Call(name, exchange.getRequestHeaders().getFirst("X-BELDATEC-APP-Token"), body, contentType);
		JsonObject reply;
		Api.Handler handler = endpoints.get(name);
		synchronized (store) {
			store.log.add(call);
			if (handler == null) {
				reply = Api.fail("00001", "接口不存在: " + name);
			} else {
				try {
					reply = handler.handle(call);
				} catch (AccountApi.Denied d) {
					reply = d.reply;
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = Api.fail("00001", "系统错误");
				}
			}
		}
		send(exchange, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The base URL of a stored file, as the app builds it: "http://" + beldatec_app_ip + path. */
	public static String fileUrl(String path) {
		return "http://" + API_HOST + ":" + PORT + path;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static JsonObject parse(String s) {
		if (s == null || s.trim().isEmpty()) {
			return new JsonObject();
		}
		JsonElement e = JsonParser.parseString(s);
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	static String query(URI uri, String key) {
		String q = uri.getRawQuery();
		if (q == null) {
			return null;
		}
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0 && pair.substring(0, i).equals(key)) {
				return java.net.URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	static List<Api.Call> calls(Backend b) {
		return b.store.log;
	}
}
