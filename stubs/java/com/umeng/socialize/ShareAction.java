/*
 * Stand-in for the Umeng share and WeChat sign-in service (see UMShareAPI). There is no WeChat
 * client to share to, so open() answers onCancel to the first listener on the main looper.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private UMShareListener[] listeners = new UMShareListener[0];

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setListenerList(UMShareListener... list) {
		listeners = list;
		return this;
	}

	public void open() {
		if (listeners.length == 0) {
			return;
		}
		final UMShareListener listener = listeners[0];
		final SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : SHARE_MEDIA.WEIXIN;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel(platform);
			}
		});
	}
}
