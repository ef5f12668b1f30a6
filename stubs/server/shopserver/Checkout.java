/* Part of the stand-in shop server (see ShopServer): stock check, order confirmation, shipping, submit and online pay data. */
package shopserver;

public class Checkout {

	private final ShopServer server;

	Checkout(ShopServer server) {
		this.server = server;
	}
}
