/*
 * Lets the user fill in a zhaoqin post (target type, person count, open time, amount and message),
 * shows the minimum amount allowed, and publishes it. On creation it fetches the balance as task
 * 10037, and only after that succeeds does submit work and do amount edits update the split
 * between balance and extra payment. Submit sends task 10038: result 1 finishes the screen, while
 * a failure carrying result 2 holds charge data from which an order number is parsed and a payment
 * activity is started for a result. A "success" payment result triggers task 10039, which also
 * finishes on result 1. orderNo is kept across recreation through the saved state.
 */
package com.jalretor.homeblinddate.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.BalanceInfo;
import com.jalretor.homeblinddate.bean.OrderNo;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.FujinBusiness;
import com.jalretor.homeblinddate.business.ZhaoqinBusiness;
import com.jalretor.homeblinddate.utils.DateTools;
import com.jalretor.homeblinddate.utils.NumberFormatUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.view.CustomerSpinner;
import com.jalretor.homeblinddate.view.pickerview.OptionsPopupWindow;
import com.lidroid.xutils.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ZhaoqinPublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the payment activity started in reqeustFailure; onActivityResult handles
     * only results carrying it.
     */
    private static final int REQUEST_CODE_PAYMENT = 111;
    private ImageView ivBack;
    private EditText etZhaoqinAmount;
    private EditText etZhaoqinMsg;

    private CustomerSpinner csZhaoqinType;
    private CustomerSpinner csPayType;
    private TextView tvZhaoqinRule;
    private TextView tvZhaoqinNum;
    private TextView tvAtLeastMoney;
    private TextView tvOpenTime;
    private TextView tvPayMoney;
    private TextView tvBalance;
    private TextView tvOtherPAY;
    private TextView tvSubmit;
    private LinearLayout llOtherPAY;
    private LinearLayout llOpenTime;
    private LinearLayout llPayType;

    private OptionsPopupWindow personNumPop;
    private OptionsPopupWindow openTimePop;

    private List<String> listZhaoqinType;
    private List<String> listPayType;

    protected String TAG = this.getClass().getSimpleName();

    private LinearLayout llZhaoqinNum;

    /**
     * Replaced in initData by the array_zhaoqin_num entries; the picker listener reads this field,
     * so index options1 maps to the text it shows.
     */
    private ArrayList<String> listPersonNum = new ArrayList<String>();
    /** 可选择放榜日期列表 **/
    private ArrayList<String> listTimeDate = new ArrayList<String>();
    /** 可选择放榜日期可选的小时列表 **/
    private ArrayList<ArrayList<String>> listTimeHour = new ArrayList<ArrayList<String>>();

    private RelativeLayout rlZhaoqinParent;
    private ScrollView svZhaoqin;

    private ZhaoqinBusiness mZhaoqinBusiness;
    private FujinBusiness mFujinBusiness;

    /** 首次进来获取的余额信息 **/
    private BalanceInfo balanceInfo;
    /** 支付订单号信息 **/
    private OrderNo orderNo;

    /** 余额获取成功后才允许进行发帖操作，否则会导致无法精确计算是否需要拉起支付 **/
    private boolean canSendZhaoqin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhaoqin_publish_activity);
        // orderNo comes back before anything else so that a payment result arriving in a recreated
        // activity can still query the order.
        if (savedInstanceState != null) {
            orderNo = (OrderNo) savedInstanceState.getSerializable("orderNo");
        }
        // initViews must run first: initData writes tvOpenTime and calls setAtLeastMoney, which
        // reads tvZhaoqinNum. Both business objects must exist before getBalance uses
        // mFujinBusiness.
        initViews();
        initData();
        mZhaoqinBusiness = new ZhaoqinBusiness(mContext);
        mFujinBusiness = new FujinBusiness(mContext);
        getBalance();
    }

    /** 初始化View控件 **/
    private void initViews() {
        tvZhaoqinRule = (TextView) findViewById(R.id.tvZhaoqinRule);
        tvOpenTime = (TextView) findViewById(R.id.tvOpenTime);
        tvPayMoney = (TextView) findViewById(R.id.tvPayMoney);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvOtherPAY = (TextView) findViewById(R.id.tvOtherPAY);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvAtLeastMoney = (TextView) findViewById(R.id.tvAtLeast);
        tvZhaoqinNum = (TextView) findViewById(R.id.tvZhaoqinNum);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rlZhaoqinParent = (RelativeLayout) findViewById(R.id.rlZhaoqinParent);
        llZhaoqinNum = (LinearLayout) findViewById(R.id.llZhaoqinNum);
        llOtherPAY = (LinearLayout) findViewById(R.id.llOtherPAY);
        llOpenTime = (LinearLayout) findViewById(R.id.llOpenTime);
        llPayType = (LinearLayout) findViewById(R.id.llPayType);
        svZhaoqin = (ScrollView) findViewById(R.id.svZhaoqin);
        etZhaoqinAmount = (EditText) findViewById(R.id.etZhaoqinAmount);
        etZhaoqinMsg = (EditText) findViewById(R.id.etZhaoqinMsg);
        csZhaoqinType = (CustomerSpinner) findViewById(R.id.csZhaoqinType);
        csZhaoqinType.setTitle("请选择招亲对象");
        // The spinner position plus one is what publishZhaoqin sends as zhaoqinduixiang.
        listZhaoqinType = Arrays.asList(getResources().getStringArray(R.array.array_zhaoqin_type));
        csZhaoqinType.setList(listZhaoqinType);
        csZhaoqinType.setSelection(0);
        csPayType = (CustomerSpinner) findViewById(R.id.csPayType);
        csPayType.setTitle("请选择支付方式");
        listPayType = Arrays.asList(getResources().getStringArray(R.array.array_paytype));
        csPayType.setList(listPayType);
        // Position 0 is the default pay type and is sent as channel "wx".
        csPayType.setSelection(0);

        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvZhaoqinRule.setOnClickListener(this);
        llZhaoqinNum.setOnClickListener(this);
        llOpenTime.setOnClickListener(this);
        etZhaoqinAmount.setOnClickListener(this);
        // ScrollView先于子控件获取焦点
        svZhaoqin.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        svZhaoqin.setFocusable(true);
        svZhaoqin.setFocusableInTouchMode(true);
        svZhaoqin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                // 点击之后获取焦点
                v.requestFocusFromTouch();
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // after taking focus.
                return false;
            }
        });
    }

    /** 初始化数据 **/
    @SuppressLint("SimpleDateFormat")
    private void initData() {
        openTimePop = new OptionsPopupWindow(this);
        // Formats in the device's default time zone, and setAtLeastMoney parses open times against
        // the same local clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long currentTime = new Date().getTime();
        // The default open time is tomorrow at 08:00. The day length is 86,400,000 ms, which fits
        // in an int and is added to the long timestamp.
        tvOpenTime.setText(sdf.format(currentTime + (1000 * 3600 * 24)) + " 08:00");
        // Builds seven dates, tomorrow through seven days ahead. The loop keeps advancing
        // currentTime, so i = 1 gives tomorrow.
        for (int i = 1; i <= 7; i++) {
            currentTime = currentTime + (1000 * 3600 * 24);
            listTimeDate.add(sdf.format(currentTime));
            ArrayList<String> options2Items = new ArrayList<String>(Arrays.asList(getResources()
                    .getStringArray(R.array.array_hour)));
            listTimeHour.add(options2Items);
        }
        openTimePop.setPicker(listTimeDate, listTimeHour, false);
        openTimePop.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Joins the chosen date and hour entry with a space, then recomputes the minimum
                // because the day count may have changed.
                String tx = listTimeDate.get(options1) + " "
                        + listTimeHour.get(options1).get(option2);
                tvOpenTime.setText(tx);
                setAtLeastMoney();
            }
        });

        personNumPop = new OptionsPopupWindow(this);
        // Reassigning the field is enough: the listener below reads listPersonNum itself, not a
        // captured copy.
        listPersonNum = new ArrayList<String>(Arrays.asList(getResources().getStringArray(
                R.array.array_zhaoqin_num)));
        personNumPop.setPicker(listPersonNum);
        personNumPop.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                tvZhaoqinNum.setText(listPersonNum.get(options1));
                setAtLeastMoney();
            }
        });

        etZhaoqinAmount.addTextChangedListener(tw);

        // Sets the initial minimum from the default open time and the person-count text in the
        // layout, which must parse as an integer.
        setAtLeastMoney();
    }

    /**
     * 设置最少多少起
     ***/
    private void setAtLeastMoney() {
        // parseInt throws unless the label holds a plain integer, as the array_zhaoqin_num entries
        // must.
        int personNum = Integer.parseInt(tvZhaoqinNum.getText().toString());
        int atLeastDays;
        String openDate = tvOpenTime.getText().toString();
        try {
            // Days from now until the open time; if the text does not parse, one day is assumed.
            atLeastDays = DateTools.daysBetween(new Date(),
                    DateTools.StrToDate3(openDate, "yyyy-MM-dd HH:mm"));
        } catch (ParseException e) {
            atLeastDays = 1;
            e.printStackTrace();
        }
        int atLeastPrice = 0;
        // The minimum is the larger of days × 50 and persons × 10. For example, 3 days and 20
        // persons give 150 against 200, so 200; 5 days and 10 persons give 250. The two branches
        // cover every case, so the price never stays 0.
        if (atLeastDays * 50 < personNum * 10) {
            atLeastPrice = personNum * 10;
        } else if (atLeastDays * 50 >= personNum * 10) {
            atLeastPrice = atLeastDays * 50;
        }
        // publishZhaoqin parses this text back as the minimum it enforces.
        tvAtLeastMoney.setText(atLeastPrice + "");
        Log.e("111", "至少 " + atLeastPrice + "元起, 放榜时间 = " + atLeastDays);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmit:
                // Stays false until the balance request succeeds, so a failed or skipped balance
                // call leaves submit showing only a toast.
                if (canSendZhaoqin) {
                    publishZhaoqin();
                } else {
                    ToastUtil.showToast("余额获取失败，请退出后重试");
                }
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvZhaoqinRule:
                startActivity(new Intent(ZhaoqinPublishActivity.this,
                        ZhaoqinRuleActivity.class));
                break;
            case R.id.llZhaoqinNum:
                personNumPop.showAtLocation(rlZhaoqinParent, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.llOpenTime:
                openTimePop.showAtLocation(rlZhaoqinParent, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.etZhaoqinAmount:
                // Moves the cursor to the end of any existing amount text when the field is
                // tapped.
                if (!TextUtils.isEmpty(etZhaoqinAmount.getText().toString())) {
                    etZhaoqinAmount.setSelection(etZhaoqinAmount.getText().toString()
                            .length());
                }
            default:
                break;
        }
    }

    /**
     * Created as an instance field initializer, so it exists before onCreate registers it in
     * initData.
     */
    TextWatcher tw = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Edits before the balance arrives are ignored; the balance success handler calls
            // setPayInfo with the current text to catch up.
            if (canSendZhaoqin) {
                setPayInfo(etZhaoqinAmount.getText().toString());
            }
        }
    };

    /** 实时计算用户输入的招亲金额和当前余额之间的关系 **/
    private void setPayInfo(String strCaili) {
        if (balanceInfo == null) {
            tvPayMoney.setText("0.00");
            llOtherPAY.setVisibility(View.GONE);
            llPayType.setVisibility(View.GONE);
        } else {
            double useBalance = balanceInfo.getUserbalance();
            if (TextUtils.isEmpty(strCaili) || strCaili.equals(".")) {
                strCaili = "0";
            }
            // An empty field, or a lone "." being typed, counts as 0.
            double caili = Double.parseDouble(strCaili);
            tvPayMoney.setText(NumberFormatUtil.numPoint2(String.valueOf(caili)));
            // If balance covers the amount, the extra payment rows are hidden. For example, a
            // balance of 80 and an amount of 100 show both rows with 20.00 still to pay.
            if (useBalance >= caili) {
                llOtherPAY.setVisibility(View.GONE);
                llPayType.setVisibility(View.GONE);
            } else {
                llOtherPAY.setVisibility(View.VISIBLE);
                llPayType.setVisibility(View.VISIBLE);
                tvOtherPAY.setText(NumberFormatUtil.numPoint2(String.valueOf(caili - useBalance)));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Any result code other than RESULT_OK, such as a back press, is ignored.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * success - 支付成功
                 * fail    - 支付失败
                 * canceld - 取消支付
                 * invalid - app未安装(未安装支付宝或微信)
                 */
                dealPayResult(result);
            }
        }
    }

    /** 根据支付结果处理界面显示 **/
    private void dealPayResult(String result) {
        // Only "success" leads to a server query. The other listed outcomes only show a toast, and
        // any other string does nothing.
        if (result.equals("success")) {
            // 支付成功
            queryPayResult();
        } else if (result.equals("fail")) {
            // 支付失败
            ToastUtil.showToast("支付失败");
        } else if (result.equals("canceld")) {
            // 取消支付
            ToastUtil.showToast("用户取消支付");
        } else if (result.equals("invalid")) {
            // app未安装(未安装支付宝或微信)
            ToastUtil.showToast("您的手机未安装支付控件");
        }
    }

    /** 获取招亲余额信息 **/
    private void getBalance() {
        // Without a network no request is made and canSendZhaoqin stays false.
        if (!hasNetBeforeCall()) {
            ToastUtil.showToast(getResources().getString(R.string.has_no_net));
            return;
        }
        showLoading("加载中...");
        RequestParams params = new RequestParams("utf-8");
        // reqeustSuccess matches task id 10037 to parse the BalanceInfo.
        mFujinBusiness.getBalance(10037, params, mHandler);
    }

    /** 查询支付结果（获取支付回调） **/
    private void queryPayResult() {
        if (!hasNetBeforeCall()) {
            ToastUtil.showToast(getResources().getString(R.string.has_no_net));
            return;
        }
        showLoading("加载中...");
        RequestParams params = new RequestParams("utf-8");
        // orderNo is only set by the 10038 failure branch, which launches payment, and is kept in
        // the saved state. This query therefore follows that branch.
        params.addQueryStringParameter("order_no", orderNo.getOrderNo());
        // reqeustSuccess matches 10039 and finishes on result 1.
        mZhaoqinBusiness.queryPayResult(10039, params, mHandler);
    }

    /** 发布招亲信息（需要支付时会拉起支付） **/
    private void publishZhaoqin() {
        String strZhaoqinAmount = etZhaoqinAmount.getText().toString();
        // Checks run in this order: amount present, amount at least the minimum, network. Only
        // then is the loading dialog shown and the request sent.
        if (TextUtils.isEmpty(strZhaoqinAmount) || strZhaoqinAmount.equals(".")) {
            ToastUtil.showToast("请输入招亲金额");
            return;
        }
        // 招亲金额
        double zhaoqinAmount = Double.parseDouble(strZhaoqinAmount);
        // 检测最少多少起
        double atLeastMoney = Double.parseDouble(tvAtLeastMoney.getText().toString());
        // For example, an amount of 150 against a minimum of 200 is rejected here.
        if (zhaoqinAmount < atLeastMoney) {
            ToastUtil.showToast("招亲金额必须大于等于" + atLeastMoney + "元");
            return;
        }
        if (!hasNetBeforeCall()) {
            ToastUtil.showToast(getResources().getString(R.string.has_no_net));
            return;
        }
        showLoading("加载中...");
        RequestParams params = new RequestParams("utf-8");
        // 招亲对象
        params.addQueryStringParameter("zhaoqinduixiang",
                (csZhaoqinType.getSelectedItemPosition() + 1) + "");
        // 招亲人数
        params.addQueryStringParameter("peoplenum", tvZhaoqinNum.getText().toString());
        // 放榜时间
        params.addQueryStringParameter("opentimeString", tvOpenTime.getText().toString() + ":00");
        // 招亲金额
        params.addQueryStringParameter("money", zhaoqinAmount + "");
        // 留言
        params.addQueryStringParameter("zhaoqinmessage", etZhaoqinMsg.getText().toString() + "");
        // 支付渠道：微信/支付宝
        if (csPayType.getSelectedItemPosition() == 0) {
            params.addQueryStringParameter("channel", "wx");
        } else if (csPayType.getSelectedItemPosition() == 1) {
            params.addQueryStringParameter("channel", "alipay");
        }
        // reqeustSuccess handles result 1 by finishing, and reqeustFailure handles result 2 by
        // starting payment.
        mZhaoqinBusiness.publishZhaoqin(10038, params, mHandler);
    }

    @Override
    protected void clickBack() {
    }

    @Override
    protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
        switch (taskId) {
        case 10038:
            // Only result 1 counts as published; any other result leaves the screen open without a
            // message.
            if (null != result && result.getResult() == 1) {
                ToastUtil.showToast("招亲发布成功");
                finish();
            }
            break;
        case 10039:
            if (null != result && result.getResult() == 1) {
                ToastUtil.showToast("招亲发布成功");
                finish();
            }
            break;
        case 10037:
            if (null != result) {
                // The data string is parsed into BalanceInfo. If it parses, submit is enabled and
                // the pay split is recalculated for the amount already entered.
                balanceInfo = JSON.parseObject(result.getData(), BalanceInfo.class);
                if (null != balanceInfo) {
                    tvBalance.setText(NumberFormatUtil.numPoint2(String.valueOf(balanceInfo
                            .getUserbalance())));
                    canSendZhaoqin = true;
                    setPayInfo(etZhaoqinAmount.getText()
                            .toString());
                } else {
                    ToastUtil.showToast("余额获取失败");
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void reqeustFailure(int taskId, SimpleJsonResult result) {
        switch (taskId) {
        case 10038:
            // 返回结果为2时需要发起支付
            if (null != result && result.getResult() == 2) {
                // 拉起Ping++支付界面的Intent
                Intent intent = new Intent();
                String packageName = getPackageName();
                // The payment screen is named explicitly as a class in this app's own package,
                // built from the package name at runtime.
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                // The whole data string is passed as the charge extra and is also parsed below for
                // the order number.
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result.getData());
                // Assigned before the check, so a failed parse still replaces any earlier orderNo,
                // and that value is what gets saved.
                orderNo = JSON.parseObject(result.getData(), OrderNo.class);
                if (null != orderNo && !TextUtils.isEmpty(orderNo.getOrderNo())) {
                    // The result comes back to onActivityResult under REQUEST_CODE_PAYMENT.
                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    Log.e("111", "OrderNo == " + orderNo.getOrderNo());
                } else {
                    ToastUtil.showToast("支付订单生成失败");
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void reqeustNotNet(int taskId) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null; onCreate reads it back from the same key.
        outState.putSerializable("orderNo", orderNo);
    }
}
