/* Part of the stand-in shop server (see ShopServer): users, login and profile. */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Accounts {

	private final ShopServer server;
	/** Seeded users (seed key "users"). */
	public final List<JsonObject> users = new ArrayList<>();

	Accounts(ShopServer server) {
		this.server = server;
		for (JsonElement u : server.seed.getAsJsonArray("users")) {
			users.add(u.getAsJsonObject());
		}
		server.route("u/login", this::login);
	}

	/** The user whose account or mobile is this, or null. */
	public JsonObject byAccount(String account) {
		for (JsonObject u : users) {
			if (u.get("account").getAsString().equals(account) || u.get("mobile").getAsString().equals(account)) {
				return u;
			}
		}
		return null;
	}

	/**
	 * u/login, a multipart form of account, password and randomStr. Password login sends
	 * md5(md5(password) + randomStr) in lower-case hex.
	 */
	private Object login(ShopServer.Call call) {
		JsonObject user = byAccount(call.param("account"));
		String expected = user == null ? null
				: md5(md5(user.get("password").getAsString()) + call.param("randomStr"));
		if (user == null || !expected.equals(call.param("password"))) {
			return ShopServer.fail("03010001", "账号或密码有误");
		}
		return loginData(user);
	}

	/** data/LoginData: the user under "datas". */
	JsonObject loginData(JsonObject user) {
		JsonObject datas = new JsonObject();
		for (String key : new String[] { "customerid", "sex", "petName", "headIcon", "iscompany" }) {
			datas.add(key, user.get(key));
		}
		datas.addProperty("orderNum", server.orders.count(user.get("customerid").getAsString()));
		datas.addProperty("pCardNum", server.giftCards.count(user.get("customerid").getAsString()));
		JsonObject answer = ShopServer.ok();
		answer.add("datas", datas);
		return answer;
	}

	/** MD5 in lower-case hex, as utils/MD5Utils makes it. */
	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user with this customerid, or null. */
	public JsonObject user(String userId) {
		for (JsonObject u : users) {
			if (u.get("customerid").getAsString().equals(userId)) {
				return u;
			}
		}
		return null;
	}
}
