/*
 * Lets the user request a cash withdrawal of an entered amount and links to the withdrawal record
 * screen; the balance shown comes in as the double extra "arg1". getcash validates the amount and
 * sends a GET_CASH request. If the server answers with result 2, the UMShareAPI WeChat
 * authorization flow runs, and umAuthListener passes the returned openid to bindWexinID. A
 * successful BIND_WEIXIN reply then calls getcash again. onActivityResult forwards to mShareAPI so
 * the authorization outcome reaches the listener.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.NumberFormatUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class MineGetCashActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBalance;
    private ImageView ivBack;
    private TextView tvGetCashBill;
    private EditText etCashAmount;
    private TextView tvGetCash;
    /**
     * Balance from the launching intent, 0 when the extra is missing; used here only for the
     * balance label.
     */
    private double balance;
    private MineBusiness mMineBusiness;
    private UMShareAPI mShareAPI;

    @Override
    protected void clickBack() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_get_cash_activity);
        balance = getIntent().getDoubleExtra("arg1", 0);
        initViews();
        mShareAPI = UMShareAPI.get(mContext);
        mMineBusiness = new MineBusiness(mContext);
    }

    private void initViews() {
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvGetCashBill = (TextView) findViewById(R.id.tvGetCashBill);
        etCashAmount = (EditText) findViewById(R.id.etCashAmount);
        tvGetCash = (TextView) findViewById(R.id.tvGetCash);

        // The balance is turned into a String and formatted by NumberFormatUtil.numPoint2 before
        // being shown after the currency sign.
        tvBalance.setText("账户余额￥" + NumberFormatUtil.numPoint2(String.valueOf(balance)));


        tvGetCashBill.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvGetCash.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvGetCashBill:
                startActivity(new Intent(MineGetCashActivity.this, MineGetCashBillActivity.class));
                break;
            case R.id.tvGetCash:
                getcash();
                break;
        }
    }

    private void getcash() {
        if (!hasNetBeforeCall()) {
            ToastUtil.showToast(getResources().getString(R.string.has_no_net));
        } else {
            String cash = etCashAmount.getText().toString();
            // Empty or non-numeric text gets the same prompt to enter an amount. Numeric text
            // below 1 is refused, so "0.5" is rejected while "1" or "12.30" is sent.
            if (TextUtils.isEmpty(cash) || !NumberFormatUtil.isNumeri(cash)) {
                ToastUtil.showToast("请输入提现金额");
            } else if (Double.parseDouble(cash) < 1) {
                ToastUtil.showToast("提现金额必须大于等于1元");
            } else {
                showLoading("加载中...");
                RequestParams params = new RequestParams();
                // The amount goes to the server exactly as typed, not as the parsed number.
                params.addQueryStringParameter("amount", cash);
                mMineBusiness.getcash(Constants.GET_CASH, params, mHandler);
            }
        }
    }

    /**
     * Sends the WeChat openid from the authorization to the server; the BIND_WEIXIN reply is
     * handled in reqeustSuccess.
     */
    private void bindWexinID(String openid) {
        if (!hasNetBeforeCall()) {
            ToastUtil.showToast(getResources().getString(R.string.has_no_net));
        } else {
            showLoading("加载中...");
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("openid", openid);
            mMineBusiness.bindWexinID(Constants.BIND_WEIXIN, params, mHandler);
        }
    }

    @Override
    protected void reqeustSuccess(int taskId, SimpleJsonResult simpleJsonResult) {
        switch (taskId) {
            case Constants.GET_CASH:
                if (simpleJsonResult != null) {
                    ToastUtil.showToast("提现成功");
                    // Result code 10006 is handed back to the calling activity as a successful
                    // withdrawal before this screen closes; any non-null reply reaches this
                    // branch.
                    setResult(10006);
                    finish();
                }
                break;
            case Constants.BIND_WEIXIN:
                if (simpleJsonResult != null) {
                    // After binding, the withdrawal is retried by reading the amount field again,
                    // so the value typed earlier is reused.
                    getcash();
                }
                break;
        }
    }

    @Override
    protected void reqeustFailure(int taskId, SimpleJsonResult simpleJsonResult) {
        switch (taskId) {
            case Constants.GET_CASH:
                // result 2: no WeChat account bound yet, authorize first
                if (simpleJsonResult != null) {
                    // Other failure results and a null result are ignored here, leaving the screen
                    // as it was.
                    if (simpleJsonResult.getResult() == 2) {
                        mShareAPI.doOauthVerify(MineGetCashActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                    }
                }
                break;
        }
    }

    /**
     * Built when the activity is constructed, so it is ready before any withdrawal failure can
     * start authorization; only onComplete with a non-empty openid continues the flow.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                // A map without an openid counts as authorized but unusable, and nothing is sent.
                if (TextUtils.isEmpty(data.get("openid"))) {
                    ToastUtil.showToast("授权成功，用户信息获取失败");
                } else {
                    bindWexinID(data.get("openid"));
                }
                Log.e("111", "微信openid == " + data.get("openid"));
            } else {
                ToastUtil.showToast("授权成功，用户信息获取失败");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.showToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.showToast("授权失败，用户取消");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI, which is how the WeChat authorization outcome
        // reaches umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void reqeustNotNet(int what) {

    }
}
