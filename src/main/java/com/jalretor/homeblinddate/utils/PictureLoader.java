/*
 * Shows images from URLs in ImageViews. displayImage tags the view with its URL, then either
 * serves a cached bitmap at once or queues a download on a three-thread pool. The pool and the
 * cache are static, so every instance shares them. The worker caches the result and posts it to
 * the main thread, where the tag check decides whether it is shown.
 */
package com.jalretor.homeblinddate.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：占位图先显示，图片在后台线程下载解码，回到主线程时若该ImageView仍要这张图才显示；
 * 加载失败时留着占位图。已加载的图片在内存中缓存。
 */
public class PictureLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Entries are sized in bytes through sizeOf, so the 8 MiB limit holds about eight 500x500
	 * ARGB_8888 bitmaps of 1,000,000 bytes each.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private int placeholder;

	public PictureLoader(int placeholder) {
		this.placeholder = placeholder;
	}

	public void displayImage(final String url, final ImageView imageView) {
		// The view is tagged first, even for an empty url. A download still running for the view's
		// previous URL then fails the tag check and is not shown.
		imageView.setTag(url);
		Bitmap cached = TextUtils.isEmpty(url) ? null : cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(placeholder);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				// The bitmap is cached even when the view has moved on, so a later request for
				// this URL is served at once.
				cache.put(url, bitmap);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			// Any code other than 200 gives null, and decodeStream also gives null for data it
			// cannot decode. In either case the placeholder stays.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
