/* Part of the server replacement (see AppServer): the caller's own data, photos, head picture and voice. */
package appserver;

import com.alibaba.fastjson.JSONObject;

class MineApi {

	static void register() {
	}

	/** /user/queryUserDetailForNearByOrEdit with type 2 (NearbyApi hands it on): the caller's profile. */
	static JSONObject ownProfile(AppServer.Request request) {
		return AppServer.ok(Store.shown(request.user));
	}
}
