/*
 * Part of the server replacement (see AppServer): its data, in memory. Users are JSON objects
 * with the field names of the app's ShowUserInfo; the other records are JSON objects too, so
 * each group of calls keeps the fields it needs. reset() empties it all and reloads the data
 * files beside it.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	static final Path DATA = Paths.get("stubs", "server", "appserver");

	public static final List<JSONObject> users = new ArrayList<JSONObject>();
	/** Session id to user id; a session started before login (SMS codes) maps to 0. */
	public static final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Session id to what that session was told or asked before login (the phone and its code). */
	public static final Map<String, JSONObject> sessionData = new HashMap<String, JSONObject>();
	/** The SMS gateway's stand-in: every text sent, as {mobile, code}, newest last. */
	public static final List<JSONObject> smsOutbox = new ArrayList<JSONObject>();
	/** The URL query of every API call, as sent, so that tests can see what goes into URLs. */
	public static final List<String> urlQueries = new ArrayList<String>();
	/** Uploaded files by the path the file server answers them under. */
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/**
	 * {id, senderid, receiverid, money, send_message, need_send_message, end_message,
	 * status (0 pending, 1 accepted, 2 refused), sendtime, answertime}.
	 */
	public static final List<JSONObject> redPackets = new ArrayList<JSONObject>();
	/** {id, userid, zhaoqinduixiang, peoplenum, opentime, money, zhaoqinmessage, createtime, opened}. */
	public static final List<JSONObject> zhaoqins = new ArrayList<JSONObject>();
	/** Sign-ups to an offer: {id, zhaoqinid, userid, createtime, usergetmoney, yuyuestatus}. */
	public static final List<JSONObject> yuyues = new ArrayList<JSONObject>();
	/** {id, userid, targetid, createtime}: userid collected targetid. */
	public static final List<JSONObject> collects = new ArrayList<JSONObject>();
	/** {id, userid, targetid, createtime}: userid opened targetid's page. */
	public static final List<JSONObject> visits = new ArrayList<JSONObject>();
	/** Withdrawals: {id, userid, amount, createtime, status}. */
	public static final List<JSONObject> cashes = new ArrayList<JSONObject>();
	/**
	 * Payment orders: {orderNo, userid, amount, channel, kind ("redpacket" or "zhaoqin"),
	 * params (the call that made it), paid, done}. Unpaid unless a test marks them paid.
	 */
	public static final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** Server settings: send_message_money, system_money_scale. */
	public static final JSONObject settings = new JSONObject();
	/**
	 * The latest app, from latestapp.json; a test may change it for its own run. The package it
	 * names is package.txt, kept in files.
	 */
	public static JSONObject latestApp;

	private static int nextId;

	public static synchronized void reset() {
		users.clear();
		sessions.clear();
		sessionData.clear();
		smsOutbox.clear();
		urlQueries.clear();
		files.clear();
		redPackets.clear();
		zhaoqins.clear();
		yuyues.clear();
		collects.clear();
		visits.clear();
		cashes.clear();
		orders.clear();
		settings.clear();
		settings.put("send_message_money", 1.0);
		settings.put("system_money_scale", 0.1);
		nextId = 1;
		latestApp = JSON.parseObject(read("latestapp.json"));
		files.put("/app/homeBlindDate.apk", read("package.txt").getBytes(StandardCharsets.UTF_8));
	}

	public static String read(String dataFile) {
		try {
			return new String(Files.readAllBytes(DATA.resolve(dataFile)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized int nextId() {
		return nextId++;
	}

	public static String newSession(int userId) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, userId);
		return id;
	}

	public static JSONObject userOfSession(String sessionId) {
		Integer id = sessionId == null ? null : sessions.get(sessionId);
		return id == null ? null : user(id);
	}

	public static JSONObject user(int id) {
		for (JSONObject user : users) {
			if (user.getIntValue("id") == id) {
				return user;
			}
		}
		return null;
	}

	public static JSONObject userByPhone(String phone) {
		for (JSONObject user : users) {
			if (user.getString("username").equals(phone)) {
				return user;
			}
		}
		return null;
	}

	/** A new user with the phone and password and an empty profile. */
	public static JSONObject addUser(String phone, String password) {
		JSONObject user = new JSONObject();
		user.put("id", nextId());
		user.put("username", phone);
		user.put("password", password);
		user.put("userbalance", 0.0);
		user.put("createtime", System.currentTimeMillis());
		users.add(user);
		return user;
	}

	/** Keeps a file and answers the path it is served under on the file server. */
	public static String keepFile(String folder, String fileName, byte[] content) {
		String path = "/" + folder + "/" + nextId() + "_" + fileName;
		files.put(path, content);
		return path;
	}

	/** A user in another's list: no password, and no contact (an accepted red packet opens it). */
	public static JSONObject listed(JSONObject user) {
		JSONObject copy = shown(user);
		copy.remove("username");
		copy.remove("qq");
		copy.remove("weixin");
		return copy;
	}

	/** Drops the kept fields that only the server may see (the password). */
	public static JSONObject shown(JSONObject user) {
		JSONObject copy = (JSONObject) user.clone();
		copy.remove("password");
		return copy;
	}
}
