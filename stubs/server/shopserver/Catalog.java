/* Part of the stand-in shop server (see ShopServer): products, categories, home page, search and details. */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Catalog {

	private final ShopServer server;
	/** Seeded products: productId, productNo, mainId, name, adword, categoryId, brandId, color, size,
	 *  price, basePrice, stock, sold, pic, isUnion, unionRate. */
	public final List<JsonObject> products = new ArrayList<>();

	Catalog(ShopServer server) {
		this.server = server;
		for (JsonElement p : server.seed.getAsJsonArray("products")) {
			products.add(p.getAsJsonObject());
		}
	}

	/** The product with this productNo, or null. */
	public JsonObject product(String productNo) {
		for (JsonObject p : products) {
			if (p.get("productNo").getAsString().equals(productNo)) {
				return p;
			}
		}
		return null;
	}

	/** The product with this productId, or null. */
	public JsonObject productById(String productId) {
		for (JsonObject p : products) {
			if (p.get("productId").getAsString().equals(productId)) {
				return p;
			}
		}
		return null;
	}
}
