/* Part of the server replacement (see AppServer): the password change. */
package appserver;

import com.alibaba.fastjson.JSONObject;

class SettingApi {

	static void register() {
		AppServer.secured("/user/changeUserLoginPassword", SettingApi::changePassword);
	}

	/** The old password is checked again here; the new one is 6 to 18 characters, as the app asks. */
	static JSONObject changePassword(AppServer.Request request) {
		JSONObject user = request.user;
		if (!user.getString("password").equals(request.get("oldPassword"))) {
			return AppServer.fail("旧密码错误");
		}
		String newPassword = request.get("newPassword", "");
		if (newPassword.length() < 6 || newPassword.length() > 18) {
			return AppServer.fail("请设置6-18位的新密码");
		}
		user.put("password", newPassword);
		return AppServer.ok(null);
	}
}
