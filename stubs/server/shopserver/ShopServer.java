/*
 * Stand-in for the shop's HTTP server, which can't be had here. It is not the real server: a small
 * working replacement on the JDK's own HTTP server that keeps its state in memory, seeded from
 * shop.json beside it, and computes each answer from the request and that state, in the JSON shapes
 * that the app's beans and parsers read. Tests (and the README's start command) start it in-process
 * on a free port and point the app at it through the isgo.server setting of utils/MyOkHttpUtils.
 * Each area of the shop has its own class (Catalog, Accounts, Carts, Orders, GiftCards, Addresses,
 * Checkout, Cards, Service); they
 * register their paths (as under /api/, e.g. "home/bs") with route().
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ShopServer {

	/** The system property that utils/MyOkHttpUtils reads. */
	public static final String SERVER_PROPERTY = "isgo.server";

	/** The flag that the app reads as success. */
	public static final String OK = "I0001";

	/** One answer: the returned object is sent as JSON (a String or byte[] as it is). */
	public interface Route {
		Object answer(Call call) throws Exception;
	}

	/** One request: its path below /api/, its parameters and its body. */
	public static class Call {
		public final String path;
		/** Query, form and multipart fields, then the JSON body's top-level primitives. */
		public final Map<String, String> params = new HashMap<>();
		/** Multipart file parts by field name. */
		public final Map<String, byte[]> files = new HashMap<>();
		/** The JSON body, or an empty object. */
		public JsonObject json = new JsonObject();

		Call(String path) {
			this.path = path;
		}

		/** The parameter, or "" when it is missing. */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int intParam(String name, int orElse) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return orElse;
			}
		}
	}

	private static final Gson GSON = new Gson();

	private final Map<String, Route> routes = new HashMap<>();
	private HttpServer http;
	private String previousSetting;
	private byte[] placeholder;

	public final JsonObject seed;
	public final Catalog catalog;
	public final Accounts accounts;
	public final Carts carts;
	public final Orders orders;
	public final GiftCards giftCards;
	public final Addresses addresses;
	public final Checkout checkout;
	public final Cards cards;
	public final Service service;
	/** Each request's method and URL, as a server's access log keeps them. */
	public final List<String> accessLog = new CopyOnWriteArrayList<>();

	public ShopServer() {
		seed = readSeed("shop.json");
		catalog = new Catalog(this);
		accounts = new Accounts(this);
		carts = new Carts(this);
		orders = new Orders(this);
		giftCards = new GiftCards(this);
		addresses = new Addresses(this);
		checkout = new Checkout(this);
		cards = new Cards(this);
		service = new Service(this);
	}

	/** Starts a new server with fresh state on a free port and points the app at it. */
	public static ShopServer start() throws IOException {
		ShopServer server = new ShopServer();
		server.listen();
		return server;
	}

	private void listen() throws IOException {
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		previousSetting = System.getProperty(SERVER_PROPERTY);
		System.setProperty(SERVER_PROPERTY, url());
	}

	/** http://127.0.0.1:port */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Stops the server and gives the setting back its earlier value. */
	public void stop() {
		http.stop(0);
		if (previousSetting == null) {
			System.clearProperty(SERVER_PROPERTY);
		} else {
			System.setProperty(SERVER_PROPERTY, previousSetting);
		}
	}

	/** Registers the answer for a path below /api/, e.g. "home/bs". */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** {"flag": OK, "desc": "成功"} */
	public static JsonObject ok() {
		return fail(OK, "成功");
	}

	/** ok() with one more member, e.g. "datas" or "map". */
	public static JsonObject ok(String key, JsonElement value) {
		JsonObject answer = ok();
		answer.add(key, value);
		return answer;
	}

	/** The first object in the list whose member key holds value, or null. */
	public static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject o : list) {
			if (o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** {"flag": flag, "desc": desc} */
	public static JsonObject fail(String flag, String desc) {
		JsonObject answer = new JsonObject();
		answer.addProperty("flag", flag);
		answer.addProperty("desc", desc);
		return answer;
	}

	/** Any object as a JSON tree. */
	public static JsonElement tree(Object value) {
		return GSON.toJsonTree(value);
	}

	private JsonObject readSeed(String name) {
		try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			accessLog.add(exchange.getRequestMethod() + " " + uri);
			// a path that starts with "//" (the app joins some hosts and paths so) parses as an authority
			String path = uri.getScheme() == null && uri.getAuthority() != null ? "//" + uri.getAuthority() + uri.getPath() : uri.getPath();
			byte[] body;
			String type;
			if (path.startsWith("/api/")) {
				Call call = read(exchange, path.substring(5).replaceAll("^/+", ""));
				Route route = routes.get(call.path);
				if (route == null) {
					send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
					return;
				}
				Object answer;
				synchronized (this) {
					answer = route.answer(call);
				}
				if (answer instanceof byte[]) {
					body = (byte[]) answer;
					type = "application/octet-stream";
				} else {
					body = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
					type = "application/json; charset=utf-8";
				}
			} else if (path.endsWith(".html")) {
				body = ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				byte[] upload = accounts.headImage(path);
				body = upload != null ? upload : placeholder();
				type = "image/png";
			}
			send(exchange, 200, type, body);
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Call read(HttpExchange exchange, String path) throws IOException {
		Call call = new Call(path);
		putForm(call.params, exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) {
			return call;
		}
		if (type.startsWith("multipart/form-data")) {
			readMultipart(call, body, type.substring(type.indexOf("boundary=") + 9));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			putForm(call.params, new String(body, StandardCharsets.UTF_8));
		} else {
			JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			if (json.isJsonObject()) {
				call.json = json.getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : call.json.entrySet()) {
					if (e.getValue().isJsonPrimitive() && !call.params.containsKey(e.getKey())) {
						call.params.put(e.getKey(), e.getValue().getAsString());
					}
				}
			}
		}
		return call;
	}

	private static void putForm(Map<String, String> params, String form) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body on its boundary into fields and file parts. */
	private static void readMultipart(Call call, byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary.replace("\"", ""))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				call.files.put(name.group(1), bytes);
			} else {
				call.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	/** The one picture that every other picture path answers: a plain grey square. */
	private synchronized byte[] placeholder() throws IOException {
		if (placeholder == null) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int grey = new Color(0xcc, 0xcc, 0xcc).getRGB();
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					image.setRGB(x, y, grey);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			placeholder = out.toByteArray();
		}
		return placeholder;
	}
}
