/*
 * Offers three text rows that each open MineCollectActivity and pass an integer extra arg1 to say
 * which row was tapped. The fragment sends no network requests, so its BaseFragment request
 * callbacks are empty.
 */
package com.jalretor.homeblinddate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.MineCollectActivity;
import com.jalretor.homeblinddate.base.BaseFragment;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;

public class Mine_Foot_Fragment extends BaseFragment implements View.OnClickListener{
	private TextView tvMyCollect,tvISaw,tvSawMe;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_mine_foot, container,false);
		initView(v);
		return v;
	}
	
	private void initView(View v){
		tvMyCollect=(TextView) v.findViewById(R.id.tvMyCollect);
		tvISaw=(TextView) v.findViewById(R.id.tvISaw);
		tvSawMe=(TextView) v.findViewById(R.id.tvSawMe);
		
		tvMyCollect.setOnClickListener(this);
		tvISaw.setOnClickListener(this);
		tvSawMe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every row opens the same activity. Only arg1 differs: 1 for tvMyCollect, 2 for tvISaw
		// and 3 for tvSawMe, and that number is all that tells the three taps apart.
		Intent intent;
		switch (v.getId()) {
		case R.id.tvMyCollect:
			intent=new Intent(mActivity,MineCollectActivity.class);
			intent.putExtra("arg1", 1);
			startActivity(intent);
			break;
		case R.id.tvISaw:
			intent=new Intent(mActivity,MineCollectActivity.class);
			intent.putExtra("arg1", 2);
			startActivity(intent);
			break;
		case R.id.tvSawMe:
			intent=new Intent(mActivity,MineCollectActivity.class);
			intent.putExtra("arg1", 3);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Empty because nothing in this fragment starts a request, so no task id ever needs handling
	 * here or in the two callbacks below.
	 */
	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		
	}

	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {
		
	}

	@Override
	protected void reqeustNotNet(int taskId) {
		
	}

}
