/* Part of the stand-in shop server (see ShopServer): gift cards (my/index, my/bcard). */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GiftCards {

	private final ShopServer server;
	/**
	 * Gift cards (seed key "giftCards"): cardNo, password, account (the balance), startTime, endTime,
	 * active, userId ("" until bound).
	 */
	public final List<JsonObject> cards = new ArrayList<>();

	GiftCards(ShopServer server) {
		this.server = server;
		for (JsonElement c : server.seed.getAsJsonArray("giftCards")) {
			cards.add(c.getAsJsonObject().deepCopy());
		}
		server.route("my/index", this::myCards);
		server.route("my/bcard", this::bind);
	}

	/** The number of gift cards bound to the user. */
	public int count(String userId) {
		return bound(userId).size();
	}

	/** The cards bound to the user. */
	public List<JsonObject> bound(String userId) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject card : cards) {
			if (card.get("userId").getAsString().equals(userId) && !userId.isEmpty()) {
				mine.add(card);
			}
		}
		return mine;
	}

	/** The card with this number, or null. */
	public JsonObject card(String cardNo) {
		for (JsonObject card : cards) {
			if (card.get("cardNo").getAsString().equalsIgnoreCase(cardNo.trim())) {
				return card;
			}
		}
		return null;
	}

	/** A card as bean/Order.Card reads it (no password). */
	JsonObject asBean(JsonObject card) {
		JsonObject bean = new JsonObject();
		for (String key : new String[] { "cardNo", "startTime", "endTime", "userId" }) {
			bean.add(key, card.get(key));
		}
		bean.addProperty("id", card.get("cardNo").getAsString());
		bean.addProperty("account", Checkout.money(card.get("account").getAsDouble()));
		bean.addProperty("price", Checkout.money(card.get("price").getAsDouble()));
		bean.addProperty("activeStatus", card.get("active").getAsBoolean() ? "1" : "0");
		return bean;
	}

	/** The user's cards with a balance left, as bean/Order.Card reads them (checkout offers these). */
	JsonArray usable(String userId) {
		JsonArray list = new JsonArray();
		for (JsonObject card : bound(userId)) {
			if (card.get("account").getAsDouble() > 0) {
				list.add(asBean(card));
			}
		}
		return list;
	}

	/** my/index: bean/MyCards, the user's cards under datas.cards. */
	private Object myCards(ShopServer.Call call) {
		JsonArray list = new JsonArray();
		for (JsonObject card : bound(call.param("userId"))) {
			list.add(asBean(card));
		}
		JsonObject datas = new JsonObject();
		datas.add("cards", list);
		return ShopServer.ok("datas", datas);
	}

	/**
	 * my/bcard: binds card cardNo with password cardPwd to userId. 03010004 no such card, 03010003
	 * wrong password, 03010008 not activated, 03010009 already bound.
	 */
	private Object bind(ShopServer.Call call) {
		JsonObject card = card(call.param("cardNo"));
		if (card == null) {
			return ShopServer.fail("03010004", "该礼品卡无效");
		}
		if (!card.get("password").getAsString().equals(call.param("cardPwd"))) {
			return ShopServer.fail("03010003", "密码错误");
		}
		if (!card.get("active").getAsBoolean()) {
			return ShopServer.fail("03010008", "礼品卡没有激活");
		}
		if (!card.get("userId").getAsString().isEmpty()) {
			return ShopServer.fail("03010009", "该礼品卡不能重复绑定");
		}
		if (server.accounts.user(call.param("userId")) == null) {
			return ShopServer.fail("03010010", "礼品卡绑定失败");
		}
		card.addProperty("userId", call.param("userId"));
		return ShopServer.ok();
	}
}
