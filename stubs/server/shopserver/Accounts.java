/* Part of the stand-in shop server (see ShopServer): users, login and profile. */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Serves the account routes of the in-process shop server from memory: the constructor copies the
 * seeded users and registers five handlers with server.route, each taking a Call and returning an
 * answer built with ShopServer.ok or fail. sendCode stores a six-digit code per mobile and refuses
 * a sixth code on the same date. smsLogin checks that code and its age against codeMillis, and
 * adds an unknown phone as a new GM user, for example u1004 when three users exist. Password login
 * compares against md5(md5(stored password) + randomStr). userInfo and loginData take their counts
 * from server.orders, server.giftCards and server.cards.
 */
public class Accounts {

	private final ShopServer server;
	/** Seeded users (seed key "users"). */
	public final List<JsonObject> users = new ArrayList<>();
	/** SMS codes sent, by mobile: code and sentAt (ms). */
	public final Map<String, JsonObject> codes = new HashMap<>();
	/** How long a sent code stays valid, in ms. */
	public long codeMillis = 10 * 60 * 1000;
	/** Codes a phone may be sent a day. */
	public static final int CODES_A_DAY = 5;
	private final Map<String, Integer> codesToday = new HashMap<>();
	/** Uploaded head icons (PNG bytes) by customerid. */
	public final Map<String, byte[]> headImages = new HashMap<>();
	/** Addresses the company activation email was sent to, in order. */
	public final List<String> activationEmails = new ArrayList<>();
	private final Random random = new Random();

	Accounts(ShopServer server) {
		this.server = server;
		for (JsonElement u : server.seed.getAsJsonArray("users")) {
			users.add(u.getAsJsonObject());
		}
		server.route("u/login", this::login);
		server.route("u/sendMobileCode", this::sendCode);
		server.route("u/userr", this::userInfo);
		server.route("u/update", this::update);
		server.route("u/sActEmail", this::activationEmail);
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

	/** u/sendMobileCode?mobileNo=: a new code for the phone as "smsCode", at most CODES_A_DAY a day. */
	private Object sendCode(ShopServer.Call call) {
		String mobile = call.param("mobileNo");
		String today = mobile + "/" + LocalDate.now();
		int sent = codesToday.getOrDefault(today, 0);
		if (sent >= CODES_A_DAY) {
			return ShopServer.fail("03010019", "发送短信每天不能超过五次");
		}
		codesToday.put(today, sent + 1);
		JsonObject code = new JsonObject();
		code.addProperty("code", String.format("%06d", random.nextInt(1000000)));
		code.addProperty("sentAt", System.currentTimeMillis());
		codes.put(mobile, code);
		JsonObject answer = ShopServer.ok();
		answer.addProperty("smsCode", code.get("code").getAsString());
		return answer;
	}

	/**
	 * u/login, a multipart form of account, password and randomStr. Password login sends
	 * md5(md5(password) + randomStr) in lower-case hex; SMS login an empty password and the code
	 * sent to the phone (account) as randomStr, and a phone new to the shop becomes a new user.
	 */
	private Object login(ShopServer.Call call) {
		if (call.param("password").isEmpty()) {
			return smsLogin(call.param("account"), call.param("randomStr"));
		}
		JsonObject user = byAccount(call.param("account"));
		String expected = user == null ? null
				: md5(md5(user.get("password").getAsString()) + call.param("randomStr"));
		if (user == null || !expected.equals(call.param("password"))) {
			return ShopServer.fail("03010001", "账号或密码有误");
		}
		return loginData(user);
	}

	private Object smsLogin(String mobile, String given) {
		JsonObject code = codes.get(mobile);
		if (code == null || !code.get("code").getAsString().equals(given)) {
			return ShopServer.fail("03010021", "验证码输入错误");
		}
		if (System.currentTimeMillis() - code.get("sentAt").getAsLong() > codeMillis) {
			return ShopServer.fail("03010020", "验证码已经过期");
		}
		JsonObject user = byAccount(mobile);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("customerid", "u" + (1001 + users.size()));
			for (String key : new String[] { "account", "mobile", "bundledMobile" }) {
				user.addProperty(key, mobile);
			}
			for (String key : new String[] { "password", "petName", "sex", "headIcon", "serviceStatus", "serviceCardNo", "unionCardNo", "email" }) {
				user.addProperty(key, "");
			}
			user.addProperty("customerType", "GM");
			user.addProperty("iscompany", 0);
			user.addProperty("isUnionUser", false);
			users.add(user);
		}
		return loginData(user);
	}

	/** u/userr?userId=: data/UserData, the user's details and counts under "datas". */
	private Object userInfo(ShopServer.Call call) {
		JsonObject user = user(call.param("userId"));
		if (user == null) {
			return ShopServer.fail("03010002", "用户不存在");
		}
		JsonObject datas = new JsonObject();
		for (String key : new String[] { "serviceCardNo", "customerType", "serviceStatus", "mobile", "bundledMobile",
				"unionCardNo", "isUnionUser", "iscompany" }) {
			datas.add(key, user.get(key));
		}
		String userId = user.get("customerid").getAsString();
		datas.addProperty("nMessageNum", server.cards.unread(userId));
		datas.addProperty("orderNum", server.orders.count(userId));
		datas.addProperty("pCardNum", server.giftCards.count(userId));
		return ShopServer.ok("datas", datas);
	}

	/** u/update, a JSON body of userId and the fields set: nickName, sex, image (PNG bytes as hex). */
	private Object update(ShopServer.Call call) {
		JsonObject user = user(call.param("userId"));
		if (user == null) {
			return ShopServer.fail("03010002", "用户不存在");
		}
		if (call.json.has("nickName")) {
			user.addProperty("petName", call.param("nickName"));
		}
		if (call.json.has("sex")) {
			user.addProperty("sex", call.param("sex"));
		}
		if (call.json.has("image")) {
			String hex = call.param("image");
			byte[] png = new byte[hex.length() / 2];
			for (int i = 0; i < png.length; i++) {
				png[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			headImages.put(user.get("customerid").getAsString(), png);
			user.addProperty("headIcon", "/upload/head/" + user.get("customerid").getAsString() + ".png");
		}
		return ShopServer.ok();
	}

	/** The head icon uploaded to path (a user's headIcon; the app may double its slash), or null. */
	byte[] headImage(String path) {
		JsonObject user = ShopServer.find(users, "headIcon", path.replaceAll("^/+", "/"));
		return user == null ? null : headImages.get(user.get("customerid").getAsString());
	}

	/** u/sActEmail?userId=: sends the activation email to a company user not yet activated (iscompany 1). */
	private Object activationEmail(ShopServer.Call call) {
		JsonObject user = user(call.param("userId"));
		if (user == null || user.get("iscompany").getAsInt() != 1) {
			return ShopServer.fail("03010030", "不是待激活的企业用户");
		}
		activationEmails.add(user.get("email").getAsString());
		return ShopServer.ok();
	}

	/** data/LoginData: the user under "datas". */
	JsonObject loginData(JsonObject user) {
		JsonObject datas = new JsonObject();
		for (String key : new String[] { "customerid", "sex", "petName", "headIcon", "iscompany" }) {
			datas.add(key, user.get(key));
		}
		datas.addProperty("orderNum", server.orders.count(user.get("customerid").getAsString()));
		datas.addProperty("pCardNum", server.giftCards.count(user.get("customerid").getAsString()));
		return ShopServer.ok("datas", datas);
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
		return ShopServer.find(users, "customerid", userId);
	}
}
