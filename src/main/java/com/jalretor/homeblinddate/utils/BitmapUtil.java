package com.jalretor.homeblinddate.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片文件的读取与复制
 */
public class BitmapUtil {

	/**
	 * 读出文件 Uri（file:// 或无 scheme 的路径）所指的图片，读不出时为 null
	 */
	public static Bitmap decodeUriAsBitmap(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return null;
		}
		if (uri.getScheme() != null && !ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return null;
		}
		return BitmapFactory.decodeFile(uri.getPath());
	}

	/**
	 * Uri 对应的文件路径：file:// 与无 scheme 的取其路径，content:// 的从媒体库查 DATA 列，查不到为 null
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String data = null;
		// Schemes other than file and content, such as http, skip this block and return null.
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				// Only the first row's DATA value is used; an empty result or a missing column
				// (index -1) leaves null.
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return data;
	}

	/**
	 * 把 src 的内容（相册返回的 content:// 或文件）复制到 dst 所指的文件，成功为 true
	 */
	public static boolean copyFile(Context context, Uri src, Uri dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(src);
			if (in == null) {
				return false;
			}
			File target = new File(dst.getPath());
			File dir = target.getParentFile();
			// The result of mkdirs is not checked; if the folder is still missing,
			// FileOutputStream throws and the method returns false.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(target);
			// The file is copied in 8 KB chunks. len is the count actually read, so a final
			// partial chunk is written without stale bytes.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
