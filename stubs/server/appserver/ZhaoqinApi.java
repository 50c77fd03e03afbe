/* Part of the server replacement (see AppServer): match offers (zhaoqin), their payment and their opening. */
package appserver;

class ZhaoqinApi {

	static void register() {
	}
}
