/* Part of the server replacement (see AppServer): the password change. */
package appserver;

class SettingApi {

	static void register() {
	}
}
