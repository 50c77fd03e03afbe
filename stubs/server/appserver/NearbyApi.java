/* Part of the server replacement (see AppServer): the nearby lists, a person's page and collects. */
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

class NearbyApi {

	private static final String[] HOME = { "province_name", "city_name", "county_name", "town_name" };

	static void register() {
		AppServer.secured("/user/queryNearbyUser", NearbyApi::nearby);
		AppServer.secured("/user/queryUserDetailForNearByOrEdit", NearbyApi::detail);
		AppServer.secured("/userCollect/add", NearbyApi::addCollect);
		AppServer.secured("/userCollect/deleteUserSeeLog", NearbyApi::deleteCollect);
	}

	/**
	 * nearbytype 1: people of the caller's home town; 2: everyone else; nearest first. With nobody
	 * found at all the answer has no data.
	 */
	static JSONObject nearby(AppServer.Request request) {
		JSONObject me = request.user;
		boolean fromHome = request.getInt("nearbytype", 1) == 1;
		String sex = request.get("sex", "");
		String xueli = request.get("xueli", "");
		double[] from = origin(request);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject user : Store.users) {
			if (user == me || sameHome(me, user) != fromHome
					|| !sex.isEmpty() && !sex.equals(user.getString("sex"))
					|| !xueli.isEmpty() && !xueli.equals(user.getString("xueli"))
					|| !within(request, "minage", "maxage", age(user), age(user))
					|| !within(request, "minheight", "maxheight", user.getIntValue("height"),
							user.getIntValue("height"))
					|| !within(request, "minincome", "maxincome", user.getIntValue("minincome"),
							user.getIntValue("maxincome"))) {
				continue;
			}
			JSONObject row = shown(me, user);
			row.put("distance", distance(from, user));
			rows.add(row);
		}
		// people whose position is unknown (distance 0) come last
		rows.sort(Comparator.comparingDouble(row -> row.getDoubleValue("distance") > 0
				? row.getDoubleValue("distance") : Double.MAX_VALUE));
		return AppServer.ok(rows.isEmpty() ? null : new JSONArray(new ArrayList<Object>(
				AppServer.page(rows, request.getInt("pageSize", 10), request.getInt("currPage", 1)))));
	}

	/** type 1: that user as another sees them, the visit logged; type 2: the caller's own profile. */
	static JSONObject detail(AppServer.Request request) {
		if (request.getInt("type", 1) == 2) {
			return MineApi.ownProfile(request);
		}
		JSONObject me = request.user;
		JSONObject user = Store.user(request.getInt("id", 0));
		if (user == null) {
			return AppServer.fail("用户不存在");
		}
		JSONObject shown = shown(me, user);
		JSONObject collect = collect(me.getIntValue("id"), user.getIntValue("id"));
		shown.put("hascollect", collect == null ? 0 : 1);
		shown.put("collectid", collect == null ? 0 : collect.getIntValue("id"));
		double[] from = { me.getDoubleValue("lastloginlon"), me.getDoubleValue("lastloginlat") };
		shown.put("distance", distance(from, user));
		MineApi.signs(shown);
		if (user != me) {
			JSONObject visit = new JSONObject();
			visit.put("id", Store.nextId());
			visit.put("userid", me.getIntValue("id"));
			visit.put("targetid", user.getIntValue("id"));
			visit.put("createtime", System.currentTimeMillis());
			Store.visits.add(visit);
		}
		return AppServer.ok(shown);
	}

	static JSONObject addCollect(AppServer.Request request) {
		int me = request.user.getIntValue("id");
		JSONObject user = Store.user(request.getInt("id", 0));
		if (user == null || user.getIntValue("id") == me) {
			return AppServer.fail("不能收藏该用户");
		}
		JSONObject collect = collect(me, user.getIntValue("id"));
		if (collect == null) {
			collect = new JSONObject();
			collect.put("id", Store.nextId());
			collect.put("userid", me);
			collect.put("targetid", user.getIntValue("id"));
			collect.put("createtime", System.currentTimeMillis());
			Store.collects.add(collect);
		}
		JSONObject answer = AppServer.ok(String.valueOf(collect.getIntValue("id")));
		answer.put("message", "已加入心动");
		return answer;
	}

	/** ids (comma separated) of the caller's records; type 1 = collects. */
	static JSONObject deleteCollect(AppServer.Request request) {
		if (request.getInt("type", 0) != 1) {
			return AppServer.fail("类型错误");
		}
		int me = request.user.getIntValue("id");
		List<String> ids = Arrays.asList(request.get("ids", "").split(","));
		Store.collects.removeIf(collect -> collect.getIntValue("userid") == me
				&& ids.contains(collect.getString("id")));
		return AppServer.ok(null);
	}

	/** The user as the caller may see them: the contact fields only once a packet was accepted. */
	private static JSONObject shown(JSONObject me, JSONObject user) {
		JSONObject shown = Store.shown(user);
		int sent = 0;
		int accepted = user == me ? 1 : 0;
		for (JSONObject packet : Store.redPackets) {
			if (packet.getIntValue("senderid") == me.getIntValue("id")
					&& packet.getIntValue("receiverid") == user.getIntValue("id")) {
				sent |= packet.getIntValue("status") != 2 ? 1 : 0;
				accepted |= packet.getIntValue("status") == 1 ? 1 : 0;
			}
		}
		shown.put("hassendredpacket", sent | accepted);
		shown.put("can_see_contact", accepted);
		if (accepted == 0) {
			shown.remove("username");
			shown.remove("qq");
			shown.remove("weixin");
		}
		return shown;
	}

	private static JSONObject collect(int userId, int targetId) {
		for (JSONObject collect : Store.collects) {
			if (collect.getIntValue("userid") == userId && collect.getIntValue("targetid") == targetId) {
				return collect;
			}
		}
		return null;
	}

	private static boolean sameHome(JSONObject me, JSONObject user) {
		for (String field : HOME) {
			if (!Objects.equals(me.getString(field), user.getString(field))) {
				return false;
			}
		}
		return true;
	}

	/** Whether low..high lies within the request's bounds; an empty bound is open. */
	private static boolean within(AppServer.Request request, String min, String max, int low, int high) {
		return low >= request.getInt(min, Integer.MIN_VALUE) && high <= request.getInt(max, Integer.MAX_VALUE);
	}

	private static int age(JSONObject user) {
		if (user.getLongValue("birthday") == 0) {
			return -1;
		}
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(user.getLongValue("birthday"));
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		return now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
	}

	/** lon/lat as sent (the home search sends lastloginlon/lastloginlat), else the login position. */
	private static double[] origin(AppServer.Request request) {
		for (String[] keys : new String[][] { { "lon", "lat" }, { "lastloginlon", "lastloginlat" } }) {
			double lon = request.getDouble(keys[0], 0);
			double lat = request.getDouble(keys[1], 0);
			if (lon != 0 || lat != 0) {
				return new double[] { lon, lat };
			}
		}
		return new double[] { request.user.getDoubleValue("lastloginlon"),
				request.user.getDoubleValue("lastloginlat") };
	}

	/** Metres between the position and the user's login position (haversine); 0 when either is unknown. */
	private static double distance(double[] from, JSONObject user) {
		double lon = user.getDoubleValue("lastloginlon");
		double lat = user.getDoubleValue("lastloginlat");
		if (from[0] == 0 && from[1] == 0 || lon == 0 && lat == 0) {
			return 0;
		}
		double dLat = Math.toRadians(lat - from[1]);
		double dLon = Math.toRadians(lon - from[0]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[1]))
				* Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
