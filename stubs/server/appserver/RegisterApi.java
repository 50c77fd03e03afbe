/*
 * Part of the server replacement (see AppServer): sign-up, the areas and the password reset.
 * Codes go to the SMS outbox; the areas come from areas.json, a tree of {id, name, children}.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

class RegisterApi {

	private static final String[] AREA_FIELDS = { "province", "city", "county", "town" };
	private static final String[] PROFILE_FIELDS = { "nickername", "sex", "voicestring", "xueli",
			"maritalstatus" };
	private static final String[] NUMBER_FIELDS = { "height", "minincome", "maxincome" };
	private static final Random random = new Random();

	static void register() {
		AppServer.open("/user/registerSendMsg", request -> sendCode(request, "register"));
		AppServer.open("/user/register", request -> sameSession(request, signUp(request)));
		AppServer.open("/user/queryAreaByTypeAndParentId", RegisterApi::areas);
		AppServer.secured("/user/registerAddInfo", RegisterApi::addInfo);
		AppServer.open("/user/forgetPasswordSendMsg", request -> sendCode(request, "forget"));
		AppServer.open("/user/forgetPasswordSetPassword",
				request -> sameSession(request, setPassword(request)));
	}

	/** Starts a session that holds the phone and a new code, and texts the code. */
	static JSONObject sendCode(AppServer.Request request, String purpose) {
		String mobile = request.get("mobile", "");
		boolean known = Store.userByPhone(mobile) != null;
		if (purpose.equals("register") && known) {
			return AppServer.fail("该手机号已注册");
		}
		if (purpose.equals("forget") && !known) {
			return AppServer.fail("该手机号未注册");
		}
		String code = String.valueOf(1000 + random.nextInt(9000));
		String session = Store.newSession(0);
		JSONObject asked = new JSONObject();
		asked.put("mobile", mobile);
		asked.put("code", code);
		asked.put("purpose", purpose);
		Store.sessionData.put(session, asked);
		JSONObject sms = new JSONObject();
		sms.put("mobile", mobile);
		sms.put("code", code);
		Store.smsOutbox.add(sms);
		System.out.println("[sms] " + mobile + ": " + code);
		JSONObject answer = AppServer.ok(null);
		answer.put("sessionId", session);
		return answer;
	}

	/** The screens store the sessionId of every answer, so a refused code must not lose the session. */
	private static JSONObject sameSession(AppServer.Request request, JSONObject answer) {
		answer.put("sessionId", request.sessionId);
		return answer;
	}

	/** What this session was sent for this purpose, when the code matches; else null. */
	private static JSONObject asked(AppServer.Request request, String purpose) {
		JSONObject asked = request.sessionId == null ? null : Store.sessionData.get(request.sessionId);
		if (asked == null || !asked.getString("purpose").equals(purpose)
				|| !asked.getString("code").equals(request.get("code"))) {
			return null;
		}
		return asked;
	}

	private static boolean badPassword(String password) {
		return password == null || password.length() < 6 || password.length() > 18;
	}

	static JSONObject signUp(AppServer.Request request) {
		JSONObject asked = asked(request, "register");
		if (asked == null) {
			return AppServer.fail("验证码错误");
		}
		if (badPassword(request.get("password"))) {
			return AppServer.fail("请设置6-18位的密码");
		}
		if (Store.userByPhone(asked.getString("mobile")) != null) {
			return AppServer.fail("该手机号已注册");
		}
		JSONObject user = Store.addUser(asked.getString("mobile"), request.get("password"));
		user.put("lastloginlon", request.getDouble("lastloginlon", 0));
		user.put("lastloginlat", request.getDouble("lastloginlat", 0));
		user.put("lastloginaddress", request.get("lastloginaddress", ""));
		user.put("needRegisterInfo", false);
		Store.sessionData.remove(request.sessionId);
		Store.sessions.put(request.sessionId, user.getIntValue("id"));
		return AppServer.ok(Store.shown(user));
	}

	static JSONObject setPassword(AppServer.Request request) {
		JSONObject asked = asked(request, "forget");
		if (asked == null) {
			return AppServer.fail("验证码错误");
		}
		if (badPassword(request.get("password"))) {
			return AppServer.fail("请设置6-18位的密码");
		}
		Store.userByPhone(asked.getString("mobile")).put("password", request.get("password"));
		Store.sessionData.remove(request.sessionId);
		return AppServer.ok(null);
	}

	/** type 1 to 4: the provinces, or the cities, counties or towns under parentId. */
	static JSONObject areas(AppServer.Request request) {
		int type = request.getInt("type", 1);
		JSONArray level = JSON.parseArray(Store.read("areas.json"));
		for (int depth = 1; depth < type; depth++) {
			// every area of the next level down, but at the last step only parentId's
			JSONArray below = new JSONArray();
			for (int i = 0; i < level.size(); i++) {
				JSONObject area = level.getJSONObject(i);
				if (area.containsKey("children")
						&& (depth < type - 1 || area.getString("id").equals(request.get("parentId")))) {
					below.addAll(area.getJSONArray("children"));
				}
			}
			level = below;
		}
		JSONArray list = new JSONArray();
		for (int i = 0; type >= 1 && type <= 4 && i < level.size(); i++) {
			JSONObject area = level.getJSONObject(i);
			JSONObject item = new JSONObject();
			item.put("id", area.getIntValue("id"));
			item.put(AREA_FIELDS[type - 1] + "_id", area.getString("id"));
			item.put(AREA_FIELDS[type - 1] + "_name", area.getString("name"));
			if (type == 4) {
				item.put("county_id", request.get("parentId"));
			}
			list.add(item);
		}
		JSONObject data = new JSONObject();
		data.put("list", list);
		return AppServer.ok(data);
	}

	/** The head picture alone, or the profile with the voice; complete once all step two asks is in. */
	static JSONObject addInfo(AppServer.Request request) throws ParseException {
		JSONObject user = request.user;
		if (request.files.containsKey("headimage")) {
			user.put("headimage", Store.keepFile("headimage", request.fileNames.get("headimage"),
					request.files.get("headimage")));
		}
		if (request.files.containsKey("voicefile")) {
			user.put("voicefile", Store.keepFile("voice", request.fileNames.get("voicefile"),
					request.files.get("voicefile")));
		}
		for (String field : PROFILE_FIELDS) {
			if (request.get(field) != null) {
				user.put(field, request.get(field));
			}
		}
		for (String field : NUMBER_FIELDS) {
			if (request.get(field) != null) {
				user.put(field, request.getInt(field, 0));
			}
		}
		if (request.get("birthdayTime") != null) {
			user.put("birthday", new SimpleDateFormat("yyyy-MM-dd").parse(request.get("birthdayTime")).getTime());
		}
		for (String prefix : new String[] { "", "live_" }) {
			if (request.get(prefix + "province_name") != null) {
				// a pick that stopped early leaves the lower levels empty
				StringBuilder shown = new StringBuilder();
				for (String level : AREA_FIELDS) {
					String name = request.get(prefix + level + "_name");
					user.put(prefix + level + "_name", name);
					shown.append(name == null ? "" : name);
				}
				user.put(prefix + "addressshow", shown.toString());
			}
		}
		boolean complete = true;
		for (String field : new String[] { "headimage", "voicefile", "nickername", "sex", "birthday",
				"province_name", "live_province_name" }) {
			complete &= user.get(field) != null;
		}
		user.put("needRegisterInfo", complete);
		return AppServer.ok(Store.shown(user));
	}
}
