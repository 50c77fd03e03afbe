/*
 * Shows the user's balance and the totals of sent and received red packets and zhaoqin money, and
 * opens the matching detail screen when a row is tapped. Creating the view binds the rows and at
 * once asks MineBusiness for the balance. The reply arrives through the BaseFragment callbacks
 * reqeustSuccess or reqeustFailure, which fill the text views and tell the
 * OnReflashFinishedListener that the refresh is over. A MyEvent from "MyAccount" starts another
 * fetch, and so does the cash-out screen when it returns result code 10006. The balanceInfo field
 * keeps the last parsed reply and decides whether the cash-out row can open.
 */
package com.jalretor.homeblinddate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.MineGetCashActivity;
import com.jalretor.homeblinddate.activity.MineReceivedCailiActivity;
import com.jalretor.homeblinddate.activity.MineReceivedHongbaoActivity;
import com.jalretor.homeblinddate.activity.MineSendedCailiActivity;
import com.jalretor.homeblinddate.activity.MineSendedHongbaoActivity;
import com.jalretor.homeblinddate.base.BaseFragment;
import com.jalretor.homeblinddate.bean.BalanceInfo;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.eventbus.MyEvent;
import com.jalretor.homeblinddate.utils.NumberFormatUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

public class Mine_Account_Fragment extends BaseFragment implements View.OnClickListener{
	private LinearLayout llGetCash,llSendHongbao,llReceiveHongbao,llSendZhaoqin,llReceiveZhaoqin;
	private TextView tvBalance,tvSendHongbao,tvReceiveHongbao,tvSendZhaoqin,tvReceiveZhaoqin;
	
