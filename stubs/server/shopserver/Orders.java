/* Part of the stand-in shop server (see ShopServer): the users' orders, their list, details, cancel and delete. */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Orders {

	/** The states each tab of MyOrdersActivity lists (dataType ""), as the app's labels group them. */
	private static final Map<String, List<String>> TABS = Map.of(
			"DSKORDER", List.of("DSKORDER", "HDFKDQRORDER"),
			"DSHORDER", List.of("DSHORDER", "HDFKQRORDER", "HDFKDSHORDER"),
			"CGORDER", List.of("CGORDER"));
	/** Unpaid states, which o/celo may cancel (to QXORDER). */
	private static final List<String> CANCELLABLE = List.of("DSKORDER", "HDFKDQRORDER");
	/** Finished, failed, cancelled and expired states, which o/delo may delete. */
	private static final List<String> DELETABLE = List.of("CGORDER", "SBORDER", "QXORDER", "ZDSXORDER");

	private final ShopServer server;
	/**
	 * All orders (seed key "orders", then those that checkout creates). An order: payOrderId, orderId,
	 * userId, state (DSKORDER unpaid, DSHORDER to receive, CGORDER finished, SBORDER failed, QXORDER
	 * cancelled, ... as the app's screens name them), payWay ("10" online, "01" cash on delivery),
	 * items [{productNo, quantity, price}], address (as bean/Addresss has one), invoice (as the app
	 * sends it: flag, type, headerType, headerContent, content), deliveryTime, cards [cardNo],
	 * goodsAmount, freight, discount (union prices), cardAmount, amount, createTime. Missing amounts count
	 * from the items.
	 */
	public final List<JsonObject> orders = new ArrayList<>();
	private int next = 1001;

	Orders(ShopServer server) {
		this.server = server;
		for (JsonElement order : server.seed.getAsJsonArray("orders")) {
			create(order.getAsJsonObject().deepCopy());
		}
		server.route("o/gos", this::list);
		server.route("o/god", this::detail);
		server.route("o/celo", this::cancel);
		server.route("o/delo", this::delete);
	}

	/** Stores a new order, giving it the next payOrderId and orderId; returns it. */
	public JsonObject create(JsonObject order) {
		int number = next++;
		order.addProperty("payOrderId", "PO" + number);
		order.addProperty("orderId", "O" + number);
		orders.add(order);
		return order;
	}

	/** The user's order with this payOrderId or orderId, or null. */
	public JsonObject find(String userId, String id) {
		for (JsonObject order : orders) {
			if (order.get("userId").getAsString().equals(userId)
					&& (order.get("payOrderId").getAsString().equals(id) || order.get("orderId").getAsString().equals(id))) {
				return order;
			}
		}
		return null;
	}

	/** The number of the user's orders. */
	public int count(String userId) {
		int count = 0;
		for (JsonObject order : orders) {
			if (order.get("userId").getAsString().equals(userId)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * o/gos?userId=&dataType=&start=&limit=: the user's orders of that tab, newest first, from start;
	 * a page past the end has no datas (the list then shows that there are no more).
	 */
	private Object list(ShopServer.Call call) {
		List<String> states = TABS.get(call.param("dataType"));
		List<JsonObject> mine = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JsonObject order = orders.get(i);
			if (order.get("userId").getAsString().equals(call.param("userId"))
					&& (states == null || states.contains(state(order)))) {
				mine.add(order);
			}
		}
		int start = Math.max(0, call.intParam("start", 0));
		int end = Math.min(mine.size(), start + Math.max(0, call.intParam("limit", 10)));
		if (start >= end) {
			return ShopServer.fail("I0002", "没有数据");
		}
		JsonArray datas = new JsonArray();
		for (JsonObject order : mine.subList(start, end)) {
			JsonObject row = new JsonObject();
			row.addProperty("dataType", state(order));
			row.addProperty("productType", "10");
			row.addProperty("payOrderId", order.get("payOrderId").getAsString());
			row.addProperty("gathering", Checkout.money(amount(order, "amount")));
			row.addProperty("totalPrice", amount(order, "goodsAmount"));
			row.addProperty("totalAffixation", amount(order, "freight"));
			JsonArray subOrders = new JsonArray();
			subOrders.add(subOrder(order));
			row.add("subOrderDetails", subOrders);
			datas.add(row);
		}
		return ShopServer.ok("datas", datas);
	}

	/** o/god?userId=&orderId=: bean/OrderDetail of the (sub-)order. */
	private Object detail(ShopServer.Call call) {
		JsonObject order = find(call.param("userId"), call.param("orderId"));
		if (order == null) {
			return ShopServer.fail("I0002", "订单不存在");
		}
		JsonObject d = new JsonObject();
		d.addProperty("orderId", order.get("orderId").getAsString());
		d.addProperty("dataType", state(order));
		d.addProperty("status", state(order));
		d.addProperty("type", orderType(order));
		d.addProperty("customerId", order.get("userId").getAsString());
		d.add("address", order.has("address") ? order.get("address").deepCopy() : new JsonObject());
		String payWay = text(order, "payWay", "10");
		d.addProperty("payType", payWay);
		d.addProperty("payTypeName", "01".equals(payWay) ? "货到付款" : "在线支付");
		d.addProperty("sendTime", text(order, "deliveryTime", ""));
		JsonObject invoice = order.has("invoice") ? order.getAsJsonObject("invoice").deepCopy() : new JsonObject();
		if (!invoice.has("flag")) {
			invoice.addProperty("flag", false);
		}
		d.add("invoiceObj", invoice);
		d.addProperty("productCost", amount(order, "goodsAmount"));
		d.addProperty("affixation", amount(order, "freight"));
		d.addProperty("freeAffixation", 0);
		d.addProperty("doublePresentCartAmount", amount(order, "cardAmount"));
		d.addProperty("unionDiscountPrice", amount(order, "discount"));
		d.addProperty("gathering", amount(order, "amount"));
		d.addProperty("paid", 0);
		d.addProperty("orderdate", text(order, "createTime", ""));
		JsonArray subOrders = new JsonArray();
		subOrders.add(subOrder(order));
		d.add("subOrderDetails", subOrders);
		return ShopServer.ok("datas", d);
	}

	/** o/celo?userId=&payOrderId=: cancels an unpaid order. */
	private Object cancel(ShopServer.Call call) {
		JsonObject order = find(call.param("userId"), call.param("payOrderId"));
		if (order == null) {
			return ShopServer.fail("I0002", "订单不存在");
		}
		if ("QXORDER".equals(state(order))) {
			return ShopServer.fail("05010013", "订单已取消");
		}
		if (!CANCELLABLE.contains(state(order))) {
			return ShopServer.fail("05010012", "订单已支付或已发货，不可取消");
		}
		order.addProperty("state", "QXORDER");
		return ShopServer.ok();
	}

	/** o/delo?userId=&payOrderId=: deletes a finished, failed, cancelled or expired order. */
	private Object delete(ShopServer.Call call) {
		JsonObject order = find(call.param("userId"), call.param("payOrderId"));
		if (order == null) {
			return ShopServer.fail("I0002", "订单不存在");
		}
		if (!DELETABLE.contains(state(order))) {
			return ShopServer.fail("05010011", "订单未完成，不可删除");
		}
		orders.remove(order);
		return ShopServer.ok();
	}

	/** The order as its one sub-order: orderType, orderId and its products (orderDetailMid). */
	private JsonObject subOrder(JsonObject order) {
		JsonObject sub = new JsonObject();
		sub.addProperty("orderType", orderType(order));
		sub.addProperty("orderId", order.get("orderId").getAsString());
		JsonArray products = new JsonArray();
		JsonArray items = order.getAsJsonArray("items");
		for (int i = 0; i < items.size(); i++) {
			JsonObject item = items.get(i).getAsJsonObject();
			JsonObject product = server.catalog.product(item.get("productNo").getAsString());
			int quantity = item.get("quantity").getAsInt();
			double price = item.has("price") ? item.get("price").getAsDouble() : product.get("price").getAsDouble();
			JsonObject p = new JsonObject();
			p.addProperty("orderDetailNo", order.get("orderId").getAsString() + "-" + (i + 1));
			p.addProperty("productId", product.get("productId").getAsString());
			p.addProperty("productNo", product.get("productNo").getAsString());
			p.addProperty("productname", product.get("name").getAsString());
			p.addProperty("picture", text(product, "pic", ""));
			p.addProperty("pop3Picture", text(product, "pic", ""));
			p.addProperty("specName1", "颜色");
			p.addProperty("specValue1", text(product, "color", ""));
			p.addProperty("specName2", "尺码");
			p.addProperty("specValue2", text(product, "size", ""));
			p.addProperty("quantity", quantity);
			p.addProperty("finalPrice", price);
			p.addProperty("listPrice", product.has("basePrice") ? product.get("basePrice").getAsDouble() : price);
			p.addProperty("totalPrice", Checkout.money(price * quantity));
			p.addProperty("createTime", text(order, "createTime", ""));
			products.add(p);
		}
		sub.add("orderDetailMid", products);
		return sub;
	}

	/** "30" (a union order) when union prices took something off, else "10". */
	private String orderType(JsonObject order) {
		return amount(order, "discount") > 0 ? "30" : "10";
	}

	private static String state(JsonObject order) {
		return order.get("state").getAsString();
	}

	/**
	 * An amount of the order; when it is missing, goodsAmount counts from the items, freight,
	 * discount and cardAmount are 0 and amount is goodsAmount + freight - discount - cardAmount.
	 */
	private double amount(JsonObject order, String key) {
		if (order.has(key) && !order.get(key).isJsonNull()) {
			return order.get(key).getAsDouble();
		}
		switch (key) {
		case "goodsAmount":
			double sum = 0;
			for (JsonElement e : order.getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject();
				double price = item.has("price") ? item.get("price").getAsDouble()
						: server.catalog.product(item.get("productNo").getAsString()).get("price").getAsDouble();
				sum += price * item.get("quantity").getAsInt();
			}
			return sum;
		case "amount":
			return amount(order, "goodsAmount") + amount(order, "freight") - amount(order, "discount") - amount(order, "cardAmount");
		default:
			return 0;
		}
	}

	private static String text(JsonObject o, String key, String orElse) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : orElse;
	}
}
