/* Part of the stand-in shop server (see ShopServer): stock check, order confirmation, shipping, submit and online pay data. */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Checkout {

	/** Selected items worth this much ship free. */
	static final double FREE_SHIPPING = 168;
	/** Shipping within Guangdong (region code 440000) and elsewhere (or with no address yet). */
	static final double FREIGHT_NEAR = 6, FREIGHT_FAR = 12;
	/** Delivery times and invoice contents the order screens offer (con/gcon). */
	static final String[] SEND_TIMES = { "只工作日送货", "工作日、双休日与节假日均可送货", "只双休日、节假日送货" };
	static final String[] INVOICE_CONTENTS = { "明细", "办公用品", "电脑配件", "耗材" };

	private final ShopServer server;

	Checkout(ShopServer server) {
		this.server = server;
		server.route("o/gto", this::toConfirm);
		server.route("con/gcon", this::config);
		server.route("o/gaffix", this::shipping);
		server.route("o/osc", this::submit);
		server.route("pay/alip", this::aliPay);
		server.route("pay/wxp", this::weChatPay);
	}

	/** A sum of money as the app's String fields carry it: "12.50". */
	static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private JsonObject product(JsonObject row) {
		return server.catalog.product(row.get("productNo").getAsString());
	}

	/** Shipping for goods of this amount to the address (null: none chosen yet): {affixation, freeAffixation}. */
	static double[] freight(JsonObject address, double goods) {
		double fee = address != null && "440000".equals(address.get("province").getAsString()) ? FREIGHT_NEAR : FREIGHT_FAR;
		return new double[] { fee, goods >= FREE_SHIPPING ? fee : 0 };
	}

	/**
	 * The selected rows (cProductIds) if the user may buy them as they are, else the refusal: a
	 * changed cart (flag with 0006), no stock (NOSTOCK), more than the stock (with 0002, or
	 * overStock at submit), a union purchase by a user who is not a union member (0402LEVERLLIMIT).
	 */
	private Object check(String userId, String productIds, String changed, String overStock) {
		List<JsonObject> rows = server.carts.selected(userId, productIds);
		if (rows.isEmpty() || rows.size() != new LinkedHashSet<>(List.of(productIds.split(","))).size()) {
			return ShopServer.fail(changed, "购物车内商品已变更");
		}
		JsonObject user = server.accounts.user(userId);
		for (JsonObject row : rows) {
			JsonObject p = product(row);
			int stock = p.get("stock").getAsInt();
			if (stock <= 0) {
				return ShopServer.fail("NOSTOCK", p.get("name").getAsString());
			}
			if (row.get("quantity").getAsInt() > stock) {
				return ShopServer.fail(overStock, p.get("name").getAsString());
			}
			if (p.get("isUnion").getAsInt() == 1 && (user == null || !user.get("isUnionUser").getAsBoolean())) {
				return ShopServer.fail("0402LEVERLLIMIT", p.get("name").getAsString());
			}
		}
		return rows;
	}

	private static boolean union(JsonObject product) {
		return product.get("isUnion").getAsInt() == 1;
	}

	/** The union discount of the rows: each union item's price times (1 - unionRate). */
	private double unionDiscount(List<JsonObject> rows) {
		double discount = 0;
		for (JsonObject row : rows) {
			JsonObject p = product(row);
			if (union(p)) {
				discount += row.get("quantity").getAsInt() * p.get("price").getAsDouble() * (1 - p.get("unionRate").getAsDouble());
			}
		}
		return round(discount);
	}

	/** o/gto: the stock check of the selected items; on success the order to confirm (bean/Order). */
	@SuppressWarnings("unchecked")
	private Object toConfirm(ShopServer.Call call) {
		String userId = call.param("userId");
		Object checked = check(userId, call.param("cProductIds"), "05020006", "05020002");
		if (!(checked instanceof List)) {
			return checked;
		}
		List<JsonObject> rows = (List<JsonObject>) checked;
		JsonArray pictures = new JsonArray(), unionPictures = new JsonArray();
		JsonArray normalItems = new JsonArray(), unionItems = new JsonArray();
		for (JsonObject row : rows) {
			JsonObject p = product(row);
			String price = money(p.get("price").getAsDouble());
			JsonObject item = new JsonObject();
			item.addProperty("productId", p.get("productId").getAsString());
			item.addProperty("productNo", p.get("productNo").getAsString());
			item.addProperty("productname", p.get("name").getAsString());
			item.addProperty("picture", Carts.picture(p));
			item.addProperty("pop3Picture", Carts.picture(p));
			item.addProperty("quantity", row.get("quantity").getAsInt());
			item.addProperty("unitprice", price);
			item.addProperty("finalPrice", price);
			item.addProperty("basePrice", money(p.get("basePrice").getAsDouble()));
			item.addProperty("totalPrice", money(row.get("quantity").getAsInt() * p.get("price").getAsDouble()));
			item.addProperty("specName1", "颜色");
			item.addProperty("specValue1", p.get("color").getAsString());
			item.addProperty("specName2", "尺码");
			item.addProperty("specValue2", p.get("size").getAsString());
			item.addProperty("isUnionProduct", p.get("isUnion").getAsInt());
			item.addProperty("canBuyQuantity", p.get("stock").getAsString());
			item.addProperty("type", "normal");
			(union(p) ? unionItems : normalItems).add(item);
			(union(p) ? unionPictures : pictures).add(Carts.picture(p));
		}
		JsonArray subOrders = new JsonArray();
		addSubOrder(subOrders, "1", "商城发货", normalItems);
		addSubOrder(subOrders, "2", "联合采购", unionItems);
		double goods = server.carts.amount(rows);
		JsonObject address = server.addresses.defaultOf(userId);
		double[] freight = freight(address, goods);
		JsonObject invoice = new JsonObject();
		invoice.addProperty("type", "ps");
		invoice.addProperty("flag", false);
		for (String key : new String[] { "content", "headerType", "headerContent" }) {
			invoice.addProperty(key, "");
		}
		JsonObject datas = new JsonObject();
		datas.addProperty("customerId", userId);
		if (address != null) {
			datas.add("address", address);
		}
		datas.add("invoiceObj", invoice);
		datas.addProperty("payType", "10");
		datas.addProperty("totalUnitPrice", money(goods));
		datas.addProperty("affixation", money(freight[0]));
		datas.addProperty("freeAffixation", money(freight[1]));
		datas.add("popPictrues", pictures);
		datas.add("popPictruesUnion", unionPictures);
		datas.add("subOrderDetails", subOrders);
		datas.add("presentCards", server.giftCards.usable(userId));
		datas.addProperty("unionDiscountPrice", unionDiscount(rows));
		return ShopServer.ok("datas", datas);
	}

	private static void addSubOrder(JsonArray subOrders, String typeId, String typeName, JsonArray items) {
		if (items.size() > 0) {
			JsonObject sub = new JsonObject();
			sub.addProperty("productTypeId", typeId);
			sub.addProperty("productTypeName", typeName);
			sub.add("orderDetailMid", items);
			subOrders.add(sub);
		}
	}

	/** con/gcon: bean/ConfigInfo, delivery times and invoice contents. */
	private Object config(ShopServer.Call call) {
		JsonObject map = new JsonObject();
		map.add("sentTimeContent", ShopServer.tree(SEND_TIMES));
		map.add("invoiceContent", ShopServer.tree(INVOICE_CONTENTS));
		return ShopServer.ok("map", map);
	}

	/** o/gaffix: bean/PostData, shipping of the selected items to the user's default (chosen) address. */
	private Object shipping(ShopServer.Call call) {
		String userId = call.param("userId");
		double goods = server.carts.amount(server.carts.selected(userId, call.param("cProductIds")));
		double[] freight = freight(server.addresses.defaultOf(userId), goods);
		JsonObject map = new JsonObject();
		map.addProperty("affixation", freight[0]);
		map.addProperty("freeAffixation", freight[1]);
		return ShopServer.ok("map", map);
	}

	/**
	 * o/osc: creates the order (see Orders) from the selected items (productIds), the address
	 * (userAddressId), pay way (payTypeId "01" cash on delivery, "10" online), invoice, gift cards
	 * (presentCards "A;B") and delivery time (sendTime), takes the cards' balances and removes the
	 * items from the cart. bean/CommitOrderResult: map.normalPayOrderId, map.reOrderId.
	 */
	@SuppressWarnings("unchecked")
	private Object submit(ShopServer.Call call) {
		String userId = call.param("userId");
		Object checked = check(userId, call.param("productIds"), "05030006", "05030015");
		if (!(checked instanceof List)) {
			return checked;
		}
		List<JsonObject> rows = (List<JsonObject>) checked;
		JsonObject address = server.addresses.find(userId, call.param("userAddressId"));
		if (address == null) {
			return ShopServer.fail("05030001", "请填写收货地址");
		}
		String payWay = "01".equals(call.param("payTypeId")) ? "01" : "10";
		boolean hasUnion = false;
		JsonArray items = new JsonArray();
		for (JsonObject row : rows) {
			JsonObject p = product(row);
			hasUnion |= union(p);
			JsonObject item = new JsonObject();
			item.addProperty("productNo", p.get("productNo").getAsString());
			item.addProperty("quantity", row.get("quantity").getAsInt());
			item.addProperty("price", p.get("price").getAsDouble());
			items.add(item);
		}
		if ("01".equals(payWay) && hasUnion) {
			return ShopServer.fail("05030014", "联合采购订单不支持货到付款");
		}
		List<JsonObject> cards = new ArrayList<>();
		Set<String> cardNos = new LinkedHashSet<>(List.of(call.param("presentCards").split(";")));
		for (String cardNo : cardNos) {
			if (cardNo.trim().isEmpty()) {
				continue;
			}
			JsonObject card = server.giftCards.card(cardNo);
			if (card == null || !userId.equals(card.get("userId").getAsString()) || card.get("account").getAsDouble() <= 0) {
				return ShopServer.fail("05030016", "礼品卡不可用:" + cardNo);
			}
			cards.add(card);
		}
		double goods = round(server.carts.amount(rows));
		double[] freight = freight(address, goods);
		double shipping = freight[0] - freight[1];
		double discount = unionDiscount(rows);
		double due = round(goods + shipping - discount);
		double cardAmount = 0;
		JsonArray usedCards = new JsonArray();
		for (JsonObject card : cards) {
			double take = Math.min(card.get("account").getAsDouble(), round(due - cardAmount));
			if (take <= 0) {
				break;
			}
			card.addProperty("account", round(card.get("account").getAsDouble() - take));
			cardAmount = round(cardAmount + take);
			usedCards.add(card.get("cardNo").getAsString());
		}
		double amount = round(due - cardAmount);
		JsonObject order = new JsonObject();
		order.addProperty("userId", userId);
		order.addProperty("state", amount == 0 ? "DSHORDER" : "01".equals(payWay) ? "HDFKQRORDER" : "DSKORDER");
		order.addProperty("payWay", payWay);
		order.add("items", items);
		order.add("address", address.deepCopy());
		JsonElement invoice = call.json.get("invoice");
		order.add("invoice", invoice != null && invoice.isJsonObject() ? invoice : new JsonObject());
		order.addProperty("deliveryTime", call.param("sendTime"));
		order.add("cards", usedCards);
		order.addProperty("goodsAmount", goods);
		order.addProperty("freight", shipping);
		order.addProperty("discount", discount);
		order.addProperty("cardAmount", cardAmount);
		order.addProperty("amount", amount);
		order.addProperty("createTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		server.orders.create(order);
		server.carts.cart(userId).removeAll(rows);
		JsonObject map = new JsonObject();
		map.addProperty("normalPayOrderId", order.get("payOrderId").getAsString());
		map.addProperty("reOrderId", order.get("orderId").getAsString());
		return ShopServer.ok("map", map);
	}

	/** The user's order orderId (its payOrderId) if it waits for online payment, else the refusal. */
	private Object unpaid(ShopServer.Call call) {
		JsonObject order = server.orders.find(call.param("userId"), call.param("orderId"));
		if (order == null) {
			return ShopServer.fail("05040001", "订单不存在");
		}
		if (!"DSKORDER".equals(order.get("state").getAsString())) {
			return ShopServer.fail("05040002", "该订单无需在线支付");
		}
		return order;
	}

	/** pay/alip: bean/AliPayInfo, the AliPay data of the order. */
	private Object aliPay(ShopServer.Call call) {
		JsonObject order = (JsonObject) unpaid(call);
		if (order.has("flag")) {
			return order;
		}
		double amount = order.get("amount").getAsDouble();
		JsonObject answer = ShopServer.ok();
		answer.addProperty("orderid", order.get("payOrderId").getAsString());
		answer.addProperty("amountYuan", money(amount));
		answer.addProperty("amountFen", String.valueOf(Math.round(amount * 100)));
		answer.addProperty("productName", "订单" + order.get("payOrderId").getAsString());
		answer.addProperty("productDescription", order.get("items").getAsJsonArray().size() + "种商品");
		return answer;
	}

	/** pay/wxp: bean/WeChatPayInfo, the WeChat Pay data (prepay id) of the order. */
	private Object weChatPay(ShopServer.Call call) {
		JsonObject order = (JsonObject) unpaid(call);
		if (order.has("flag")) {
			return order;
		}
		JsonObject answer = ShopServer.ok();
		answer.addProperty("return_code", "SUCCESS");
		answer.addProperty("result_code", "SUCCESS");
		answer.addProperty("trade_type", "APP");
		// The prepay_id is built locally as "wx", then the payOrderId, then the amount in fen;
		// PO1001 at 12.50 gives "wxPO10011250". In WeChat Pay, the unified order API issues the
		// prepay_id from its own servers.
		answer.addProperty("prepay_id", "wx" + order.get("payOrderId").getAsString() + Math.round(order.get("amount").getAsDouble() * 100));
		// The nonce_str is an MD5 of the payOrderId and createTime, so it is the same on every
		// call for one order. In WeChat Pay, the nonce_str is a random string.
		answer.addProperty("nonce_str", Accounts.md5(order.get("payOrderId").getAsString() + order.get("createTime").getAsString()));
		return answer;
	}
}
