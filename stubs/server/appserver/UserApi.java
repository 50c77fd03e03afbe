/*
 * Part of the server replacement (see AppServer): login, the latest app, and the balance with
 * its totals.
 */
package appserver;

import com.alibaba.fastjson.JSONObject;

class UserApi {

	static void register() {
		AppServer.open("/user/login", UserApi::login);
		AppServer.open("/appinfo/getlatestapp", request -> AppServer.ok(Store.latestApp));
		AppServer.secured("/redPacket/queryUserBlance", UserApi::balance);
	}

	static JSONObject login(AppServer.Request request) {
		JSONObject user = Store.userByPhone(request.get("username", ""));
		if (user == null || !user.getString("password").equals(request.get("password"))) {
			return AppServer.fail("手机号或密码错误");
		}
		user.put("lastloginlon", request.getDouble("lastloginlon", 0));
		user.put("lastloginlat", request.getDouble("lastloginlat", 0));
		user.put("lastlogintime", System.currentTimeMillis());
		JSONObject answer = AppServer.ok(Store.shown(user));
		answer.put("sessionId", Store.newSession(user.getIntValue("id")));
		return answer;
	}

	static JSONObject balance(AppServer.Request request) {
		ZhaoqinApi.openDue();
		JSONObject user = request.user;
		JSONObject balance = new JSONObject();
		balance.put("userbalance", user.getDoubleValue("userbalance"));
		balance.put("send_message_money", Store.settings.getDoubleValue("send_message_money"));
		balance.put("system_money_scale", Store.settings.getDoubleValue("system_money_scale"));
		balance.put("sendRedPacketAllMoney", user.getDoubleValue("sendRedPacketAllMoney"));
		balance.put("receiveRedPacketAllMoney", user.getDoubleValue("receiveRedPacketAllMoney"));
		balance.put("sendZhaoQinAllMoney", user.getDoubleValue("sendZhaoQinAllMoney"));
		balance.put("receiveZhaoQinAllMoney", user.getDoubleValue("receiveZhaoQinAllMoney"));
		return AppServer.ok(balance);
	}
}