	private MineBusiness mMineBusiness;
	private BalanceInfo balanceInfo;
	/**
	 * Every fetch calls this listener directly, whether it ends early, fails or succeeds, so it
	 * has to be set before onCreateView runs.
	 */
	private OnReflashFinishedListener onReflashFinishedListener;
	/**
	 * True for the first fetch and again after a cash-out returns, so the loading indicator shows
	 * on those fetches but not on event-driven refreshes.
	 */
	private boolean isFirst=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_mine_account, container,false);
		initView(v);
		return v;
	}
	
	private void initView(View v){
		llGetCash=(LinearLayout) v.findViewById(R.id.llGetCash);
		llSendHongbao=(LinearLayout) v.findViewById(R.id.llSendHongbao);
		llReceiveHongbao=(LinearLayout) v.findViewById(R.id.llReceiveHongbao);
		llSendZhaoqin=(LinearLayout) v.findViewById(R.id.llSendZhaoqin);
		llReceiveZhaoqin=(LinearLayout) v.findViewById(R.id.llReceiveZhaoqin);
		tvBalance=(TextView) v.findViewById(R.id.tvBalance);
		tvSendHongbao=(TextView) v.findViewById(R.id.tvSendHongbao);
		tvReceiveHongbao=(TextView) v.findViewById(R.id.tvReceiveHongbao);
		tvSendZhaoqin=(TextView) v.findViewById(R.id.tvSendZhaoqin);
		tvReceiveZhaoqin=(TextView) v.findViewById(R.id.tvReceiveZhaoqin);
		
		llGetCash.setOnClickListener(this);
		llReceiveHongbao.setOnClickListener(this);
		llSendHongbao.setOnClickListener(this);
		llSendZhaoqin.setOnClickListener(this);
		llReceiveZhaoqin.setOnClickListener(this);
		
		initData();
	}
	
	private void initData(){
		mMineBusiness=new MineBusiness(mActivity);	
		getBalanceInfo();
	}
	
	/**
	 * Only events whose from value is "MyAccount" trigger a reload; any other event is ignored.
	 */
	public void onEvent(MyEvent event){
        if(event.getFrom().equals("MyAccount")){
        	getBalanceInfo();
        }
    }
	
	private void getBalanceInfo(){
		// With no network the fetch stops before any loading indicator appears, but the listener
		// is still told the refresh has finished.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			onReflashFinishedListener.finishReflash();
			return;
		}
		
		if(isFirst){
			showLoading("加载中...");
		}
		// Cleared whether or not the indicator was shown, so each reset shows it for one fetch
		// only.
		isFirst=false;
		
		RequestParams params = new RequestParams();
		
		// The request carries no parameters; its reply comes back tagged with task id
		// GET_BALANCE_INFO.
		mMineBusiness.getBalanceInfo(Constants.GET_BALANCE_INFO, params, mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llGetCash:
			// balanceInfo stays null until a reply parses, and a later reply that parses to null
			// clears it again, so cash-out is refused in both cases.
			if(balanceInfo==null){
				ToastUtil.showToast("用户余额获取失败，请重新获取");
				return;
			}
			Intent intentQ=new Intent(mActivity,MineGetCashActivity.class);
			// The current balance goes to the cash-out screen as arg1. The screen is started for a
			// result so that onActivityResult can reload the figures.
			intentQ.putExtra("arg1", balanceInfo.getUserbalance());
			startActivityForResult(intentQ, 10006);
			break;
		case R.id.llSendHongbao:
			startActivity(new Intent(mActivity,MineSendedHongbaoActivity.class));
			break;
		case R.id.llReceiveHongbao:
			startActivity(new Intent(mActivity,MineReceivedHongbaoActivity.class));
			break;

		case R.id.llSendZhaoqin:
			startActivity(new Intent(mActivity,MineSendedCailiActivity.class));
			break;
		case R.id.llReceiveZhaoqin:
			startActivity(new Intent(mActivity,MineReceivedCailiActivity.class));
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10006 reloads, and isFirst is reset so the loading indicator shows
		// again; any other result leaves the figures unchanged.
		if(resultCode==10006){
			isFirst=true;
			getBalanceInfo();
		}
	}

	private void showData(BalanceInfo info){
		// All five amounts are formatted the same way: String.valueOf, then
		// NumberFormatUtil.numPoint2, then a yuan sign in front.
		tvBalance.setText("￥"+NumberFormatUtil.numPoint2(String.valueOf(info.getUserbalance())));
		tvSendHongbao.setText("￥"+NumberFormatUtil.numPoint2(String.valueOf(info.getSendRedPacketAllMoney())));
		tvReceiveHongbao.setText("￥"+NumberFormatUtil.numPoint2(String.valueOf(info.getReceiveRedPacketAllMoney())));
		tvSendZhaoqin.setText("￥"+NumberFormatUtil.numPoint2(String.valueOf(info.getSendZhaoQinAllMoney())));
		tvReceiveZhaoqin.setText("￥"+NumberFormatUtil.numPoint2(String.valueOf(info.getReceiveZhaoQinAllMoney())));
	}

	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case Constants.GET_BALANCE_INFO:
			if (result != null) {
				// The field is overwritten even when parsing yields null, and the cash-out row
				// checks it for that.
				balanceInfo=JSON.parseObject(result.getData(), BalanceInfo.class);
				if(balanceInfo!=null){
					showData(balanceInfo);
				}else{
					ToastUtil.showToast("余额获取失败");
				}
				onReflashFinishedListener.finishReflash();
			}
			break;
		}
	}

	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case Constants.GET_BALANCE_INFO:
			// A failure only ends the refresh; the figures on screen and balanceInfo stay as they
			// were.
			onReflashFinishedListener.finishReflash();
			break;
		}
	}

	@Override
	protected void reqeustNotNet(int taskId) {
		
	}
	
	public void setOnReflashFinishedListener(OnReflashFinishedListener onReflashFinishedListener){
		this.onReflashFinishedListener=onReflashFinishedListener;
	}
	
	public interface OnReflashFinishedListener{
		public void finishReflash();
	}

}
