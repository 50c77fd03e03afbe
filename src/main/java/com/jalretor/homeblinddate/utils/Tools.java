/*
 * Two small checks: whether a string parses as a fastjson object, and whether the device has a
 * connected active network.
 */
package com.jalretor.homeblinddate.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalretor.homeblinddate.MyApplication;

public class Tools {

	public static boolean isJson(String content) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}
		try {
			// Only parsing decides: any exception counts as not JSON, and so does null or empty
			// text.
			JSON.parseObject(content);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isNetWorkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both give false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
