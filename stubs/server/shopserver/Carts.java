/* Part of the stand-in shop server (see ShopServer): the users' server carts. */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Carts {

	private final ShopServer server;
	/** Cart rows by userId: cartId, productNo, quantity. */
	public final Map<String, List<JsonObject>> carts = new HashMap<>();
	private int nextCartId = 1;

	Carts(ShopServer server) {
		this.server = server;
		server.route("ct/icts", this::add);
		server.route("ct/gcnp", this::count);
	}

	public List<JsonObject> cart(String userId) {
		return carts.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	/** Adds the products of "datas" ([{productId, customerId, quantity}]) to the user's cart. */
	private Object add(ShopServer.Call call) {
		JsonArray datas = call.json.has("datas") ? call.json.getAsJsonArray("datas") : new JsonArray();
		for (JsonElement e : datas) {
			JsonObject row = e.getAsJsonObject();
			JsonObject product = server.catalog.productById(row.get("productId").getAsString());
			if (product == null) {
				return ShopServer.fail("05020005", "商品不存在");
			}
			String userId = row.has("customerId") ? row.get("customerId").getAsString() : call.param("userId");
			add(userId, product.get("productNo").getAsString(), row.get("quantity").getAsInt());
		}
		return ShopServer.ok();
	}

	/** Adds quantity of a product to the user's cart, merging with a row of the same product. */
	public void add(String userId, String productNo, int quantity) {
		for (JsonObject row : cart(userId)) {
			if (row.get("productNo").getAsString().equals(productNo)) {
				row.addProperty("quantity", row.get("quantity").getAsInt() + quantity);
				return;
			}
		}
		JsonObject row = new JsonObject();
		row.addProperty("cartId", String.valueOf(nextCartId++));
		row.addProperty("productNo", productNo);
		row.addProperty("quantity", quantity);
		cart(userId).add(row);
	}

	/** map.totalNum: the number of items in the user's cart; map.totalPrice: their price. */
	private Object count(ShopServer.Call call) {
		int total = 0;
		double price = 0;
		for (JsonObject row : cart(call.param("userId"))) {
			int quantity = row.get("quantity").getAsInt();
			total += quantity;
			price += quantity * server.catalog.product(row.get("productNo").getAsString()).get("price").getAsDouble();
		}
		JsonObject answer = ShopServer.ok();
		JsonObject map = new JsonObject();
		map.addProperty("totalNum", String.valueOf(total));
		map.addProperty("totalPrice", String.format(java.util.Locale.ROOT, "%.2f", price));
		answer.add("map", map);
		return answer;
	}
}
