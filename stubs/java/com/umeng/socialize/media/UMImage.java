/*
 * Stand-in for the Umeng share and WeChat sign-in service (see UMShareAPI): the picture of a
 * share, given by URL or bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, Bitmap bitmap) {
	}
}
