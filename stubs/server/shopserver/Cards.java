/* Part of the stand-in shop server (see ShopServer): message centre, benefit (union) cards and service cards. */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cards {

	private final ShopServer server;
	/**
	 * Messages (seed key "messages"): mid (rising), mtid and mtypename (the group), packing ("1" system,
	 * "0" common), mtitle, mcontent, murl, piclink1, starttime, endtime, and userId when only for one user.
	 */
	public final List<JsonObject> messages = new ArrayList<>();
	/** The last message id each user's app has stored (m/slmid). */
	public final Map<String, Integer> lastIds = new HashMap<>();
	/**
	 * Union (benefit) cards (seed key "unionCards"): cardid, password (6 digits), telphone, initmoney,
	 * opencardtime, userid ("" until bound), cancelled, records (expenseretime, orderid ("" for the
	 * monthly deduction), money, type (2 a refund)).
	 */
	public final List<JsonObject> unionCards = new ArrayList<>();
	/** Service cards (seed key "serviceCards"): cardNo, userid ("" until bound). */
	public final List<JsonObject> serviceCards = new ArrayList<>();

	Cards(ShopServer server) {
		this.server = server;
		for (JsonElement m : server.seed.getAsJsonArray("messages")) {
			messages.add(m.getAsJsonObject().deepCopy());
		}
		for (JsonElement c : server.seed.getAsJsonArray("unionCards")) {
			JsonObject card = c.getAsJsonObject().deepCopy();
			unionCards.add(card);
			if (!card.get("userid").getAsString().isEmpty()) {
				bindUnion(server.accounts.user(card.get("userid").getAsString()), card);
			}
		}
		for (JsonElement c : server.seed.getAsJsonArray("serviceCards")) {
			serviceCards.add(c.getAsJsonObject().deepCopy());
		}
		server.route("m/gmsg", this::messages);
		server.route("m/slmid", this::lastId);
		server.route("urc/bindingUnionCard", this::bindUnionCard);
		server.route("urc/getUnionCard", this::unionCard);
		server.route("eps/getExpenseRecords", this::expenseRecords);
		server.route("b/bingSc", this::bindServiceCard);
	}

	/** The messages for this user (for everyone or for them) after the last id their app stored. */
	public List<JsonObject> newMessages(String userId) {
		List<JsonObject> list = new ArrayList<>();
		int lastId = lastIds.getOrDefault(userId, 0);
		for (JsonObject m : messages) {
			String to = m.has("userId") ? m.get("userId").getAsString() : "";
			if ((to.isEmpty() || to.equals(userId)) && m.get("mid").getAsInt() > lastId) {
				list.add(m);
			}
		}
		return list;
	}

	/** The number of new messages for the user (u/userr's nMessageNum). */
	public int unread(String userId) {
		return newMessages(userId).size();
	}

	/** m/gmsg, a JSON body with userId: bean/MessageCentre, the new messages in their groups. */
	private Object messages(ShopServer.Call call) {
		if (server.accounts.user(call.param("userId")) == null) {
			return ShopServer.fail("11010001", "用户不存在");
		}
		Map<String, JsonObject> groups = new LinkedHashMap<>();
		for (JsonObject m : newMessages(call.param("userId"))) {
			JsonObject group = groups.get(m.get("mtid").getAsString());
			if (group == null) {
				group = new JsonObject();
				for (String key : new String[] { "mtid", "mtypename", "packing", "piclink1" }) {
					group.add(key, m.get(key));
				}
				group.addProperty("maxMid", "0");
				group.add("appMessages", new JsonArray());
				groups.put(m.get("mtid").getAsString(), group);
			}
			JsonObject child = new JsonObject();
			for (String key : new String[] { "mid", "mtitle", "mcontent", "murl", "piclink1", "starttime", "endtime" }) {
				child.add(key, m.get(key));
			}
			child.addProperty("status", 0);
			group.getAsJsonArray("appMessages").add(child);
			group.addProperty("maxMid", String.valueOf(Math.max(group.get("maxMid").getAsInt(), m.get("mid").getAsInt())));
		}
		JsonArray datas = new JsonArray();
		groups.values().forEach(datas::add);
		return ShopServer.ok("datas", datas);
	}

	/** m/slmid, a JSON body with userId and lastId: the last message id the app has stored. */
	private Object lastId(ShopServer.Call call) {
		if (server.accounts.user(call.param("userId")) == null) {
			return ShopServer.fail("11010001", "用户不存在");
		}
		lastIds.put(call.param("userId"), call.intParam("lastId", 0));
		return ShopServer.ok();
	}

	/** The union card with this number, or null. */
	public JsonObject unionCard(String cardId) {
		return ShopServer.find(unionCards, "cardid", cardId.trim());
	}

	private void bindUnion(JsonObject user, JsonObject card) {
		card.addProperty("userid", user.get("customerid").getAsString());
		user.addProperty("unionCardNo", card.get("cardid").getAsString());
		user.addProperty("isUnionUser", true);
	}

	/**
	 * urc/bindingUnionCard, a JSON body of userId, unionCardId, password, telphone and verificationCode.
	 * A telphone must come with the code sent to it (u/sendMobileCode); without one the user's own
	 * mobile stands. The error flags are those BenefitNetManager tests.
	 */
	private Object bindUnionCard(ShopServer.Call call) {
		JsonObject user = server.accounts.user(call.param("userId"));
		if (user == null) {
			return ShopServer.fail("14010001", "用户不存在");
		}
		String phone = call.param("telphone");
		if (call.param("unionCardId").isEmpty() || !call.param("password").matches("\\d{6}")
				|| phone.isEmpty() && user.get("mobile").getAsString().isEmpty() && user.get("bundledMobile").getAsString().isEmpty()) {
			return ShopServer.fail("14010002", "数据不合法");
		}
		if (!phone.isEmpty()) {
			JsonObject code = server.accounts.codes.get(phone);
			if (code == null || !code.get("code").getAsString().equals(call.param("verificationCode"))) {
				return ShopServer.fail("14010021", "验证码输入有误");
			}
			if (System.currentTimeMillis() - code.get("sentAt").getAsLong() > server.accounts.codeMillis) {
				return ShopServer.fail("14010020", "验证码已过期");
			}
		}
		JsonObject card = unionCard(call.param("unionCardId"));
		if (card == null) {
			return ShopServer.fail("14010004", "卡号不存在");
		}
		if (!card.get("password").getAsString().equals(call.param("password"))) {
			return ShopServer.fail("14010003", "卡号或密码错误");
		}
		if (card.get("cancelled").getAsBoolean()) {
			return ShopServer.fail("14010017", "卡号已被注销");
		}
		if (!card.get("userid").getAsString().isEmpty()) {
			return ShopServer.fail("14010009", "卡号已被绑定");
		}
		bindUnion(user, card);
		card.addProperty("telphone", phone.isEmpty()
				? (user.get("mobile").getAsString().isEmpty() ? user.get("bundledMobile") : user.get("mobile")).getAsString()
				: phone);
		return ShopServer.ok();
	}

	/** The union card bound to the user, or null. */
	private JsonObject cardOf(String userId) {
		JsonObject user = server.accounts.user(userId);
		return user == null ? null : unionCard(user.get("unionCardNo").getAsString());
	}

	/** The balance: the initial money less the deductions, plus the refunds (type 2). */
	static double balance(JsonObject card) {
		double balance = card.get("initmoney").getAsDouble();
		for (JsonElement r : card.getAsJsonArray("records")) {
			double money = r.getAsJsonObject().get("money").getAsDouble();
			balance += r.getAsJsonObject().get("type").getAsInt() == 2 ? money : -money;
		}
		return balance;
	}

	/** urc/getUnionCard, a JSON body with userId: bean/UnionCard, the card bound to the user. */
	private Object unionCard(ShopServer.Call call) {
		JsonObject card = cardOf(call.param("userId"));
		if (card == null) {
			return ShopServer.fail("14010005", "未绑定工会卡");
		}
		JsonObject datas = new JsonObject();
		for (String key : new String[] { "cardid", "telphone", "initmoney", "userid", "opencardtime" }) {
			datas.add(key, card.get(key));
		}
		datas.addProperty("balance", balance(card));
		return ShopServer.ok("datas", datas);
	}

	/**
	 * eps/getExpenseRecords, a JSON body of userId, cardId, start (a row offset) and limit: bean/UnionCardHistory,
	 * newest first. A page past the end answers "I0002" (no more); the first page is "I0001" even when empty.
	 */
	private Object expenseRecords(ShopServer.Call call) {
		JsonObject card = cardOf(call.param("userId"));
		if (card == null || !card.get("cardid").getAsString().equals(call.param("cardId"))) {
			return ShopServer.fail("14010005", "未绑定工会卡");
		}
		List<JsonObject> records = new ArrayList<>();
		for (JsonElement r : card.getAsJsonArray("records")) {
			records.add(r.getAsJsonObject());
		}
		records.sort((a, b) -> b.get("expenseretime").getAsString().compareTo(a.get("expenseretime").getAsString()));
		int start = call.intParam("start", 0);
		int end = Math.min(records.size(), start + call.intParam("limit", 10));
		if (start > 0 && start >= records.size()) {
			return ShopServer.fail("I0002", "没有更多数据");
		}
		JsonArray datas = new JsonArray();
		for (JsonObject r : records.subList(Math.min(start, end), end)) {
			JsonObject row = r.deepCopy();
			row.add("cardid", card.get("cardid"));
			datas.add(row);
		}
		JsonObject answer = ShopServer.ok();
		answer.addProperty("total", records.size());
		answer.add("datas", datas);
		return answer;
	}

	/**
	 * b/bingSc, a JSON body of userId and serviceCardNo: binds the card; the member then has a service card
	 * and is no longer of customer type "GM" (the code sends only "GM" to the binding screen) but "AM".
	 */
	private Object bindServiceCard(ShopServer.Call call) {
		JsonObject user = server.accounts.user(call.param("userId"));
		if (user == null) {
			return ShopServer.fail("15010001", "用户不存在");
		}
		if (!user.get("serviceCardNo").getAsString().isEmpty()) {
			return ShopServer.fail("15010016", "会员已绑定服务卡");
		}
		JsonObject card = null;
		for (JsonObject c : serviceCards) {
			if (c.get("cardNo").getAsString().equalsIgnoreCase(call.param("serviceCardNo").trim())) {
				card = c;
			}
		}
		if (card == null) {
			return ShopServer.fail("15010004", "卡号不存在");
		}
		if (!card.get("userid").getAsString().isEmpty()) {
			return ShopServer.fail("15010009", "卡号已被绑定");
		}
		card.addProperty("userid", user.get("customerid").getAsString());
		user.addProperty("serviceCardNo", card.get("cardNo").getAsString());
		user.addProperty("customerType", "AM");
		return ShopServer.ok();
	}
}
