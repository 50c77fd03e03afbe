/* Part of the server replacement (see AppServer): sign-up, the areas and the password reset. */
package appserver;

class RegisterApi {

	static void register() {
	}
}
