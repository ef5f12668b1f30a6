/* Part of the stand-in shop server (see ShopServer): the users' address books. */
package shopserver;

public class Addresses {

	private final ShopServer server;

	Addresses(ShopServer server) {
		this.server = server;
	}
}
