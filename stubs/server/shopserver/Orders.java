/* Part of the stand-in shop server (see ShopServer): the users' orders. */
package shopserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Orders {

	private final ShopServer server;
	/** All orders (seed key "orders", then those that checkout creates). */
	public final List<JsonObject> orders = new ArrayList<>();

	Orders(ShopServer server) {
		this.server = server;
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
