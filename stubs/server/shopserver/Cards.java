/* Part of the stand-in shop server (see ShopServer): message centre, benefit (union) cards and service cards. */
package shopserver;

public class Cards {

	private final ShopServer server;

	Cards(ShopServer server) {
		this.server = server;
	}
}
