/* Part of the stand-in shop server (see ShopServer): gift cards (my/index, my/bcard). */
package shopserver;

public class GiftCards {

	private final ShopServer server;

	GiftCards(ShopServer server) {
		this.server = server;
	}

	/** The number of gift cards bound to the user. */
	public int count(String userId) {
		return 0;
	}
}
