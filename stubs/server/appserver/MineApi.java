/* Part of the server replacement (see AppServer): the caller's own data, photos, head picture and voice. */
package appserver;

class MineApi {

	static void register() {
	}
}
