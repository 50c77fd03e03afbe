/* Part of the server replacement (see AppServer): the caller's own data, photos, head picture and voice. */
package appserver;

import android.icu.util.ChineseCalendar;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class MineApi {

	private static final int MAX_PHOTOS = 10;
	private static final String PHOTO_SEPARATOR = ",;,";
	private static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
	private static final String[] SIGNS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座" };
	/** The first day of the next star sign in each month. */
	private static final int[] SIGN_EDGES = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	/** The edit screen's fields that /user/editUserInfo takes as they come. */
	private static final String[] TEXT_FIELDS = { "introduce", "nickername", "xueli", "maritalstatus", "nation",
			"companytype", "vocation", "parenttongzhu", "live_province_name", "live_city_name", "live_county_name" };
	private static final String[] NUMBER_FIELDS = { "height", "minincome", "maxincome", "weight" };

	static void register() {
		AppServer.secured("/user/editUserInfo", MineApi::edit);
		AppServer.secured("/user/replaceUserHeadImage", MineApi::headImage);
		AppServer.secured("/user/addUserPhoto", MineApi::addPhoto);
		AppServer.secured("/user/deleteUserPhoto", MineApi::deletePhoto);
		AppServer.secured("/user/replaceUserVoiceFile", MineApi::voice);
	}

	/** /user/queryUserDetailForNearByOrEdit with type 2 (NearbyApi hands it on): the caller's profile. */
	static JSONObject ownProfile(AppServer.Request request) {
		JSONObject user = Store.shown(request.user);
		user.put("addressshow", address(user, ""));
		user.put("live_addressshow", address(user, "live_"));
		signs(user);
		return AppServer.ok(user);
	}

	/** yearofbirth (the lunar year's animal) and constellation (the star sign) from the birthday. */
	static void signs(JSONObject user) {
		if (user.getLongValue("birthday") != 0) {
			Date birthday = new Date(user.getLongValue("birthday"));
			user.put("yearofbirth", ANIMALS[(new ChineseCalendar(birthday).get(ChineseCalendar.YEAR) - 1) % 12]);
			Calendar c = Calendar.getInstance();
			c.setTime(birthday);
			int month = c.get(Calendar.MONTH);
			user.put("constellation", SIGNS[(c.get(Calendar.DAY_OF_MONTH) < SIGN_EDGES[month] ? month : month + 1) % 12]);
		}
	}

	/** The area names joined, as the area pickers show them. */
	private static String address(JSONObject user, String prefix) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { "province_name", "city_name", "county_name", "town_name" }) {
			String name = user.getString(prefix + part);
			if (name != null) {
				sb.append(name);
			}
		}
		return sb.toString();
	}

	static JSONObject edit(AppServer.Request request) throws ParseException {
		JSONObject user = request.user;
		if (request.get("live_county_name") != null
				&& !request.get("live_county_name").equals(user.getString("live_county_name"))) {
			// a new residence from the pickers comes without its town
			user.remove("live_town_name");
		}
		for (String field : TEXT_FIELDS) {
			if (request.get(field) != null) {
				user.put(field, request.get(field));
			}
		}
		for (String field : NUMBER_FIELDS) {
			if (request.get(field) != null) {
				user.put(field, request.getInt(field, 0));
			}
		}
		if (!request.get("birthdayTime", "").isEmpty()) {
			user.put("birthday", new SimpleDateFormat("yyyy-MM-dd").parse(request.get("birthdayTime")).getTime());
		}
		user.put("addressshow", address(user, ""));
		user.put("live_addressshow", address(user, "live_"));
		return AppServer.ok(null);
	}

	static JSONObject headImage(AppServer.Request request) {
		byte[] file = request.files.get("headimage");
		if (file == null) {
			return AppServer.fail("请选择头像");
		}
		String path = Store.keepFile("head", request.fileNames.get("headimage"), file);
		request.user.put("headimage", path);
		return AppServer.ok(path);
	}

	private static List<String> photos(JSONObject user) {
		String photos = user.getString("photos");
		return photos == null || photos.isEmpty() ? new ArrayList<String>()
				: new ArrayList<String>(Arrays.asList(photos.split(PHOTO_SEPARATOR)));
	}

	/** One photo more; the answer, failed or not, holds the whole list, which the screen shows. */
	static JSONObject addPhoto(AppServer.Request request) {
		List<String> photos = photos(request.user);
		byte[] file = request.files.get("addImage");
		JSONObject answer;
		if (file == null) {
			answer = AppServer.fail("请选择照片");
		} else if (photos.size() >= MAX_PHOTOS) {
			answer = AppServer.fail("最多只能上传" + MAX_PHOTOS + "张照片");
		} else {
			photos.add(Store.keepFile("photo", request.fileNames.get("addImage"), file));
			request.user.put("photos", String.join(PHOTO_SEPARATOR, photos));
			answer = AppServer.ok(null);
		}
		answer.put("data", String.join(PHOTO_SEPARATOR, photos));
		return answer;
	}

	static JSONObject deletePhoto(AppServer.Request request) {
		List<String> photos = photos(request.user);
		if (!photos.remove(request.get("path", ""))) {
			return AppServer.fail("照片不存在");
		}
		request.user.put("photos", String.join(PHOTO_SEPARATOR, photos));
		return AppServer.ok(String.join(PHOTO_SEPARATOR, photos));
	}

	static JSONObject voice(AppServer.Request request) {
		String voice = request.get("voice", "");
		if (voice.isEmpty()) {
			return AppServer.fail("请先录制乡音");
		}
		String path = Store.keepFile("voice", "voice.amr", Base64.getDecoder().decode(voice));
		request.user.put("voicefile", path);
		request.user.put("voicestring", request.get("voicestring", ""));
		return AppServer.ok(path);
	}
}
