/* Part of the stand-in shop server (see ShopServer): the users' address books. */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Addresses {

	private final ShopServer server;
	/**
	 * Addresses as bean/Addresss.AddressItem reads them: id (the owner's userId, which the app sends
	 * back as userId when it deletes one), uuid, name, mobile, province, city, region (region codes),
	 * provincialName, cityName, reginName, address (names and street), detailAddress (the street),
	 * isdefault "1"/"0", createTime.
	 */
	public final List<JsonObject> addresses = new ArrayList<>();
	/** Region names by code, from the app's own region list (src/main/assets/isgo_address.json). */
	private final Map<String, String> regions = new HashMap<>();
	private int nextId = 1;

	Addresses(ShopServer server) {
		this.server = server;
		readRegions(Paths.get(System.getProperty("user.dir"), "src/main/assets/isgo_address.json"));
		server.route("u/adrrs", this::list);
		server.route("u/adrc", this::create);
		server.route("u/adru", this::update);
		server.route("u/adrsd", this::setDefault);
		server.route("u/adrd", this::delete);
	}

	private void readRegions(Path file) {
		try {
			JsonArray records = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
					.getAsJsonObject().getAsJsonArray("RECORDS");
			for (JsonElement e : records) {
				JsonObject r = e.getAsJsonObject();
				regions.put(r.get("REGION_CODE").getAsString(), r.get("REGION_NAME").getAsString());
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user's addresses. */
	public List<JsonObject> of(String userId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : addresses) {
			if (a.get("id").getAsString().equals(userId)) {
				list.add(a);
			}
		}
		return list;
	}

	/** The user's address with this uuid, or null. */
	public JsonObject find(String userId, String uuid) {
		return ShopServer.find(of(userId), "uuid", uuid);
	}

	/** The user's default address, or null. */
	public JsonObject defaultOf(String userId) {
		for (JsonObject a : of(userId)) {
			if ("1".equals(a.get("isdefault").getAsString())) {
				return a;
			}
		}
		return null;
	}

	/** u/adrrs: bean/Addresss, the user's addresses under datas. */
	private Object list(ShopServer.Call call) {
		JsonArray datas = new JsonArray();
		for (JsonObject a : of(call.param("userId"))) {
			datas.add(a);
		}
		return ShopServer.ok("datas", datas);
	}

	/** Adds an address to the user's book, as u/adrc does (region codes from isgo_address.json); returns it. */
	public JsonObject add(String userId, String name, String mobile, String province, String city, String region, String street) {
		ShopServer.Call call = new ShopServer.Call("u/adrc");
		call.params.put("id", userId);
		call.params.put("name", name);
		call.params.put("mobile", mobile);
		call.params.put("province", province);
		call.params.put("city", city);
		call.params.put("region", region);
		call.params.put("address", regions.get(province) + regions.get(city) + regions.get(region) + street);
		create(call);
		return addresses.get(addresses.size() - 1);
	}

	/** u/adrc: a new address for the user "id"; the first one becomes the default. */
	private Object create(ShopServer.Call call) {
		String userId = call.param("id");
		if (server.accounts.user(userId) == null) {
			return ShopServer.fail("03010001", "用户不存在");
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", userId);
		a.addProperty("uuid", "A" + nextId++);
		a.addProperty("isdefault", of(userId).isEmpty() ? "1" : "0");
		a.addProperty("createTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		Object refused = fill(a, call);
		if (refused != null) {
			return refused;
		}
		addresses.add(a);
		return ShopServer.ok();
	}

	/** u/adru: changes the user's address uuid. */
	private Object update(ShopServer.Call call) {
		JsonObject a = find(call.param("id"), call.param("uuid"));
		if (a == null) {
			return ShopServer.fail("03010004", "地址不存在");
		}
		JsonObject changed = a.deepCopy();
		Object refused = fill(changed, call);
		if (refused != null) {
			return refused;
		}
		for (Map.Entry<String, JsonElement> e : changed.entrySet()) {
			a.add(e.getKey(), e.getValue());
		}
		return ShopServer.ok();
	}

	/**
	 * Takes name, mobile, province, city, region and address from the request; "03010002" for a
	 * mobile that is not 11 digits starting with 1. The street is the address after the region names.
	 */
	private Object fill(JsonObject a, ShopServer.Call call) {
		String mobile = call.param("mobile").trim();
		if (!mobile.matches("1\\d{10}")) {
			return ShopServer.fail("03010002", "手机号不合法");
		}
		if (call.param("name").trim().isEmpty() || call.param("province").isEmpty() || call.param("address").trim().isEmpty()) {
			return ShopServer.fail("03010005", "地址信息不完整");
		}
		String province = regions.getOrDefault(call.param("province"), "");
		String city = regions.getOrDefault(call.param("city"), "");
		String region = regions.getOrDefault(call.param("region"), "");
		String address = call.param("address").trim();
		String names = province + city + region;
		a.addProperty("name", call.param("name").trim());
		a.addProperty("mobile", mobile);
		a.addProperty("province", call.param("province"));
		a.addProperty("city", call.param("city"));
		a.addProperty("region", call.param("region"));
		a.addProperty("provincialName", province);
		a.addProperty("cityName", city);
		a.addProperty("reginName", region);
		a.addProperty("address", address);
		a.addProperty("detailAddress", address.startsWith(names) ? address.substring(names.length()) : address);
		return null;
	}

	/** u/adrsd: makes the user's address uaddressId the default. */
	private Object setDefault(ShopServer.Call call) {
		JsonObject chosen = find(call.param("userId"), call.param("uaddressId"));
		if (chosen == null) {
			return ShopServer.fail("03010004", "地址不存在");
		}
		for (JsonObject a : of(call.param("userId"))) {
			a.addProperty("isdefault", a == chosen ? "1" : "0");
		}
		return ShopServer.ok();
	}

	/** u/adrd: deletes the user's address uaddressId; the first one left becomes the default. */
	private Object delete(ShopServer.Call call) {
		String userId = call.param("userId");
		JsonObject a = find(userId, call.param("uaddressId"));
		if (a == null) {
			return ShopServer.fail("03010004", "地址不存在");
		}
		addresses.remove(a);
		if (defaultOf(userId) == null && !of(userId).isEmpty()) {
			of(userId).get(0).addProperty("isdefault", "1");
		}
		return ShopServer.ok();
	}
}
