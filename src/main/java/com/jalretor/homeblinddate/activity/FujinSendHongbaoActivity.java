/*
 * Sends a hongbao (a money gift) to one recipient, paid from the account balance and, when the
 * balance falls short, through a separate payment screen. onCreate reads the recipient, builds the
 * views and requests the balance (task 10022). The balance reply stores BalanceInfo, unlocks
 * sending and works out the totals. From then on, amount edits, preset buttons and the reminder
 * checkbox all recompute through setPayInfo. Submit sends task 10023; success finishes, and a
 * failure with result 2 carries payment data that launches the payment activity, whose "success"
 * reply triggers a pay-result query (10026) keyed by the saved orderNo.
 */
package com.jalretor.homeblinddate.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.BalanceInfo;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.bean.OrderNo;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.FujinBusiness;
import com.jalretor.homeblinddate.utils.NumberFormatUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.view.CustomerSpinner;
import com.lidroid.xutils.http.RequestParams;

import java.util.Arrays;
import java.util.List;

// 发红包
public class FujinSendHongbaoActivity extends BaseActivity implements
		View.OnClickListener {
	protected String TAG = getClass().getSimpleName();
	private FujinBusiness mFujinBusiness;

	private TextView tvSendTo;// 收件人
	private TextView tvBalance;// 可用余额
	private TextView tvPayMoney;// 需支付金额
	private TextView tvOtherPAY;// 其他方式支付
	private TextView tvSubmit;// 发送
	private TextView tvMsgPay;// 消息提醒??元
	private LinearLayout llMsgPay;// 消息提醒??元
	private LinearLayout llOtherPAY;// 其他方式支付??元
	private LinearLayout llPayType;// 支付方式布局
	private View viewLine;// 支付方式分隔线
	private EditText etBaoAmount;// 输入红包金额
	private EditText etBaoJiyu;// 输入红包祝语
	private RadioButton rbMoney1;// ?元
	private RadioButton rbMoney2;// ?元
	private RadioButton rbMoney3;// ?元
	private CheckBox cbMsgTip;// 消息提醒

	private NearbyUser user;// 收件人信息
	/**
	 * When true, each successful send or pay query sets result code 10007 before finishing.
	 */
	private boolean isFromUserDetail;// 是否从用户详情进来
	/**
	 * Stays null until the balance reply parses; setPayInfo hides every payment row and shows 0.00
	 * while it is null.
	 */
	private BalanceInfo balanceInfo;// 余额信息

	// 支付方式列表
	private CustomerSpinner csPayType;
	/**
	 * Position 0 is sent as channel "wx" and position 1 as "alipay" in sendHongbao.
	 */
	private List<String> listPayType;

	private final static int REQUEST_CODE_PAYMENT = 111;
	/**
	 * Parsed from the 10023 failure reply and read by queryPayResult; it is kept in the saved
	 * state so it survives the activity being recreated while the payment screen is in front.
	 */
	private OrderNo orderNo;
	/**
	 * Turned true only after the balance reply parses; it gates both submit and the text watcher.
	 */
	private boolean canSendHongbao = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujin_send_hongbao_activity);
		setTitle("发红包");

		// Without a recipient no views are bound, no listeners are set and no balance is fetched,
		// so the screen stays inert.
		user = (NearbyUser) getIntent().getSerializableExtra("arg1");
		isFromUserDetail = getIntent().getBooleanExtra("arg2", false);
		if (savedInstanceState != null) {
			orderNo = (OrderNo) savedInstanceState.getSerializable("orderNo");
		}
		if (user != null) {
			initViews();
			// Must be created before getBalance, which calls it.
			mFujinBusiness = new FujinBusiness(mContext);
			getBalance();
		}
	}

	private void initViews() {
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		tvSendTo = (TextView) findViewById(R.id.tvSendTo);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		tvPayMoney = (TextView) findViewById(R.id.tvPayMoney);
		tvOtherPAY = (TextView) findViewById(R.id.tvOtherPAY);
		tvMsgPay = (TextView) findViewById(R.id.tvMsgPay);
		llMsgPay = (LinearLayout) findViewById(R.id.llMsgPay);
		llOtherPAY = (LinearLayout) findViewById(R.id.llOtherPAY);
		llPayType = (LinearLayout) findViewById(R.id.llPayType);
		viewLine = findViewById(R.id.viewLine);
		etBaoAmount = (EditText) findViewById(R.id.etBaoAmount);
		etBaoJiyu = (EditText) findViewById(R.id.etBaoJiyu);
		rbMoney1 = (RadioButton) findViewById(R.id.rbMoney1);
		rbMoney2 = (RadioButton) findViewById(R.id.rbMoney2);
		rbMoney3 = (RadioButton) findViewById(R.id.rbMoney3);
		cbMsgTip = (CheckBox) findViewById(R.id.cbMsgTip);
		csPayType = (CustomerSpinner) findViewById(R.id.csPayType);

		csPayType.setTitle("请选择支付方式");
		listPayType = Arrays.asList(getResources().getStringArray(
				R.array.array_paytype));
		csPayType.setList(listPayType);
		// Position 0 makes "wx" the default channel.
		csPayType.setSelection(0);

		tvSubmit.setOnClickListener(this);
		rbMoney1.setOnClickListener(this);
		rbMoney2.setOnClickListener(this);
		rbMoney3.setOnClickListener(this);

		tvSendTo.setText(user.getNickername());
		etBaoAmount.setSelection(etBaoAmount.getText().toString().length());
		etBaoAmount.addTextChangedListener(tw);
		// Toggling the reminder recomputes at once; before the balance arrives, setPayInfo just
		// shows 0.00.
		cbMsgTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean ckecked) {
				setPayInfo(etBaoAmount.getText().toString(), ckecked);
			}
		});
	}

	TextWatcher tw = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// Recalculating waits for the balance reply; before it, typing changes nothing, and the
			// reply works the totals out from what was typed by then.
			if (canSendHongbao) {
				setPayInfo(etBaoAmount.getText().toString(),
						cbMsgTip.isChecked());
			}
		}
	};

	/**
	 * Adds the typed amount and, if checked, the reminder fee, then compares the sum with the
	 * balance. Example: balance 5, amount "8", fee 1 checked gives a total of 9; 5 < 9, so the
	 * other-payment rows appear showing 9 - 5 = 4.
	 */
	private void setPayInfo(String hongbao, boolean isMsgCkeck) {
		if (balanceInfo == null) {
			tvPayMoney.setText("0.00");
			llMsgPay.setVisibility(View.GONE);
			llOtherPAY.setVisibility(View.GONE);
			llPayType.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
		} else {
			double balance = balanceInfo.getUserbalance();// 余额
			double msgMoney = 0;
			if (isMsgCkeck) {
				msgMoney = balanceInfo.getSend_message_money();// 发送消息金额
				llMsgPay.setVisibility(View.VISIBLE);
			} else {
				llMsgPay.setVisibility(View.GONE);
			}
			// An empty amount, or a lone decimal point being typed, counts as 0, so only the
			// reminder fee is shown.
			double allMoney = Double
					.parseDouble(TextUtils.isEmpty(hongbao) || hongbao.equals(".") ? "0" : hongbao)
					+ msgMoney;
			tvPayMoney.setText(NumberFormatUtil.numPoint2(String
					.valueOf(allMoney)));
			// An exact match counts as covered, so no extra payment rows appear.
			if (balance >= allMoney) {
				llOtherPAY.setVisibility(View.GONE);
				llPayType.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
			} else {
				llOtherPAY.setVisibility(View.VISIBLE);
				llPayType.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				tvOtherPAY.setText(NumberFormatUtil.numPoint2(String
						.valueOf(allMoney - balance)));
			}
		}
	}

	/**
	 * Copies the checked preset's label without "元" into the amount field. If none is checked, the
	 * text is left unchanged. Setting the text fires the watcher, which recomputes only once
	 * canSendHongbao is true.
	 */
	private void setBaoMoney() {
		if (rbMoney1.isChecked()) {
			etBaoAmount.setText(rbMoney1.getText().toString().replace("元", ""));
		}
		if (rbMoney2.isChecked()) {
			etBaoAmount.setText(rbMoney2.getText().toString().replace("元", ""));
		}
		if (rbMoney3.isChecked()) {
			etBaoAmount.setText(rbMoney3.getText().toString().replace("元", ""));
		}
		etBaoAmount.setSelection(etBaoAmount.getText().toString().length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 处理支付控件返回的支付结果
		 */
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// Any result code other than RESULT_OK is ignored, so no toast is shown.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - payment succeed
				 * "fail"    - payment failed
				 * "canceld" - user canceled
				 * "invalid" - payment plugin not installed
				 */
				dealPayResult(result);
			}
		}
	}

	/**
	 * Only "success" leads to a server check; any other string than the four listed does nothing.
	 */
	private void dealPayResult(String result) {
		if (result.equals("success")) {// 支付成功
			queryPayResult();
		} else if (result.equals("fail")) {// 支付失败
			ToastUtil.showToast("支付失败");
		} else if (result.equals("canceld")) {// 用户取消支付
			ToastUtil.showToast("用户取消支付");
		} else if (result.equals("invalid")) {// 您的手机未安装支付控件
			ToastUtil.showToast("您的手机未安装支付控件");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbMoney1:
			setBaoMoney();
			break;
		case R.id.rbMoney2:
			setBaoMoney();
			break;
		case R.id.rbMoney3:
			setBaoMoney();
			break;
		case R.id.tvSubmit:
			if (canSendHongbao) {
				sendHongbao();// 发送红包
			} else {
				ToastUtil.showToast("余额获取失败，请退出后重试");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void clickBack() {
	}

	// 发送红包
	private void sendHongbao() {
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
		} else {
			String hongbaoAmount = etBaoAmount.getText().toString();
			if (TextUtils.isEmpty(hongbaoAmount)) {
				ToastUtil.showToast("请输入红包金额");
			} else {
				// Reads back the total as displayed, then takes off the reminder fee to get the
				// hongbao amount. Example: display "2.50" with a fee of 1 gives 1.5, which is
				// rejected as under 2.
				double money = Double.parseDouble(tvPayMoney.getText()
						.toString());// 可发红包金额+消息提醒金额
				double msgMoney = 0;
				if (cbMsgTip.isChecked()) {
					msgMoney = balanceInfo.getSend_message_money();// 消息提醒金额
				}
				if (money - msgMoney < 2) {
					ToastUtil.showToast("红包金额必须2元或以上");
				} else {
					// Rounds to cents so float noise is not sent; for example 2.9999999997 becomes
					// 3.0.
					money = Math.round((money - msgMoney) * 100) / 100.0;
					showLoading("加载中...");
					RequestParams params = new RequestParams("utf-8");
					params.addQueryStringParameter("receive_userid", user.getId() + "");
					params.addQueryStringParameter("money", money + "");
					params.addQueryStringParameter("send_message",
							etBaoJiyu.getText().toString());
					// A selection past position 1 sends no channel at all.
					if (csPayType.getSelectedItemPosition() == 0) {
						params.addQueryStringParameter("channel", "wx");
					} else if (csPayType.getSelectedItemPosition() == 1) {
						params.addQueryStringParameter("channel", "alipay");
					}
					if (cbMsgTip.isChecked()) {
						params.addQueryStringParameter("need_send_message", "1");
					} else {
						params.addQueryStringParameter("need_send_message", "0");
					}
					// The task id 10023 is what reqeustSuccess and reqeustFailure switch on.
					mFujinBusiness.sendHongbao(10023, params, mHandler);
				}
			}
		}
	}

	// 获取余额
	private void getBalance() {
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
		} else {
			showLoading("加载中...");
			RequestParams params = new RequestParams("utf-8");
			mFujinBusiness.getBalance(10022, params, mHandler);
		}
	}

	// 查询支付结果
	private void queryPayResult() {
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
		} else {
			showLoading("加载中...");
			RequestParams params = new RequestParams("utf-8");
			// Relies on orderNo having been set in reqeustFailure, which launches payment only
			// when an order number is present.
			params.addQueryStringParameter("order_no", orderNo.getOrderNo());
			mFujinBusiness.queryPayResult(10026, params, mHandler);
		}
	}

	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case 10022:// 获取余额结果
			if (null != result) {
				if (result.getResult() == 1) {// 处理余额结果
					// A result of 1 means the data holds the balance JSON.
					balanceInfo = JSON.parseObject(result.getData(),
							BalanceInfo.class);
					if (balanceInfo != null) {
						tvBalance.setText(NumberFormatUtil.numPoint2(String
								.valueOf(balanceInfo.getUserbalance())));
						tvMsgPay
								.setText(NumberFormatUtil.numPoint2(String
										.valueOf(balanceInfo
												.getSend_message_money())));
						// The flag is set before setBaoMoney so that its setText passes through
						// the watcher; the explicit setPayInfo after it covers the case where no
						// preset is checked and the text does not change.
						canSendHongbao = true;
						setBaoMoney();// 红包金额
						setPayInfo(etBaoAmount.getText().toString(), cbMsgTip.isChecked());
					} else {
						ToastUtil.showToast("余额获取失败");
					}
				} else {
					ToastUtil.showToast(result.getMessage());
				}
			}
			break;
		case 10023:// 发送红包结果
			if (null != result && result.getResult() == 1) {
				ToastUtil.showToast(result.getMessage());
				if (isFromUserDetail) {
					// Tells the calling user-detail screen that a hongbao was sent.
					setResult(10007);
				}
				finish();
			}
			break;
		case 10026:// 查询支付结果结果
			if (null != result && result.getResult() == 1) {
				ToastUtil.showToast(result.getMessage());
				if (isFromUserDetail) {
					setResult(10007);
				}
				finish();
			}
			break;
		}
	}

	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case 10023:
			// 余额不足时返回支付凭据，转入支付页面
			if (null != result && result.getResult() == 2) {
				Intent intent = new Intent();
				String packageName = getPackageName();
				ComponentName componentName = new ComponentName(packageName,
						packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName);
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
						result.getData());
				orderNo = JSON.parseObject(result.getData(), OrderNo.class);
				// Payment starts only if an order number exists, since the later pay-result query
				// needs it.
				if (orderNo != null && !TextUtils.isEmpty(orderNo.getOrderNo())) {
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
					Log.e("111", "OrderNo == " + orderNo.getOrderNo());
				} else {
					ToastUtil.showToast("支付订单生成失败");
				}
			}
			break;
		}
	}

	@Override
	protected void reqeustNotNet(int taskId) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so a recreated activity can still query the order
		// after payment returns.
		outState.putSerializable("orderNo", orderNo);
	}

}
