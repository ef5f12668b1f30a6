/* Part of the stand-in shop server (see ShopServer): customer service Q&A and appointments. */
package shopserver;

public class Service {

	private final ShopServer server;

	Service(ShopServer server) {
		this.server = server;
	}
}
