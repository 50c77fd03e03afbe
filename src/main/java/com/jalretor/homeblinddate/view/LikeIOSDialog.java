/*
 * Shows a message dialog whose title row and middle button can be hidden; the text for the title,
 * message and three buttons is fixed at construction. onCreate inflates the layout, and initViews
 * copies the stored text in, sets the visibility of both rows from the flags and wires each button
 * to dismiss the dialog and then call its listener when one is set. Listeners are read at click
 * time, so the setters work before or after show.
 */
package com.jalretor.homeblinddate.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;

/**
 * 仿iOS样式的dialog，标题和中间按钮可隐藏。
 */
public class LikeIOSDialog extends Dialog {
	
	private OnLeftBtnClickListener leftListener;
	private OnRightBtnClickListener rightListener;
	private OnMiddleBtnClickListener middleListener;
	
	private TextView tvDialogTitle;
	private LinearLayout llDialogTitle;
	private LinearLayout llDialogMiddleBtn;
	private TextView tvDialogMessage;
	private TextView tvDialogLeftBtn;
	private TextView tvDialogRightBtn;
	private TextView tvDialogMiddleBtn;
	
	// 中间按钮是否隐藏
	private boolean goneMiddle = true;
	private String title;
	private String message;
	private String left;
	private String right;
	private String middle;
	/**
	 * With the two shorter constructors this stays false while goneMiddle keeps its default of
	 * true, so the title shows and the middle button is hidden. The nine-argument constructor
	 * overrides both.
	 */
	private boolean goneTitle;
	
	public LikeIOSDialog(Context context) {
		super(context);
	}

	public LikeIOSDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * @param context
	 * @param theme
	 * @param goneTitle 标题是否隐藏
	 * @param goneMiddle 中间按钮是否隐藏
	 * @param title 标题
	 * @param message 信息
	 * @param left 左边按钮文字
	 * @param middle 中间按钮文字
	 * @param right 右边按钮文字
	 */
	public LikeIOSDialog(Context context, int theme, boolean goneTitle,boolean goneMiddle, String title, String message,
			String left, String middle, String right) {
		// Parameters arrive as left, middle, right but are stored by name, so callers must pass
		// the middle label before the right one.
		super(context, theme);
		this.title = title;
		this.message = message;
		this.left = left;
		this.right = right;
		this.middle = middle;
		this.goneMiddle = goneMiddle;
		this.goneTitle = goneTitle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.view_like_ios_dialog);
		initViews();
	}

	private void initViews() {
		llDialogTitle = (LinearLayout) findViewById(R.id.llDialogTitle);
		llDialogMiddleBtn = (LinearLayout) findViewById(R.id.llDialogMiddleBtn);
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

		// Both flags set visibility in each direction, so the layout's default never decides. The
		// whole title and middle-button rows are hidden, not just their text views.
		if (goneMiddle) {
			llDialogMiddleBtn.setVisibility(View.GONE);
		}else{
			llDialogMiddleBtn.setVisibility(View.VISIBLE);
		}
		
		if(goneTitle){
			llDialogTitle.setVisibility(View.GONE);
		}else{
			llDialogTitle.setVisibility(View.VISIBLE);
		}
		
		// The left and right text views are themselves the click targets, unlike the middle button
		// below.
		tvDialogLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		
		// The middle click is taken by the surrounding row rather than by tvDialogMiddleBtn, so
		// the whole row responds; when the row is GONE it cannot be clicked at all.
		llDialogMiddleBtn.setOnClickListener(new View.OnClickListener() {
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
