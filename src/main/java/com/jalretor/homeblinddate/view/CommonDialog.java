/*
 * Shows a message dialog with a title and up to three text buttons, whose labels and two hide
 * flags are fixed at construction. onCreate inflates the layout, and initViews copies the stored
 * strings into it and wires each button to dismiss the dialog and then call its own listener if
 * one is set. Listeners are looked up at click time, so the setters may be called before or after
 * show.
 */
package com.jalretor.homeblinddate.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;

/**
 * 一个按钮和两个按钮的dialog。
 */
public class CommonDialog extends Dialog {
	
	private OnLeftBtnClickListener leftListener;
	private OnRightBtnClickListener rightListener;
	private OnMiddleBtnClickListener middleListener;
	
	private TextView tvDialogTitle;
	private TextView tvDialogMessage;
	private TextView tvDialogLeftBtn;
	private TextView tvDialogRightBtn;
	private TextView tvDialogMiddleBtn;
	
	// 中间按钮是否隐藏
	private boolean goneMiddle;
	/**
	 * Set only by the nine-argument constructor; with the shorter constructors both hide flags
	 * stay false and every label string stays null.
	 */
	private boolean goneRight = false;
	private String title;
	private String message;
	private String left;
	private String right;
	private String middle;
	
	public CommonDialog(Context context) {
		super(context);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * @param context
	 * @param theme
	 * @param goneMiddle 中间按钮是否隐藏
	 * @param goneRight 右边按钮是否隐藏
	 * @param title 标题
	 * @param message 信息
	 * @param left 左边按钮文字
	 * @param right 右边按钮文字
	 * @param middle 中间按钮文字
	 */
	public CommonDialog(Context context, int theme, boolean goneMiddle, boolean goneRight, String title, String message,
			String left, String right, String middle) {
		// The labels arrive here in the order left, right, middle, which differs from the left,
		// middle, right order of LikeIOSDialog's matching constructor.
		super(context, theme);
		this.title = title;
		this.message = message;
		this.left = left;
		this.right = right;
		this.middle = middle;
		this.goneMiddle = goneMiddle;
		this.goneRight = goneRight;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.view_custom_dialog);
		initViews();
	}

	private void initViews() {
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvDialogMessage = (TextView) findViewById(R.id.tvDialogMessage);
		tvDialogLeftBtn = (TextView) findViewById(R.id.tvDialogLeftBtn);
		tvDialogRightBtn = (TextView) findViewById(R.id.tvDialogRightBtn);
		tvDialogMiddleBtn = (TextView) findViewById(R.id.tvDialogMiddleBtn);
		
		tvDialogTitle.setText(title);
		tvDialogMessage.setText(message);
		tvDialogLeftBtn.setText(left);
		tvDialogRightBtn.setText(right);
		tvDialogMiddleBtn.setText(middle);
		
		// The flags only hide buttons and there is no branch that makes one visible, so otherwise
		// visibility comes from the layout. For example, with goneMiddle true and goneRight false,
		// the left and right buttons remain as a two-button dialog.
		if (goneMiddle) {
			tvDialogMiddleBtn.setVisibility(View.GONE);
		}
		
		if(goneRight){
			tvDialogRightBtn.setVisibility(View.GONE);
		}
		
		tvDialogLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the three buttons closes the dialog before its callback runs, so the
				// listener is invoked while this dialog is already being dismissed.
				dismiss();
				if (leftListener != null) {
					leftListener.clickLeft();
				}
			}
		});
		
		tvDialogRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (rightListener != null) {
					rightListener.clickRight();
				}
			}
		});
		
		tvDialogMiddleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (middleListener != null) {
					middleListener.clickMiddle();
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
	
	public void setOnMiddleBtnClickListener(OnMiddleBtnClickListener middleClickListener) {
		middleListener = middleClickListener;
	}

	public interface OnRightBtnClickListener {
		public void clickRight();
	}

	public interface OnLeftBtnClickListener {
		public void clickLeft();
	}
	public interface OnMiddleBtnClickListener {
		public void clickMiddle();
	}
}
