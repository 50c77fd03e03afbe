/*
 * Shows a dialog with two text fields prefilled from the constructor. When the left button is
 * pressed, it checks both lengths and hands the values to the left listener only if both pass. The
 * right button just closes the dialog and then notifies its own listener. Views are found and
 * wired in onCreate and listeners are read at click time, so the setters may run before or after
 * show.
 */
package com.jalretor.homeblinddate.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.utils.ToastUtil;

/**
 * 填写微信号和QQ号的dialog。
 */
public class AddContactDialog extends Dialog {
	
	private OnLeftBtnClickListener leftListener;
	private OnRightBtnClickListener rightListener;
	
	/**
	 * Initial field contents, set only by the four-argument constructor; with the shorter
	 * constructors they stay null.
	 */
	private String userWeixin,userQQ;

	public AddContactDialog(Context context) {
		super(context);
	}

	public AddContactDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * @param context
	 * @param theme
	 * @param userWeixin 微信号初始值
	 * @param userQQ QQ号初始值
	 */
	public AddContactDialog(Context context, int theme, String userWeixin, String userQQ) {
		super(context, theme);
				this.userWeixin = userWeixin;
				this.userQQ = userQQ;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.view_add_contact_dialog);
		initViews();
	}

	private void initViews() {
		TextView tvDialogLeftBtn;
		TextView tvDialogRightBtn;
		
		tvDialogLeftBtn = (TextView) findViewById(R.id.tvDialogLeftBtn);
		tvDialogRightBtn = (TextView) findViewById(R.id.tvDialogRightBtn);

		final EditText etWeixin = (EditText)findViewById(R.id.etWeixin);
		final EditText etQQ = (EditText)findViewById(R.id.etQQ);
		
		etWeixin.setText(userWeixin);
		etQQ.setText(userQQ);
		
		tvDialogLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String weixin = etWeixin.getText().toString();
				String qq = etQQ.getText().toString();
				
				// Bounds are inclusive: a 5-character value fails here, while 6 through 20
				// characters pass. The QQ check runs only after this one passes, so each click
				// shows at most one toast.
				if(TextUtils.isEmpty(weixin) || weixin.length() < 6 || weixin.length() > 20){
					ToastUtil.showToast("请填写正确的微信号");
				}else{
					if(TextUtils.isEmpty(qq) || qq.length() < 5 || qq.length() > 15){
						ToastUtil.showToast("请填写正确的QQ号");
					}else{
						// The listener receives both values before dismiss; when either check
						// fails the dialog stays open so the user can correct the input.
						if (leftListener != null) {
							leftListener.clickLeft(weixin,qq);
						}
						dismiss();
					}
				}
			}
		});
		
		tvDialogRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the left button, the right one dismisses first and does no validation.
				dismiss();
				if (rightListener != null) {
					rightListener.clickRight();
				}
			}
		});
		
	}
	
	public void setOnLeftBtnClickListener(OnLeftBtnClickListener leftClickListener) {
		leftListener = leftClickListener;
	}
		
	public void setOnRightBtnClickListener(OnRightBtnClickListener rightClickListener) {
		rightListener = rightClickListener;
	}

	public interface OnRightBtnClickListener {
		public void clickRight();
	}

	public interface OnLeftBtnClickListener {
		public void clickLeft(String weixin,String qq);
	}
}
