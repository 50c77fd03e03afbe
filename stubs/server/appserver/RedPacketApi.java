/* Part of the server replacement (see AppServer): red packets and their payment. */
package appserver;

class RedPacketApi {

	static void register() {
	}
}
