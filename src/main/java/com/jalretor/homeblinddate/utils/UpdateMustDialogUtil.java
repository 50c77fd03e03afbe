/*
 * Dialog with a custom layout: an optional title with its top divider, a message area that can
 * take text or a custom view, and cancel and confirm buttons separated by a shared divider.
 * initView inflates the layout and installs the default button actions; callers then change texts,
 * visibility and listeners. Cancel dismisses by default, and confirm finishes the context as an
 * Activity.
 */
package com.jalretor.homeblinddate.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;

public class UpdateMustDialogUtil extends Dialog {

    private View view;
    private Button btnCancel;
    private Button btnSure;
    private View divider;
    private Context mContext;

    public UpdateMustDialogUtil(Context context) {
        // Uses the dialog theme declared here; the other two constructors use the caller's
        // settings instead.
        super(context, R.style.Theme_Dialog_NoTitle_Custom);
        initView(context);
    }

    public UpdateMustDialogUtil(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public UpdateMustDialogUtil(Context context, int theme) {
        super(context, theme);

        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.view_layout_dialog, null);
        // The inflated view is kept so the setters can find their child views later.
        setContentView(view);
        divider = view.findViewById(R.id.view_dialog_divider);

        // 取消Button
        btnCancel = (Button) view.findViewById(R.id.btn_dialog_cancel);

        // 确定Button
        btnSure = (Button) view.findViewById(R.id.btn_dialog_sure);
        // Default handlers; setCancelButtonListner and setSureButtonListner replace them.
        setListner();
    }

    public void setSureText(String text) {
        btnSure.setText(text);
    }

    public void setCancelText(String text) {
        btnCancel.setText(text);
    }

    public void setSureText(int resId) {
        setSureText(mContext.getResources().getString(resId));
    }

    public void setCancelText(int resId) {
        setCancelText(mContext.getResources().getString(resId));
    }

    private void setListner() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)mContext).finish();
            }
        });

    }

    /**
     * 设置提示文本
     *
     * @param msg
     */
    public void setMessage(String msg) {
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        tvMsg.setText(msg);
    }

    /**
     * 设置提示文本
     *
     * @param resid
     */
    public void setMessage(int resid) {
        String msg = mContext.getResources().getString(resid);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        tvMsg.setText(msg);
    }

    /**
     * 设置提示内容视图
     *
     * @param view
     */

    public void setMessageView(View view) {
        // Removes whatever the container held, so each call replaces the message area rather than
        // adding to it; setView does the same.
        LinearLayout tvMsgContainer = (LinearLayout) this.view.findViewById(R.id.ll_dialog_msg_container);
        tvMsgContainer.removeAllViews();
        tvMsgContainer.addView(view);
    }

    public void setView(View inflateView) {
        LinearLayout tvMsgContainer = (LinearLayout) view.findViewById(R.id.ll_dialog_msg_container);
        tvMsgContainer.removeAllViews();
        tvMsgContainer.addView(inflateView);
    }

    /**
     * 设置提示文本样式
     *
     * @param resid
     */
    public void setMsgStyle(int resid) {
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        tvMsg.setTextAppearance(mContext, resid);
    }

    /**
     * 标题文字
     *
     * @param msg
     */
    public void setTitle(String msg) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        // Setting text also makes the title and its top divider visible, even if they were hidden
        // earlier.
        setTitleEnable(true);
        tvTitle.setText(msg);
    }

    @Override
    public void setTitle(int resId) {
        String msg = mContext.getResources().getString(resId);
        setTitle(msg);
    }

    /**
     * 是否设置标题
     *
     * @param enable
     */
    public void setTitleEnable(boolean enable) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        View ivDividerTop = view.findViewById(R.id.wheelview_layout_divider_top);
        if (enable) {
            tvTitle.setVisibility(View.VISIBLE);
            ivDividerTop.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
            ivDividerTop.setVisibility(View.GONE);
        }
    }

	/**
	 * The divider is shared with setSureButtonEnable, so the later call decides whether it shows:
	 * setSureButtonEnable(false) after this hides it even with cancel visible.
	 */
	public void setCancelButtonEnable(boolean enable) {
		btnCancel.setVisibility(enable ? View.VISIBLE : View.GONE);
		divider.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

    public void setSureButtonEnable(boolean enable) {
        divider.setVisibility(enable ? View.VISIBLE : View.GONE);
        btnSure.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setCancelButtonListner(View.OnClickListener lisnter) {
        btnCancel.setOnClickListener(lisnter);
    }

    public void setSureButtonListner(View.OnClickListener lisnter) {
        btnSure.setOnClickListener(lisnter);
    }

}
