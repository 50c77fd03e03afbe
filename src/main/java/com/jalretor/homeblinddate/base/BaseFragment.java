/*
 * Fragment counterpart of BaseActivity. It offers the same main-thread Handler that reads a
 * SimpleJsonResult under "resultData" and routes result 1 to reqeustSuccess and all other results
 * to reqeustFailure after a toast. It also has loading-dialog helpers and keyboard hiding. The
 * host activity is captured in onCreate, while the dialog helpers call getActivity each time and
 * so need the fragment to be attached.
 */
package com.jalretor.homeblinddate.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.utils.Tools;
import com.jalretor.homeblinddate.view.ProgressHUD;

public abstract class BaseFragment extends Fragment {

    protected ProgressHUD mProgressHUD;

    protected Activity mActivity;

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // Unlike the activity version, the dialog is dismissed here without checking whether
            // the host is finishing.
            if (mProgressHUD != null) {

                mProgressHUD.dismiss();

            }

            SimpleJsonResult data = (SimpleJsonResult) msg.getData().getSerializable("resultData");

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

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // mActivity stays null until onCreate runs.
        mActivity = getActivity();

    }

    protected abstract void reqeustSuccess(int what, SimpleJsonResult data);

    protected abstract void reqeustFailure(int what, SimpleJsonResult data);

    protected abstract void reqeustNotNet(int what);

    protected void showLoading(String msg) {

        if (!TextUtils.isEmpty(msg) && !getActivity().isFinishing()) {

            mProgressHUD = ProgressHUD.show(getActivity(), msg);

        }

    }

    protected void dismissLoading() {

        // Also checks isShowing, so repeated calls do not dismiss a dialog that is already gone.
        if (mProgressHUD != null && !getActivity().isFinishing() && mProgressHUD.isShowing()) {

            mProgressHUD.dismiss();

        }

    }

    protected Boolean hasNetBeforeCall() {

        return Tools.isNetWorkAvailable();

    }

    protected void hideKeyboard(IBinder binder) {
        // A null token, for example from a view not yet attached to a window, is ignored.
        if (binder != null) {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(binder, 0);
        }
    }

}
