package com.jalretor.homeblinddate.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup of the given layout, as wide as the screen, shown below an anchor view. The caller
 * looks up its views and sets their click listener in createView; a touch outside closes it.
 */
public class CommonPopupWindow extends PopupWindow {

	public CommonPopupWindow(Context context, int layout, View.OnClickListener listener,
			PopupWindowCallback callback) {
		super(context);
		View view = LayoutInflater.from(context).inflate(layout, null);
		if (callback != null) {
			// The callback runs before setContentView. The ViewHolder tags the root view, so that
			// tag is taken.
			callback.createView(new ViewHolder(view));
		}
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the back key close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background is what lets a touch outside dismiss a PopupWindow on older
		// Android releases.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void showAsDropdown(View anchor) {
		showAsDropDown(anchor);
	}

	public interface PopupWindowCallback {
		void createView(ViewHolder holder);
	}
}
