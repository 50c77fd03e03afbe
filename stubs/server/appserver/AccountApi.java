/* Part of the server replacement (see AppServer): footprints, withdrawals, bills and the sent and received lists. */
package appserver;

class AccountApi {

	static void register() {
	}
}
