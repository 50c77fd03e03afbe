package com.jalretor.homeblinddate.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalretor.homeblinddate.R;

/**
 * Dialogs shared by several screens.
 */
public class DialogUtil {

	/**
	 * Shows a dialog at the bottom of the screen offering to take a photograph, to pick one from
	 * the album, or to cancel; the chosen source goes to the listener after the dialog closes.
	 */
	public static void showImageSourceDialog(Activity activity,
			final OnChoiceImageSourceListener listener) {
		final Dialog dialog = new Dialog(activity);
		// This must come before setContentView, or the platform throws AndroidRuntimeException.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_dialog_image_source_layout);
		// A touch outside closes the dialog without calling the listener.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (window != null) {
			// The transparent window background leaves only the layout's own look, not the default
			// dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(0x00000000));
			window.setGravity(Gravity.BOTTOM);
			// Full width at the bottom edge, with the height set by the layout.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.findViewById(R.id.tvPhotograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.clickPhotograph();
				}
			}
		});
		dialog.findViewById(R.id.tvAlbum).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.clickAlbum();
				}
			}
		});
		// Cancel closes the dialog and calls nothing on the listener.
		dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public interface OnChoiceImageSourceListener {
		void clickPhotograph();

		void clickAlbum();
	}
}
