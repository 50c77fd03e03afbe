/*
 * Part of the server replacement (see AppServer): red packets and their payment, and the
 * caller's contact (WeChat and QQ) that an accepted packet opens to its sender.
 */
package appserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class RedPacketApi {

	/** The receiver keeps this share of a packet (the app tells of a 20% fee and shows 80%). */
	static final double RECEIVER_SHARE = 0.8;

	static void register() {
		AppServer.secured("/redPacket/sendRedPacketToOneUser", RedPacketApi::send);
		AppServer.secured("/redPacket/queryPayRedpacketResult", RedPacketApi::payResult);
		AppServer.secured("/redPacket/queryUserRedPacket", RedPacketApi::received);
		AppServer.secured("/redPacket/acceptRedpacket", request -> answer(request,
				request.get("ids", "").split(",")));
		AppServer.secured("/redPacket/acceptAllRedpacket", request -> answer(request, null));
		AppServer.secured("/user/editUserContact", RedPacketApi::editContact);
	}

	static double round(double money) {
		return Math.round(money * 100) / 100.0;
	}

	static void add(JSONObject user, String field, double money) {
		user.put(field, round(user.getDoubleValue(field) + money));
	}

	static double fee(JSONObject params) {
		return "1".equals(params.getString("need_send_message"))
				? Store.settings.getDoubleValue("send_message_money") : 0;
	}

	static JSONObject send(AppServer.Request request) {
		JSONObject receiver = Store.user(request.getInt("receive_userid", 0));
		double money = round(request.getDouble("money", 0));
		if (receiver == null || receiver == request.user) {
			return AppServer.fail("收红包的用户不存在");
		}
		if (money < 2) {
			return AppServer.fail("红包金额必须2元或以上");
		}
		JSONObject params = new JSONObject();
		params.put("receive_userid", receiver.getIntValue("id"));
		params.put("money", money);
		params.put("send_message", request.get("send_message", ""));
		params.put("need_send_message", request.get("need_send_message", "0"));
		double total = round(money + fee(params));
		double balance = request.user.getDoubleValue("userbalance");
		if (balance >= total) {
			record(request.user, params);
			return AppServer.result(1, "红包发送成功");
		}
		// The balance pays its part; the order is for the rest, as the screen shows it.
		return AppServer.order(request, "redpacket", round(total - balance), params, "余额不足，请支付");
	}

	/** Takes money plus the fee from the sender's balance and records the packet, pending. */
	static void record(JSONObject sender, JSONObject params) {
		double money = params.getDoubleValue("money");
		add(sender, "userbalance", -round(money + fee(params)));
		add(sender, "sendRedPacketAllMoney", money);
		JSONObject packet = new JSONObject();
		packet.put("id", Store.nextId());
		packet.put("senderid", sender.getIntValue("id"));
		packet.put("receiverid", params.getIntValue("receive_userid"));
		packet.put("money", money);
		packet.put("send_message", params.getString("send_message"));
		packet.put("need_send_message", params.getString("need_send_message"));
		packet.put("status", 0);
		packet.put("sendtime", System.currentTimeMillis());
		Store.redPackets.add(packet);
	}

	static JSONObject payResult(AppServer.Request request) {
		for (JSONObject order : Store.orders) {
			if (order.getString("orderNo").equals(request.get("order_no"))
					&& order.getIntValue("userid") == request.user.getIntValue("id")
					&& "redpacket".equals(order.getString("kind"))) {
				if (!order.getBooleanValue("paid")) {
					return AppServer.fail("订单尚未支付");
				}
				if (!order.getBooleanValue("done")) {
					order.put("done", true);
					add(request.user, "userbalance", order.getDoubleValue("amount"));
					JSONObject params = order.getJSONObject("params");
					if (request.user.getDoubleValue("userbalance") < round(params.getDoubleValue("money") + fee(params))) {
						return AppServer.fail("余额不足，支付金额已存入余额");
					}
					record(request.user, params);
				}
				return AppServer.result(1, "红包发送成功");
			}
		}
		return AppServer.fail("订单不存在");
	}

	static JSONObject received(AppServer.Request request) {
		List<JSONObject> pending = new ArrayList<JSONObject>();
		for (JSONObject packet : Store.redPackets) {
			if (packet.getIntValue("receiverid") == request.user.getIntValue("id")
					&& packet.getIntValue("status") == 0) {
				pending.add(packet);
			}
		}
		pending.sort(Comparator.comparingInt((JSONObject packet) -> packet.getIntValue("id")).reversed());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject packet : AppServer.page(pending, request.getInt("pageSize", 10), request.getInt("currPage", 1))) {
			JSONObject row = Store.listed(Store.user(packet.getIntValue("senderid")));
			row.put("redpacketid", packet.getIntValue("id"));
			row.put("money", packet.getDoubleValue("money"));
			row.put("send_message", packet.getString("send_message"));
			row.put("redpacketsendtime", packet.getLongValue("sendtime"));
			row.put("status", 0);
			rows.add(row);
		}
		return AppServer.ok(rows);
	}

	/** Accepts (type 1) or refuses (type 2) the caller's pending packets with these ids, or all. */
	static JSONObject answer(AppServer.Request request, String[] ids) {
		int type = request.getInt("type", 0);
		if (type != 1 && type != 2) {
			return AppServer.fail("操作类型错误");
		}
		int answered = 0;
		for (JSONObject packet : Store.redPackets) {
			if (packet.getIntValue("receiverid") != request.user.getIntValue("id")
					|| packet.getIntValue("status") != 0
					|| ids != null && !List.of(ids).contains(packet.getString("id"))) {
				continue;
			}
			double money = packet.getDoubleValue("money");
			if (type == 1) {
				add(request.user, "userbalance", round(money * RECEIVER_SHARE));
				add(request.user, "receiveRedPacketAllMoney", round(money * RECEIVER_SHARE));
			} else {
				JSONObject sender = Store.user(packet.getIntValue("senderid"));
				add(sender, "userbalance", money);
				add(sender, "sendRedPacketAllMoney", -money);
			}
			packet.put("status", type);
			packet.put("end_message", request.get("end_message", ""));
			packet.put("answertime", System.currentTimeMillis());
			answered++;
		}
		return answered == 0 ? AppServer.fail("没有待处理的红包") : AppServer.ok(null);
	}

	static JSONObject editContact(AppServer.Request request) {
		request.user.put("weixin", request.get("weixin", ""));
		request.user.put("qq", request.get("qq", ""));
		return AppServer.ok(null);
	}
}
