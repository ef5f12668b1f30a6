/* Part of the stand-in shop server (see ShopServer): the users' orders. */
package shopserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Orders {

	private final ShopServer server;
	/**
	 * All orders (seed key "orders", then those that checkout creates). An order: payOrderId, orderId,
	 * userId, state (DSKORDER unpaid, DSHORDER to receive, CGORDER finished, ... as the app's screens
	 * name them), payWay, items [{productNo, quantity, price}], address (as bean/Addresss has one),
	 * invoice, deliveryTime, cards [cardNo], goodsAmount, freight, cardAmount, amount, createTime.
	 */
	public final List<JsonObject> orders = new ArrayList<>();

	Orders(ShopServer server) {
		this.server = server;
	}

	/** Stores a new order, giving it the next payOrderId and orderId; returns it. */
	public JsonObject create(JsonObject order) {
		int number = orders.size() + 1001;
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
}
