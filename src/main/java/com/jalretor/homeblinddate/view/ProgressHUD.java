package com.jalretor.homeblinddate.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;

/**
 * A single static field holds the most recently created HUD until a dismiss clears it; each show()
 * replaces it without dismissing the earlier one.
 */
public class ProgressHUD extends Dialog{
	
	private static ProgressHUD dialoghud=null;
	
	public ProgressHUD(Context context) {
		super(context);
	}
	
	
	/**
	 * Starts the frame animation once the window has focus, since an AnimationDrawable does not
	 * run before it is attached; it runs again on every focus change.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
		imageView.setBackgroundResource(R.anim.progress_hud_spinner);
		// get the background, which has been compiled to an AnimationDrawable object.
		AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
		// start the animation.
		spinner.start();
	}

	public void setMessage(CharSequence message) {
        // A null or empty message leaves the current text and visibility as they are, unlike
        // show(), which hides the view.
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
	}

	public ProgressHUD(Context context, int theme) {
		super(context, theme);
	}
	
	public static ProgressHUD show(Context context, int message) {
		String msg=context.getString(message);
		return show(context,msg);
	}
	
	public static ProgressHUD show(Context context, String message) {
		
		return show(context, message, true, true, null);
	}

	private static ProgressHUD show(Context context, CharSequence message,
			boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// Both public show() overloads pass indeterminate and cancelable as true and no cancel
		// listener; indeterminate is never read.
		dialoghud = new ProgressHUD(context, R.style.ProgressHUD);
		dialoghud.setTitle("");
		dialoghud.setContentView(R.layout.view_progress_hud);
        if (message == null || message.length() == 0) {
        	dialoghud.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialoghud.findViewById(R.id.message);
            txt.setText(message);
        }
        // 按返回键是否取消
        dialoghud.setCancelable(cancelable);
        // 监听返回键处理
        dialoghud.setOnCancelListener(cancelListener);
        // 设置居中
        dialoghud.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialoghud.getWindow().getAttributes();
        // 设置背景层透明度
        lp.dimAmount = 0.2f;
        dialoghud.getWindow().setAttributes(lp);
        dialoghud.show();
        return dialoghud;
    }
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Also closes the static instance, so dismissing any HUD closes the latest one; the
		// isShowing check stops the nested call from repeating when it is the same dialog. The field
		// is then cleared, so a closed HUD does not keep its activity.
		if (null!=dialoghud) {
			if (dialoghud.isShowing()) {
				dialoghud.dismiss();
			}
		}
		dialoghud = null;
		
	}

}
