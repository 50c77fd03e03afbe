/* Part of the server replacement (see AppServer): footprints, withdrawals, bills and the sent and received lists. */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class AccountApi {

	/** The app's red packet states (sent and received lists) by the kept status 0, 1, 2. */
	private static final int[] PACKET_STATES = { 1, 4, 2 };
	private static final String[] PROFILE = { "id", "nickername", "sex", "birthday", "height", "xueli",
			"minincome", "maxincome", "province_name", "city_name", "county_name", "town_name", "headimage" };

	static void register() {
		AppServer.secured("/userCollect/queryUserCollect", AccountApi::footprints);
		AppServer.secured("/user/getcash", AccountApi::getCash);
		AppServer.secured("/user/bindwxopenid", AccountApi::bindWeixin);
		AppServer.secured("/user/getcashlist", AccountApi::cashList);
		AppServer.secured("/redPacket/queryUserRedPacketAndZhaoQinLog", AccountApi::log);
	}

	/** type 1: whom the caller collected; 2: whom the caller visited; 3: who visited the caller. */
	static JSONObject footprints(AppServer.Request request) {
		int me = request.user.getIntValue("id");
		int type = request.getInt("type", 1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		Set<Integer> seen = new HashSet<Integer>();
		for (JSONObject record : newestFirst(type == 1 ? Store.collects : Store.visits)) {
			boolean mine = record.getIntValue(type == 3 ? "targetid" : "userid") == me;
			int other = record.getIntValue(type == 3 ? "userid" : "targetid");
			JSONObject user = Store.user(other);
			if (mine && other != me && user != null && seen.add(other)) {
				rows.add(person(user, me));
			}
		}
		return pageData(AppServer.page(rows, request.getInt("pageSize", 10), request.getInt("currPage", 1)));
	}

	/** A page of list rows as data; an empty page, as for a user with none, answers no data. */
	private static JSONObject pageData(List<JSONObject> page) {
		return AppServer.ok(page.isEmpty() ? null : page);
	}

	static JSONObject getCash(AppServer.Request request) {
		ZhaoqinApi.openDue();
		JSONObject user = request.user;
		double amount = request.getDouble("amount", 0);
		if (amount < 1) {
			return AppServer.fail("提现金额必须大于等于1元");
		}
		if (amount > user.getDoubleValue("userbalance")) {
			return AppServer.fail("余额不足");
		}
		if (user.getString("weixin_openid") == null) {
			return AppServer.result(2, "请先绑定微信");
		}
		user.put("userbalance", user.getDoubleValue("userbalance") - amount);
		JSONObject cash = new JSONObject();
		cash.put("id", Store.nextId());
		cash.put("userid", user.getIntValue("id"));
		cash.put("amount", amount);
		cash.put("createtime", System.currentTimeMillis());
		// handed to the payment service for payout, which is not done here
		cash.put("status", "SUCCESS_WAIT");
		Store.cashes.add(cash);
		return AppServer.ok(null);
	}

	static JSONObject bindWeixin(AppServer.Request request) {
		String openid = request.get("openid", "");
		if (openid.isEmpty()) {
			return AppServer.fail("微信授权信息为空");
		}
		request.user.put("weixin_openid", openid);
		return AppServer.ok(null);
	}

	/** The caller's withdrawals as BillEntity rows, newest first, in "rows" (left out when none). */
	static JSONObject cashList(AppServer.Request request) {
		int me = request.user.getIntValue("id");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject cash : newestFirst(Store.cashes)) {
			if (cash.getIntValue("userid") == me) {
				JSONObject bill = new JSONObject();
				bill.put("flowid", cash.get("id"));
				bill.put("amount", String.format("%.2f", cash.getDoubleValue("amount")));
				bill.put("createdate", cash.getLongValue("createtime"));
				bill.put("otype", "getcash");
				bill.put("odesc", "提现到微信");
				bill.put("ostatus", cash.get("status"));
				bill.put("username", request.user.get("username"));
				rows.add(bill);
			}
		}
		List<JSONObject> page = AppServer.page(rows, request.getInt("limit", 10), request.getInt("page", 1));
		JSONObject answer = AppServer.ok(null);
		if (!page.isEmpty()) {
			answer.put("rows", JSON.toJSONString(page));
		}
		return answer;
	}

	/** type 1 packets sent, 2 packets received, 3 offers published, 4 offers signed up to. */
	static JSONObject log(AppServer.Request request) {
		ZhaoqinApi.openDue();
		int me = request.user.getIntValue("id");
		int type = request.getInt("type", 1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (type == 1 || type == 2) {
			for (JSONObject packet : newestFirst(Store.redPackets, "sendtime")) {
				boolean sent = packet.getIntValue("senderid") == me;
				JSONObject other = Store.user(packet.getIntValue(type == 1 ? "receiverid" : "senderid"));
				if ((type == 1 ? sent : packet.getIntValue("receiverid") == me) && other != null) {
					JSONObject row = person(other, me);
					row.put("redpacketid", packet.get("id"));
					row.put("money", packet.getDoubleValue("money"));
					row.put("send_message", packet.get("send_message"));
					row.put("end_message", packet.get("end_message"));
					row.put("redpacketsendtime", packet.getLongValue("sendtime"));
					row.put("status", PACKET_STATES[packet.getIntValue("status")]);
					rows.add(row);
				}
			}
		} else if (type == 3) {
			for (JSONObject zhaoqin : newestFirst(Store.zhaoqins)) {
				if (zhaoqin.getIntValue("userid") == me) {
					JSONObject row = new JSONObject();
					row.put("id", zhaoqin.get("id"));
					row.put("opentime", zhaoqin.getLongValue("opentime"));
					row.put("money", zhaoqin.getDoubleValue("money"));
					// 1 open for sign-ups, 2 opened (the results can be seen), 3 opened with nobody signed up
					row.put("status", !zhaoqin.getBooleanValue("opened") ? 1
							: signUps(zhaoqin.getIntValue("id")).isEmpty() ? 3 : 2);
					rows.add(row);
				}
			}
		} else {
			double scale = Store.settings.getDoubleValue("system_money_scale");
			for (JSONObject yuyue : newestFirst(Store.yuyues)) {
				JSONObject zhaoqin = zhaoqin(yuyue.getIntValue("zhaoqinid"));
				JSONObject publisher = zhaoqin == null ? null : Store.user(zhaoqin.getIntValue("userid"));
				if (yuyue.getIntValue("userid") == me && publisher != null) {
					JSONObject row = person(publisher, me);
					double money = zhaoqin.getDoubleValue("money");
					double got = yuyue.getDoubleValue("usergetmoney");
					row.put("zhaoqinid", zhaoqin.get("id"));
					row.put("opentime", zhaoqin.getLongValue("opentime"));
					row.put("zhaoqinmessage", zhaoqin.get("zhaoqinmessage"));
					row.put("createtime", yuyue.getLongValue("createtime"));
					row.put("money", money);
					row.put("system_money_scale", scale);
					row.put("system_money", money * scale);
					row.put("allmoney", money - money * scale);
					row.put("usergetmoney", got);
					row.put("yuyueuserid", me);
					row.put("hasyuyue", 1);
					// 1 not opened yet, 2 opened without a share for the caller, 3 the caller's share is in
					row.put("yuyuestatus", !zhaoqin.getBooleanValue("opened") ? 1 : got > 0 ? 3 : 2);
					rows.add(row);
				}
			}
		}
		return pageData(AppServer.page(rows, request.getInt("pageSize", 10), request.getInt("currPage", 1)));
	}

	/** The other person as a list row shows them to the caller: their profile, no contact. */
	private static JSONObject person(JSONObject user, int me) {
		JSONObject row = new JSONObject();
		for (String field : PROFILE) {
			if (user.containsKey(field)) {
				row.put(field, user.get(field));
			}
		}
		int sent = 0;
		int accepted = 0;
		for (JSONObject packet : Store.redPackets) {
			if (packet.getIntValue("senderid") == me && packet.getIntValue("receiverid") == user.getIntValue("id")) {
				sent = packet.getIntValue("status") == 2 ? sent : 1;
				accepted = packet.getIntValue("status") == 1 ? 1 : accepted;
			}
		}
		row.put("hassendredpacket", sent);
		row.put("can_see_contact", accepted);
		return row;
	}

	private static List<JSONObject> signUps(int zhaoqinId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject yuyue : Store.yuyues) {
			if (yuyue.getIntValue("zhaoqinid") == zhaoqinId) {
				found.add(yuyue);
			}
		}
		return found;
	}

	private static JSONObject zhaoqin(int id) {
		for (JSONObject zhaoqin : Store.zhaoqins) {
			if (zhaoqin.getIntValue("id") == id) {
				return zhaoqin;
			}
		}
		return null;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> records) {
		return newestFirst(records, "createtime");
	}

	private static List<JSONObject> newestFirst(List<JSONObject> records, String time) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(records);
		sorted.sort(Comparator.comparingLong((JSONObject record) -> record.getLongValue(time))
				.thenComparingInt(record -> record.getIntValue("id")).reversed());
		return sorted;
	}
}
