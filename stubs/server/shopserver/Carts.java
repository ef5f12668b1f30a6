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
		server.route("ct/gcts", this::list);
		server.route("ct/ucNum", this::changeQuantity);
		server.route("ct/delp", this::delete);
		server.route("ct/cfai", this::freeShipping);
	}

	public List<JsonObject> cart(String userId) {
		return carts.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	/** Adds the products of "datas" ([{productId, customerId, quantity}]) to the cart of userId. */
	private Object add(ShopServer.Call call) {
		JsonArray datas = call.json.has("datas") ? call.json.getAsJsonArray("datas") : new JsonArray();
		for (JsonElement e : datas) {
			JsonObject row = e.getAsJsonObject();
			JsonObject product = server.catalog.productById(row.get("productId").getAsString());
			if (product == null) {
				return ShopServer.fail("05020005", "商品不存在");
			}
			// The cart's owner is the body's userId; at login a row's customerId may still be the
			// user stored before.
			String userId = call.param("userId").isEmpty() ? row.get("customerId").getAsString() : call.param("userId");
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
		map.addProperty("totalPrice", Checkout.money(price));
		answer.add("map", map);
		return answer;
	}

	/** The user's cart row of the product with this productId, or null. */
	JsonObject row(String userId, String productId) {
		JsonObject product = server.catalog.productById(productId);
		for (JsonObject row : cart(userId)) {
			if (product != null && row.get("productNo").getAsString().equals(product.get("productNo").getAsString())) {
				return row;
			}
		}
		return null;
	}

	/** The selected rows (cProductIds, comma-separated productIds) that are in the user's cart. */
	List<JsonObject> selected(String userId, String productIds) {
		List<JsonObject> rows = new ArrayList<>();
		for (String id : productIds.split(",")) {
			JsonObject row = row(userId, id.trim());
			if (row != null && !rows.contains(row)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The price of the rows: quantity times the product's price. */
	double amount(List<JsonObject> rows) {
		double amount = 0;
		for (JsonObject row : rows) {
			amount += row.get("quantity").getAsInt() * server.catalog.product(row.get("productNo").getAsString()).get("price").getAsDouble();
		}
		return amount;
	}

	/** The product's picture as the app appends it to its host: a path without the leading slash. */
	static String picture(JsonObject product) {
		return product.get("pic").getAsString().replaceAll("^/+", "");
	}

	/** ct/gcts: the user's cart as bean/Products reads it; bugFlag "1" buyable, "2" out of stock. */
	private Object list(ShopServer.Call call) {
		String userId = call.param("userId");
		JsonArray data = new JsonArray();
		for (JsonObject row : cart(userId)) {
			JsonObject product = server.catalog.product(row.get("productNo").getAsString());
			int stock = product.get("stock").getAsInt();
			JsonObject child = new JsonObject();
			child.addProperty("id", row.get("cartId").getAsString());
			child.addProperty("customerId", userId);
			child.addProperty("productId", product.get("productId").getAsString());
			child.addProperty("productNo", product.get("productNo").getAsString());
			child.addProperty("productname", product.get("name").getAsString());
			child.addProperty("picture", picture(product));
			child.addProperty("quantity", row.get("quantity").getAsInt());
			child.addProperty("canBuyQuantity", stock);
			child.addProperty("unitprice", Checkout.money(product.get("price").getAsDouble()));
			child.addProperty("finalPrice", Checkout.money(product.get("price").getAsDouble()));
			child.addProperty("basePrice", Checkout.money(product.get("basePrice").getAsDouble()));
			child.addProperty("specName1", "颜色");
			child.addProperty("specValue1", product.get("color").getAsString());
			child.addProperty("specName2", "尺码");
			child.addProperty("specValue2", product.get("size").getAsString());
			child.addProperty("isUnionProduct", product.get("isUnion").getAsInt());
			child.addProperty("bugFlag", stock > 0 ? "1" : "2");
			child.addProperty("isSelect", "right");
			data.add(child);
		}
		JsonObject datas = new JsonObject();
		datas.add("data", data);
		return ShopServer.ok("datas", datas);
	}

	/**
	 * ct/ucNum: one more ("inc") or one less ("reduce") of a product in the cart, never past the
	 * stock nor below 1. map.isUpdateCart "true"/"false", map.productStock the stock.
	 */
	private Object changeQuantity(ShopServer.Call call) {
		JsonObject row = row(call.param("userId"), call.param("productId"));
		if (row == null) {
			return ShopServer.fail("05020006", "购物车内商品已变更");
		}
		int stock = server.catalog.product(row.get("productNo").getAsString()).get("stock").getAsInt();
		int step = Math.max(1, call.intParam("quantity", 1));
		int quantity = row.get("quantity").getAsInt() + ("reduce".equals(call.param("opt")) ? -step : step);
		boolean update = quantity >= 1 && quantity <= stock;
		if (update) {
			row.addProperty("quantity", quantity);
		}
		JsonObject map = new JsonObject();
		map.addProperty("isUpdateCart", String.valueOf(update));
		map.addProperty("productStock", String.valueOf(stock));
		return ShopServer.ok("map", map);
	}

	/** ct/delp: removes the row with this cartId from the user's cart. */
	private Object delete(ShopServer.Call call) {
		boolean removed = cart(call.param("userId")).removeIf(row -> row.get("cartId").getAsString().equals(call.param("cartId")));
		return removed ? ShopServer.ok() : ShopServer.fail("05020006", "购物车内商品已变更");
	}

	/**
	 * ct/cfai: whether the selected items ship free (map.isfreeAffixation) and the amount from
	 * which they do (map.cartAmount), which the cart footer sets against their total.
	 */
	private Object freeShipping(ShopServer.Call call) {
		double amount = amount(selected(call.param("userId"), call.param("cProductIds")));
		JsonObject map = new JsonObject();
		map.addProperty("isfreeAffixation", amount >= Checkout.FREE_SHIPPING);
		map.addProperty("cartAmount", Checkout.money(Checkout.FREE_SHIPPING));
		return ShopServer.ok("map", map);
	}
}
