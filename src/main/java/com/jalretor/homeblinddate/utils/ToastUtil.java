/*
 * Shows short toasts using the application Context. Plain text goes through one reused Toast,
 * while result toasts are centred and use a custom view with an icon and a message. Overloads that
 * take an int resolve it as a string resource and delegate to the String versions, and exceptions
 * thrown while building or showing a toast are caught and printed.
 */
package com.jalretor.homeblinddate.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretor.homeblinddate.MyApplication;
import com.jalretor.homeblinddate.R;

public class ToastUtil {
	/**
	 * Reused across calls, so repeated showToast calls change the text of one toast instead of
	 * creating a new one each time.
	 */
	private static Toast mToast;
	private static Toast mMidToast;

	public static void showToast(String content) {
		try {
			if (mToast != null) {
				mToast.setText(content);
			} else {
				mToast = Toast.makeText(MyApplication.getContext(), content,
						Toast.LENGTH_SHORT);
			}
			mToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showToast(int content) {
		String msg = MyApplication.getContext().getString(content);
		showToast(msg);
	}
	public static void showResultToast(int info) {
		String msg = MyApplication.getContext().getString(info);
		showResultToast(msg);
	}
	public static void showResultToast(String info) {
		// Uses the success icon when the caller gives none.
		showResultToast(info, R.drawable.ic_success);
	}

	public static void showResultToast(int info, int iconId) {
		String msg = MyApplication.getContext().getString(info);
		showResultToast(msg, iconId);
	}

	public static void showResultToast(String info, int iconId) {
		try {
			// A new toast is made on every call, so mMidToast refers only to the most recent one.
			mMidToast = Toast.makeText(MyApplication.getContext(), info,
					Toast.LENGTH_SHORT);
			View view = LayoutInflater.from(MyApplication.getContext())
					.inflate(R.layout.view_progress_hud, null);
			TextView txt = (TextView) view.findViewById(R.id.message);
			txt.setText(info);

			ImageView spinnerImageView = (ImageView) view
					.findViewById(R.id.spinnerImageView);
			spinnerImageView.setImageResource(iconId);

			mMidToast.setView(view);
			mMidToast.setGravity(Gravity.CENTER, 0, 0);
			mMidToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
