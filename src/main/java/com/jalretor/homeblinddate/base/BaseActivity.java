/*
 * Base for app screens. It provides a main-thread Handler that turns network reply messages into
 * success or failure callbacks, plus helpers for a shared title bar, a loading dialog and the soft
 * keyboard. A subclass passes mHandler as the target of a request, usually after showLoading. When
 * the reply Message arrives, carrying a task id in what and a SimpleJsonResult under "resultData",
 * the dialog is dismissed and reqeustSuccess or reqeustFailure runs. The title helpers expect the
 * layout to contain the common title views.
 */
package com.jalretor.homeblinddate.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.utils.Tools;
import com.jalretor.homeblinddate.view.ProgressHUD;

public abstract class BaseActivity extends FragmentActivity {

    public Context mContext;

    protected ProgressHUD mProgressHUD;

    /**
     * The handler is bound to the main looper, so subclass callbacks run on the UI thread and may
     * touch views.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // Every reply first dismisses the loading dialog. The finishing check skips the
            // dismiss once the activity is closing.
            if (mProgressHUD != null && !isFinishing()) {

                mProgressHUD.dismiss();

            }

            SimpleJsonResult data = (SimpleJsonResult) msg.getData().getSerializable("resultData");

            // Only result 1 counts as success. Any other code, including the locally built ones
            // such as 404, 500 to 505 or 998, shows the server message, or a default text if there
            // is none, and then goes to reqeustFailure.
            if (data.getResult() == 1) {

                reqeustSuccess(msg.what, data);

            } else {

                if (!TextUtils.isEmpty(data.getMessage())) {

                    ToastUtil.showToast(data.getMessage());

                } else {

                    ToastUtil.showToast( "请求失败");

                }

                reqeustFailure(msg.what, data);

            }

        }

    };

    /**
     * Finishes the screen first and then runs the subclass hook clickBack.
     */
    public void TitleBackOnclick(View view) {

        finish();

        clickBack();

    }

    protected abstract void clickBack();

    protected abstract void reqeustSuccess(int what, SimpleJsonResult data);

    protected abstract void reqeustFailure(int what, SimpleJsonResult data);

    protected abstract void reqeustNotNet(int what);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext = this;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mProgressHUD != null)
            mProgressHUD.dismiss();

    }

    /**
     * Requires tvCommonActivityMiddle in the current layout; without it the lookup returns null
     * and setText throws.
     */
    protected void setTitle(String title) {

        TextView tvTitle = (TextView) this.findViewById(R.id.tvCommonActivityMiddle);
        tvTitle.setText(title);

    }

    @Override
    public void setTitle(int resId) {

        setTitle(getString(resId));

    }

    protected void showLeftButton() {

        this.findViewById(R.id.ivCommonActivityLeft).setVisibility(View.VISIBLE);

    }

    /**
     * INVISIBLE hides the button but keeps its space, so the title does not shift.
     */
    protected void goneLeftButton() {

        this.findViewById(R.id.ivCommonActivityLeft).setVisibility(View.INVISIBLE);

    }

    protected void showRightButton() {

        this.findViewById(R.id.ivCommonActivityRight).setVisibility(View.VISIBLE);

    }

    protected void goneRightButton() {

        this.findViewById(R.id.ivCommonActivityRight).setVisibility(View.INVISIBLE);

    }

    protected void setRightButtonDrawable(int resid) {

        ImageView iv = (ImageView) this.findViewById(R.id.ivCommonActivityRight);
        iv.setImageResource(resid);

    }

    protected void setLeftButtonDrawable(int resid) {

        ImageView iv = (ImageView) this.findViewById(R.id.ivCommonActivityLeft);
        iv.setImageResource(resid);

    }

    protected void toggleKeyBorad() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    protected View inflate(int layoutResID) {

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(layoutResID, null);
        return view;

    }

    /**
     * An empty message shows nothing. Each call replaces mProgressHUD, so only the latest dialog
     * is dismissed later.
     */
    protected void showLoading(String msg) {

        if (!TextUtils.isEmpty(msg) && !isFinishing()) {

            mProgressHUD = ProgressHUD.show(this, msg);

        }

    }

    protected void dismissLoading() {

        if (mProgressHUD != null && !isFinishing()) {

            mProgressHUD.dismiss();

        }

    }

    /**
     * Returns a boxed Boolean from Tools.isNetWorkAvailable, meant to be checked before a request
     * is started.
     */
    protected Boolean hasNetBeforeCall() {

        return Tools.isNetWorkAvailable();

    }

}
