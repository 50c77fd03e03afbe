/*
 * Stand-in for the Umeng share and WeChat sign-in service, which can't be had here. There is no
 * WeChat client, so every sign-in call (authorize or delete the authorization) answers onCancel
 * on the main looper. Only a test's own call to setNextAuthResult makes the next one answer
 * onComplete with the data it gives.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_DELETE = 1;
	private static Map<String, String> nextAuthResult;

	private UMShareAPI() {
	}

	public static UMShareAPI get(Context context) {
		return new UMShareAPI();
	}

	/** Test hook: the next sign-in call answers onComplete with data; null keeps it a cancel. */
	public static void setNextAuthResult(Map<String, String> data) {
		nextAuthResult = data;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_AUTHORIZE, listener);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_DELETE, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		final Map<String, String> data = nextAuthResult;
		nextAuthResult = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					listener.onComplete(platform, action, data);
				} else {
					listener.onCancel(platform, action);
				}
			}
		});
	}
}
