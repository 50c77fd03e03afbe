/*
 * Shows a two-button dialog with a title and an editable message prefilled with defaultMsg.
 * onCreate inflates the layout, and initViews then binds the views, fills in the texts and chooses
 * which amount rows to show from the keyname passed to the second constructor. The left button
 * hands the edited text to the left listener and then dismisses. The right button dismisses and
 * then notifies the right listener. Both listeners are read at click time, so they can be set at
 * any point before the user taps.
 */
package com.jalretor.homeblinddate.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.utils.NumberFormatUtil;

public class SendMsgDialog extends Dialog {

    private TextView tvSendMsgTitle, tvDialogLeftBtn, tvDialogRightBtn, tvGetAmount, tvSendAmount, tvSendBy;
    private TextView tvGetAmountTips;
    private LinearLayout llAmount,llGetAmount;
    private EditText etBaoJiyu;
    private String title, defaultMsg;
    private String left, right;
    /**
     * from holds the keyname constructor argument and selects the amount layout mode in initViews;
     * it stays null when the first constructor is used.
     */
    private String from, sendBy;
    private double amount;

    /**
     * Leaves amount at 0 and from null, so none of the mode branches in initViews run and the
     * amount views keep their layout defaults.
     */
    public SendMsgDialog(Context context, int theme, String defaultMsg, String title, String left, String right) {
        super(context, theme);
        this.defaultMsg = defaultMsg;
        this.title = title;
        this.left = left;
        this.right = right;
    }

    public SendMsgDialog(Context context, int theme, String defaultMsg, String title, String left, String right,double amount,String sendBy,String keyname) {
        super(context, theme);
        this.defaultMsg = defaultMsg;
        this.title = title;
        this.left = left;
        this.right = right;
        this.amount = amount;
        this.from = keyname;
        this.sendBy=sendBy;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window background transparent so that only the layout's own background is
        // visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.view_send_message_dialog);
        initViews();
    }

    private void initViews() {

        llAmount= (LinearLayout) findViewById(R.id.llAmount);
        llGetAmount= (LinearLayout) findViewById(R.id.llGetAmount);

        tvSendBy= (TextView) findViewById(R.id.tvSendBy);
        tvSendAmount= (TextView) findViewById(R.id.tvSendAmount);
        tvGetAmount= (TextView) findViewById(R.id.tvGetAmount);
        tvGetAmountTips= (TextView) findViewById(R.id.tvGetAmountTips);

        tvSendMsgTitle = (TextView) findViewById(R.id.tvSendMsgTitle);
        tvDialogLeftBtn = (TextView) findViewById(R.id.tvDialogLeftBtn);
        tvDialogRightBtn = (TextView) findViewById(R.id.tvDialogRightBtn);
        etBaoJiyu = (EditText) findViewById(R.id.etBaoJiyu);

        tvSendMsgTitle.setText(title);
        etBaoJiyu.setText(defaultMsg);
        tvDialogLeftBtn.setText(left);
        tvDialogRightBtn.setText(right);

        // Shows the sent amount, the received amount and the tip, where the received amount is 80%
        // of amount; for example, amount 100 gives a sent value of 100 and a received value from
        // 80.0.
        if ("accept_only_one".equals(from)){
            llAmount.setVisibility(View.VISIBLE);
            llGetAmount.setVisibility(View.VISIBLE);
            tvGetAmountTips.setVisibility(View.VISIBLE);

            tvSendBy.setText(sendBy);
            tvSendAmount.setText(NumberFormatUtil.numPoint2(String.valueOf(amount)));
            tvGetAmount.setText(NumberFormatUtil.numPoint2(String.valueOf(amount*0.8)));

        }else if ("refuse_only_one".equals(from)){
            llAmount.setVisibility(View.VISIBLE);
            llGetAmount.setVisibility(View.GONE);
            tvGetAmountTips.setVisibility(View.GONE);

            tvSendBy.setText(sendBy);
            tvSendAmount.setText(NumberFormatUtil.numPoint2(String.valueOf(amount)));
        }else if ("accept_refuse_all".equals(from)){
            llAmount.setVisibility(View.GONE);
        }

        tvDialogLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, so edits the user made to the prefilled message
                // reach the listener.
                String jiyu = etBaoJiyu.getText().toString();
                if (leftListener != null)
                    leftListener.clickLeft(jiyu);
                dismiss();
            }
        });
        tvDialogRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying, the reverse of the left button, which notifies first
                // and then dismisses.
                dismiss();
                if (rightListener != null)
                    rightListener.clickRight();
            }
        });
    }

    /**
     * Optional; when null, a left click only dismisses the dialog.
     */
    private OnLeftBtnClickListener leftListener;

    public void setOnLeftBtnClickListener(OnLeftBtnClickListener leftClickListener) {
        this.leftListener = leftClickListener;
    }

    public interface OnLeftBtnClickListener {
        void clickLeft(String msg);
    }

    private OnRightBtnClickListener rightListener;

    public void setOnRightBtnClickListener(OnRightBtnClickListener rightClickListener) {
        this.rightListener = rightClickListener;
    }

    public interface OnRightBtnClickListener {
        void clickRight();
    }


}
