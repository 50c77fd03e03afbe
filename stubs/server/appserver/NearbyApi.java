/* Part of the server replacement (see AppServer): the nearby lists, a person's page and collects. */
package appserver;

class NearbyApi {

	static void register() {
	}
}
