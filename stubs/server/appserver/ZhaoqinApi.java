/* Part of the server replacement (see AppServer): match offers (zhaoqin), their payment and their opening. */
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ZhaoqinApi {

	static void register() {
		AppServer.secured("/zhaoQin/sendZhaoQin", ZhaoqinApi::send);
		AppServer.secured("/zhaoQin/queryPayZhaoQinResult", ZhaoqinApi::payResult);
		AppServer.secured("/zhaoQin/queryUserZhaoQin", ZhaoqinApi::list);
		AppServer.secured("/zhaoQin/yuYueZhaoQin", ZhaoqinApi::yuyue);
		AppServer.secured("/zhaoQin/queryZhaoQinResult", ZhaoqinApi::result);
	}

	/**
	 * Publishes an offer paid from the balance; when the balance is short, answers 2 with an
	 * order for the rest, which queryPayZhaoQinResult completes once it is paid.
	 */
	static JSONObject send(AppServer.Request request) {
		JSONObject params = new JSONObject();
		params.putAll(request.params);
		String refused = check(params);
		if (refused != null) {
			return AppServer.fail(refused);
		}
		JSONObject user = request.user;
		double money = RedPacketApi.round(request.getDouble("money", 0));
		double shortfall = RedPacketApi.round(money - user.getDoubleValue("userbalance"));
		if (shortfall <= 0) {
			publish(user, params);
			return AppServer.ok(null);
		}
		return AppServer.order(request, "zhaoqin", shortfall, params, "余额不足，请支付差额");
	}

	/** A paid order adds what was paid to the balance and publishes its offer from it, once. */
	static JSONObject payResult(AppServer.Request request) {
		for (JSONObject order : Store.orders) {
			if (order.getString("orderNo").equals(request.get("order_no"))
					&& "zhaoqin".equals(order.getString("kind"))
					&& order.getIntValue("userid") == request.user.getIntValue("id")) {
				if (!order.getBooleanValue("paid")) {
					return AppServer.fail("订单未支付");
				}
				if (!order.getBooleanValue("done")) {
					JSONObject user = request.user;
					RedPacketApi.add(user, "userbalance", order.getDoubleValue("amount"));
					order.put("done", true);
					JSONObject params = order.getJSONObject("params");
					if (user.getDoubleValue("userbalance") < RedPacketApi.round(params.getDoubleValue("money"))) {
						return AppServer.fail("余额不足，支付金额已存入余额");
					}
					publish(user, params);
				}
				return AppServer.ok(null);
			}
		}
		return AppServer.fail("订单不存在");
	}

	/** What is wrong with an offer's parameters, or null. */
	private static String check(JSONObject params) {
		int peoplenum = params.getIntValue("peoplenum");
		long opentime = opentime(params.getString("opentimeString"));
		double money = params.getDoubleValue("money");
		if (peoplenum < 1 || opentime <= System.currentTimeMillis()) {
			return "招亲人数或放榜时间有误";
		}
		if (money < leastMoney(opentime, peoplenum)) {
			return "招亲金额必须大于等于" + leastMoney(opentime, peoplenum) + "元";
		}
		return null;
	}

	/** As the publishing screen works it out: 50 a day until the opening's day, 10 a person, whichever is more. */
	static double leastMoney(long opentime, int peoplenum) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		try {
			long from = day.parse(day.format(System.currentTimeMillis())).getTime();
			long to = day.parse(day.format(opentime)).getTime();
			return Math.max(50 * Math.round((to - from) / 86400000d), 10 * peoplenum);
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	private static long opentime(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private static void publish(JSONObject user, JSONObject params) {
		double money = RedPacketApi.round(params.getDoubleValue("money"));
		RedPacketApi.add(user, "userbalance", -money);
		RedPacketApi.add(user, "sendZhaoQinAllMoney", money);
		JSONObject zhaoqin = new JSONObject();
		zhaoqin.put("id", Store.nextId());
		zhaoqin.put("userid", user.getIntValue("id"));
		zhaoqin.put("zhaoqinduixiang", params.getIntValue("zhaoqinduixiang"));
		zhaoqin.put("peoplenum", params.getIntValue("peoplenum"));
		zhaoqin.put("opentime", opentime(params.getString("opentimeString")));
		zhaoqin.put("money", money);
		zhaoqin.put("zhaoqinmessage", params.getString("zhaoqinmessage"));
		zhaoqin.put("createtime", System.currentTimeMillis());
		zhaoqin.put("opened", false);
		Store.zhaoqins.add(zhaoqin);
	}

	/** Offers not yet open for whom the caller asks, newest first, paged; with none at all, no data. */
	static JSONObject list(AppServer.Request request) {
		openDue();
		List<JSONObject> open = new ArrayList<JSONObject>();
		for (JSONObject zhaoqin : Store.zhaoqins) {
			if (!zhaoqin.getBooleanValue("opened")
					&& zhaoqin.getIntValue("zhaoqinduixiang") == request.getInt("zhaoqinduixiang", 1)) {
				open.add(0, zhaoqin);
			}
		}
		JSONArray rows = new JSONArray();
		for (JSONObject zhaoqin : AppServer.page(open, request.getInt("pageSize", 10), request.getInt("currPage", 1))) {
			JSONObject row = Store.listed(Store.user(zhaoqin.getIntValue("userid")));
			row.put("zhaoqinid", zhaoqin.getIntValue("id"));
			row.put("money", zhaoqin.getDoubleValue("money"));
			row.put("peoplenum", zhaoqin.getIntValue("peoplenum"));
			row.put("opentime", zhaoqin.getLongValue("opentime"));
			row.put("zhaoqinmessage", zhaoqin.getString("zhaoqinmessage"));
			row.put("createtime", zhaoqin.getLongValue("createtime"));
			row.put("status", 1);
			List<JSONObject> yuyues = yuyues(zhaoqin.getIntValue("id"));
			row.put("yuyuenum", yuyues.size());
			row.put("hasyuyue", 0);
			for (JSONObject yuyue : yuyues) {
				if (yuyue.getIntValue("userid") == request.user.getIntValue("id")) {
					row.put("hasyuyue", 1);
				}
			}
			rows.add(row);
		}
		return AppServer.ok(open.isEmpty() ? null : rows);
	}

	/** Signs the caller up to an offer: once, not to one's own, not once it has opened. */
	static JSONObject yuyue(AppServer.Request request) {
		openDue();
		JSONObject zhaoqin = zhaoqin(request.getInt("zhaoqinid", 0));
		int userid = request.user.getIntValue("id");
		if (zhaoqin == null) {
			return AppServer.fail("招亲不存在");
		}
		if (zhaoqin.getIntValue("userid") == userid) {
			return AppServer.fail("不能预约自己发布的招亲");
		}
		if (zhaoqin.getBooleanValue("opened")) {
			return AppServer.fail("招亲已放榜");
		}
		for (JSONObject yuyue : yuyues(zhaoqin.getIntValue("id"))) {
			if (yuyue.getIntValue("userid") == userid) {
				return AppServer.fail("您已预约过该招亲");
			}
		}
		JSONObject yuyue = new JSONObject();
		yuyue.put("id", Store.nextId());
		yuyue.put("zhaoqinid", zhaoqin.getIntValue("id"));
		yuyue.put("userid", userid);
		yuyue.put("createtime", System.currentTimeMillis());
		yuyue.put("usergetmoney", 0.0);
		yuyue.put("yuyuestatus", 0);
		Store.yuyues.add(yuyue);
		return AppServer.ok(null);
	}

	/** The people signed up to an offer, those who got the most first, paged when asked; none: no data. */
	static JSONObject result(AppServer.Request request) {
		openDue();
		List<JSONObject> yuyues = yuyues(request.getInt("zhaoqinid", 0));
		yuyues.sort(Comparator.comparingDouble(yuyue -> -yuyue.getDoubleValue("usergetmoney")));
		JSONArray rows = new JSONArray();
		for (JSONObject yuyue : AppServer.page(yuyues, request.getInt("pageSize", Integer.MAX_VALUE),
				request.getInt("currPage", 1))) {
			JSONObject row = Store.listed(Store.user(yuyue.getIntValue("userid")));
			row.put("yuyueuserid", yuyue.getIntValue("userid"));
			row.put("zhaoqinid", yuyue.getIntValue("zhaoqinid"));
			row.put("usergetmoney", yuyue.getDoubleValue("usergetmoney"));
			row.put("allmoney", yuyue.getDoubleValue("usergetmoney"));
			row.put("yuyuestatus", yuyue.getIntValue("yuyuestatus"));
			row.put("createtime", yuyue.getLongValue("createtime"));
			rows.add(row);
		}
		return AppServer.ok(rows.isEmpty() ? null : rows);
	}

	/**
	 * Opens every offer whose time has passed, once: the first peoplenum people signed up share
	 * its money less the system's share (system_money_scale) equally, credited to their balances
	 * (yuyuestatus 1; those past the number get 2). With nobody signed up, the money goes back to
	 * the publisher's balance.
	 */
	static void openDue() {
		for (JSONObject zhaoqin : Store.zhaoqins) {
			if (zhaoqin.getBooleanValue("opened") || zhaoqin.getLongValue("opentime") > System.currentTimeMillis()) {
				continue;
			}
			zhaoqin.put("opened", true);
			double money = zhaoqin.getDoubleValue("money");
			List<JSONObject> yuyues = yuyues(zhaoqin.getIntValue("id"));
			if (yuyues.isEmpty()) {
				JSONObject publisher = Store.user(zhaoqin.getIntValue("userid"));
				RedPacketApi.add(publisher, "userbalance", money);
				RedPacketApi.add(publisher, "sendZhaoQinAllMoney", -money);
				continue;
			}
			int winners = Math.min(yuyues.size(), zhaoqin.getIntValue("peoplenum"));
			double scale = Store.settings.getDoubleValue("system_money_scale");
			double share = Math.floor(money * (1 - scale) / winners * 100) / 100;
			for (int i = 0; i < yuyues.size(); i++) {
				JSONObject yuyue = yuyues.get(i);
				if (i >= winners) {
					yuyue.put("yuyuestatus", 2);
					continue;
				}
				yuyue.put("yuyuestatus", 1);
				yuyue.put("usergetmoney", share);
				JSONObject user = Store.user(yuyue.getIntValue("userid"));
				RedPacketApi.add(user, "userbalance", share);
				RedPacketApi.add(user, "receiveZhaoQinAllMoney", share);
			}
		}
	}

	private static JSONObject zhaoqin(int id) {
		for (JSONObject zhaoqin : Store.zhaoqins) {
			if (zhaoqin.getIntValue("id") == id) {
				return zhaoqin;
			}
		}
		return null;
	}

	/** An offer's sign-ups, earliest first. */
	private static List<JSONObject> yuyues(int zhaoqinid) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject yuyue : Store.yuyues) {
			if (yuyue.getIntValue("zhaoqinid") == zhaoqinid) {
				found.add(yuyue);
			}
		}
		return found;
	}
}
