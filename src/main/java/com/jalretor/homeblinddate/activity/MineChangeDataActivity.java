/*
 * Edits a user profile that arrives as a ShowUserInfo extra and sends the edited values back to
 * the server. onCreate reads the caller's int under "arg1" and the profile under "arg2", binds the
 * views, then fills each field from the profile. Spinner choices come from string arrays, and
 * getSelectPosition matches stored values to entries by their exact text. The birthday changes
 * through a picker, with a watcher refreshing age and zodiac. The residence changes through an
 * area query plus a "user_check_area" broadcast, whose receiver lives from onCreate to onDestroy.
 * Server replies come back through reqeustSuccess, dispatched by task id.
 */
package com.jalretor.homeblinddate.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.ListData;
import com.jalretor.homeblinddate.bean.ProvinceInfo;
import com.jalretor.homeblinddate.bean.ShowUserInfo;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.business.UserBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.ChinaDate;
import com.jalretor.homeblinddate.utils.DateTools;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.view.BirthdayDatePicker;
import com.jalretor.homeblinddate.view.CustomerSpinner;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Click handling for the back icon, save text and the two clickable rows goes through the single
 * onClick below.
 */
public class MineChangeDataActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Source of every shown field, read from the "arg2" extra; the area receiver overwrites its
	 * residence names, and save sends those names from here rather than from the view.
	 */
	private ShowUserInfo userInfo;
	/**
	 * 本页面关于 个人资料的内容 需要传递过来一个数据,userInfo,一切的信息由这个属性传递
	 */

	private TextView tvMySave, tvMyAge, tvMyID, tvMySex, tvMyOften, tvMyShengxiao, tvMyXingzuo, tvMyBirthday, tvMyHomeTown;
	private LinearLayout llMyOften;
	private LinearLayout llMyBirthday;
	private EditText etMyNickname, etMyIntroduce;
	private ImageView ivMyChangeBack;
	private CustomerSpinner csMyHeight, csMyEducation, csMySalary, csMyMarry, csMyMinzu,
			csMyWeight, csMyHangye, csMyZhiwei, csMyFumuzhu;
	/**
	 * Each list holds the entries of one spinner, and its position doubles as the spinner's index,
	 * so save reads the chosen text as list.get(selectedPosition).
	 */
	private List<String> listHeight, listEducation, listSaraly, listMarryInfo, listMinzu, listWeight, listHangye,
			listZhiwei, listFumuzhu;

	/**
	 * Caller-supplied value from "arg1", handed back unchanged as the result code after a
	 * successful save.
	 */
	private int from = 0;
	private UserBusiness mUserBusiness;
	private MineBusiness mMineBusiness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_change_data_activity);
		// Both extras are read before initViews and initData, because initData dereferences
		// userInfo at once.
		from = getIntent().getIntExtra("arg1", 0);
		userInfo = (ShowUserInfo) getIntent().getSerializableExtra("arg2");
		initViews();
		initData();
		mUserBusiness = new UserBusiness(mContext);
		mMineBusiness = new MineBusiness(mContext);
		initBroadcast();
	}
	
	/**
	 * The receiver stays registered until onDestroy unregisters it, so each register needs that
	 * matching call.
	 */
	private void initBroadcast() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("user_check_area");
		registerReceiver(mReceiver, localIntentFilter);
	}

	/**
	 * Fills each widget from userInfo; spinners are given a title, their list and then a
	 * selection, in that order.
	 */
	private void initData() {
		etMyIntroduce.setText(userInfo.getIntroduce());
		tvMyID.setText(userInfo.getId() + "");
		etMyNickname.setText(userInfo.getNickername());
		tvMySex.setText(userInfo.getSex());

		/**
		 * ======初始化生日,年龄,生肖星座===============================初始化生日,年龄,生肖星座======================================================
		 * **********************************************************************************************************************
		 * ******************************初始化生日,年龄,生肖星座=====================================================================
		 */
		if (userInfo.getBirthday() == 0) {
			// A birthday of 0 means none is set, so the date and all three derived fields are
			// blanked.
			tvMyBirthday.setText("");
			tvMyAge.setText("");
			tvMyShengxiao.setText("");
			tvMyXingzuo.setText("");
		} else {
			// The stored birthday is a millisecond timestamp, shown in a year-month-day form with
			// Chinese unit characters. The watcher is attached in initViews, so this setText also
			// runs afterTextChanged; the lines below then overwrite age and zodiac from the
			// timestamp.
			tvMyBirthday.setText(DateTools.timeToDateFormat(userInfo.getBirthday(), "yyyy年MM月dd日"));

			try {
				// If the age can't be worked out, only the age is blanked; the date and zodiac
				// lines still run.
				tvMyAge.setText(DateTools.getAge(userInfo.getBirthday()) + "岁");
			} catch (Exception e) {
				e.printStackTrace();
				tvMyAge.setText("");
			}

			tvMyShengxiao.setText(ChinaDate.queryNongLiShuXing(new Date(userInfo.getBirthday())));
			tvMyXingzuo.setText(DateTools.getXingzuo(userInfo.getBirthday()));
		}

		/**
		 * ======初始化身高================================================初始化身高====================================================
		 * **********************************************************************************************************************
		 * ******************************初始化身高=====================================================================
		 */

		csMyHeight.setTitle("请选择身高");
		// Heights 139 and 201 act as the two end markers, mapped to the first and last entry. Any
		// other value is matched as text, e.g. 170 becomes "170cm"; with no such entry the search
		// falls back to index 0.
		listHeight = Arrays.asList(getResources().getStringArray(R.array.array_height));
		csMyHeight.setList(listHeight);
		if (userInfo.getHeight() == 139) {
			csMyHeight.setSelection(0);

		} else if (userInfo.getHeight() == 201) {
			csMyHeight.setSelection(listHeight.size() - 1);
		} else {
			csMyHeight.setSelection(getSelectPosition(userInfo.getHeight() + "cm", listHeight));

		}

		// ======初始化学历================================================初始化学历====================================================
		// **********************************************************************************************************************
		// ******************************初始化学历=====================================================================

		csMyEducation.setTitle("请选择学历");
		listEducation = Arrays.asList(getResources().getStringArray(R.array.array_education));
		csMyEducation.setList(listEducation);
		csMyEducation.setSelection(getSelectPosition(userInfo.getXueli(), listEducation));

		// ======初始化月收入================================================初始化月收入====================================================
		// **********************************************************************************************************************
		// ******************************初始化月收入=====================================================================

		csMySalary.setTitle( "请选择月收入");
		listSaraly = Arrays.asList(getResources().getStringArray(R.array.array_salary));
		csMySalary.setList(listSaraly);

		// Income is stored as a range. A maximum of 3000 or less picks entry 0, a minimum above
		// 15000 picks the last entry. Otherwise the text is built as, e.g., 5000 and 8000 giving
		// "5000-8000元".
		if (userInfo.getMaxincome() <= 3000) {
			csMySalary.setSelection(0);
		} else if (userInfo.getMinincome() > 15000) {
			csMySalary.setSelection(listSaraly.size() - 1);
		} else {
			csMySalary.setSelection(
					getSelectPosition(userInfo.getMinincome() + "-" + userInfo.getMaxincome() + "元", listSaraly));
		}

		// ======初始化家乡================================================初始化家乡====================================================
		// **********************************************************************************************************************
		// ******************************初始化家乡=====================================================================
		
		tvMyHomeTown.setText(userInfo.getAddressshow());
		
		// ======初始化常住地================================================初始化常住地====================================================
		// **********************************************************************************************************************
		// ******************************初始化常住地=====================================================================
		
		tvMyOften.setText(userInfo.getLive_addressshow());
		
		// ======初始化婚姻状态================================================初始化婚姻状态====================================================
		// **********************************************************************************************************************
		// ******************************初始化婚姻状态=====================================================================
		
		csMyMarry.setTitle("请选择婚姻状态");
		listMarryInfo = Arrays.asList(getResources().getStringArray(R.array.array_marry_info));
		csMyMarry.setList(listMarryInfo);
		csMyMarry.setSelection(getSelectPosition(userInfo.getMaritalstatus(), listMarryInfo));
		
		// ======初始化民族================================================初始化民族====================================================
		// **********************************************************************************************************************
		// ******************************初始化民族=====================================================================
		
		csMyMinzu.setTitle("请选择民族");
		listMinzu = Arrays.asList(getResources().getStringArray(R.array.array_minzu));
		csMyMinzu.setList(listMinzu);
		csMyMinzu.setSelection(getSelectPosition(userInfo.getNation(), listMinzu));

		// ======初始化体重================================================初始化体重====================================================
		// **********************************************************************************************************************
		// ******************************初始化体重=====================================================================
		
		csMyWeight.setTitle("请选择体重");
		listWeight = Arrays.asList(getResources().getStringArray(R.array.array_weight));
		csMyWeight.setList(listWeight);

		// Weight 39 or less picks the first entry and 121 or more the last; otherwise, e.g., 60 is
		// looked up as "60公斤".
		if (userInfo.getWeight() <= 39) {
			csMyWeight.setSelection(0);
		} else if (userInfo.getWeight() >= 121) {
			csMyWeight.setSelection(listWeight.size() - 1);
		} else {
			csMyWeight.setSelection(getSelectPosition(userInfo.getWeight() + "公斤", listWeight));
		}

		// ======初始化行业================================================初始化行业====================================================
		// **********************************************************************************************************************
		// ******************************初始化行业=====================================================================
		
		csMyHangye.setTitle("请选择行业");
		listHangye = Arrays.asList(getResources().getStringArray(R.array.array_hangye));
		csMyHangye.setList(listHangye);
		csMyHangye.setSelection(getSelectPosition(userInfo.getCompanytype(), listHangye));
		
		// ======初始化职位================================================初始化职位====================================================
		// **********************************************************************************************************************
		// ******************************初始化职位=====================================================================
		
		csMyZhiwei.setTitle("请选择职位");
		listZhiwei = Arrays.asList(getResources().getStringArray(R.array.array_zhiwei));
		csMyZhiwei.setList(listZhiwei);
		csMyZhiwei.setSelection(getSelectPosition(userInfo.getVocation(), listZhiwei));
		
		// ======初始化父母住================================================初始化父母住======================================================
		// **********************************************************************************************************************
		// ******************************初始化父母住=====================================================================
		
		csMyFumuzhu.setTitle("与对方父母住");
		listFumuzhu = Arrays.asList(getResources().getStringArray(R.array.array_fumuzu));
		csMyFumuzhu.setList(listFumuzhu);
		csMyFumuzhu.setSelection(getSelectPosition(userInfo.getParenttongzhu(), listFumuzhu));
	}

	
	/**
	 * Binds every view and wires listeners; it must run before initData, which writes into these
	 * fields.
	 */
	private void initViews() {
		ivMyChangeBack = (ImageView) findViewById(R.id.ivMyChangeBack);
		tvMySave = (TextView) findViewById(R.id.tvMySave);
		tvMyID = (TextView) findViewById(R.id.tvMyID);
		tvMySex = (TextView) findViewById(R.id.tvMySex);
		tvMyAge = (TextView) findViewById(R.id.tvMyAge);
		tvMyHomeTown = (TextView) findViewById(R.id.tvMyHomeTown);
		tvMyOften = (TextView) findViewById(R.id.tvMyOften);
		tvMyShengxiao = (TextView) findViewById(R.id.tvMyShengxiao);
		tvMyXingzuo = (TextView) findViewById(R.id.tvMyXingzuo);
		tvMyBirthday = (TextView) findViewById(R.id.tvMyBirthday);
		etMyNickname = (EditText) findViewById(R.id.etMyNickname);
		etMyIntroduce = (EditText) findViewById(R.id.etMyIntroduce);

		csMyHeight = (CustomerSpinner) findViewById(R.id.csMyHeight);
		csMyEducation = (CustomerSpinner) findViewById(R.id.csMyEducation);
		csMySalary = (CustomerSpinner) findViewById(R.id.csMySalary);
		csMyMarry = (CustomerSpinner) findViewById(R.id.csMyMarry);
		csMyMinzu = (CustomerSpinner) findViewById(R.id.csMyMinzu);
		csMyWeight = (CustomerSpinner) findViewById(R.id.csMyWeight);
		csMyHangye = (CustomerSpinner) findViewById(R.id.csMyHangye);
		csMyZhiwei = (CustomerSpinner) findViewById(R.id.csMyZhiwei);
		csMyFumuzhu = (CustomerSpinner) findViewById(R.id.csMyFumuzhu);

		llMyBirthday = (LinearLayout) findViewById(R.id.llMyBirthday);
		llMyOften = (LinearLayout) findViewById(R.id.llMyOften);
		llMyOften.setOnClickListener(this);
		llMyBirthday.setOnClickListener(this);
		ivMyChangeBack.setOnClickListener(this);
		tvMySave.setOnClickListener(this);
		// The watcher keeps age and zodiac in step with whatever text the birthday picker writes.
		tvMyBirthday.addTextChangedListener(birthdayWatcher);

	}

	/**
	 * Derives age, zodiac animal and star sign from the displayed birthday text each time it
	 * changes.
	 */
	TextWatcher birthdayWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the view rather than the Editable argument; both hold the same text here.
			String bir = tvMyBirthday.getText().toString();

			if (TextUtils.isEmpty(bir)) {
				tvMyAge.setText("");
				tvMyShengxiao.setText("");
				tvMyXingzuo.setText("");
			} else {

				/** 年龄 */
				try {
					// Each value is parsed and computed in its own try, so a failure blanks only
					// that one field.
					tvMyAge.setText(DateTools.getAge(DateTools.StrToDate2(bir)) + "岁");
				} catch (Exception e) {
					e.printStackTrace();
					tvMyAge.setText("");
				}

				/** 生肖 */
				try {
					tvMyShengxiao.setText(ChinaDate.queryNongLiShuXing(DateTools.StrToDate2(bir)));
				} catch (Exception e) {
					e.printStackTrace();
					tvMyShengxiao.setText("");
				}

				/** 星座 */
				try {
					tvMyXingzuo.setText(DateTools.getXingzuo(DateTools.StrToDate2(bir)));
				} catch (Exception e) {
					e.printStackTrace();
					tvMyXingzuo.setText("");
				}

			}
		}
	};

	/**
	 * Dispatches by view id; ids with no case are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMyChangeBack:
			finish();
			break;

		case R.id.tvMySave:
			changeMyIntrodece();
			break;
		case R.id.llMyBirthday:
			// With no birthday shown, the picker opens on 31 December 1990; otherwise it opens on
			// the current text, and it writes the chosen date back into tvMyBirthday.
			if (TextUtils.isEmpty(tvMyBirthday.getText().toString())) {
				BirthdayDatePicker dateTimePicKDialog = new BirthdayDatePicker(this,
						"1990年12月31日");
				dateTimePicKDialog.dateTimePicKDialog(tvMyBirthday);
			} else {
				BirthdayDatePicker dateTimePicKDialog = new BirthdayDatePicker(this,
						tvMyBirthday.getText().toString());
				dateTimePicKDialog.dateTimePicKDialog(tvMyBirthday);
			}
			break;
		/** llMyOften :常住地 */
		case R.id.llMyOften:
			getProvince();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取省份
	 */
	private void getProvince() {
		// Asks for the top level of areas: type "1" with an empty parentId. The reply arrives in
		// reqeustSuccess under GET_AREA_INFO.
		showLoading("加载中...");
		RequestParams mRequestParams = new RequestParams("utf-8");
		mRequestParams.addQueryStringParameter("type", "1");
		mRequestParams.addQueryStringParameter("parentId", "");

		mUserBusiness.queryArea(Constants.GET_AREA_INFO, mRequestParams, mHandler);
	}
	
	/**
	 * 修改个人信息
	 */
	private void changeMyIntrodece() {
		// Without a network, only a toast is shown and no request is built.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));

		} else {
			showLoading("加载中...");
			RequestParams mRequestParams = new RequestParams();
			
			String introduce = etMyIntroduce.getText().toString();
			String nickname = etMyNickname.getText().toString();
			// Turns the displayed date into dash form, e.g. "1990年12月31日" becomes "1990-12-31". An
			// empty birthday is sent as an empty string.
			String birthday = tvMyBirthday.getText().toString().replace("年", "-").replace("月", "-").replace("日", "");
			
			String heightStr = listHeight.get(csMyHeight.getSelectedItemPosition());
			int height ;
			// Reverses the height markers used in initData: an "以上" entry becomes 201, an "以下"
			// entry 139. Any other entry must read as digits plus "cm" for parseInt to succeed.
			if(heightStr.contains("以上")){
				height = 201;
			}else if(heightStr.contains("以下")){
				height = 139;
			}else{
				height = Integer.parseInt(heightStr.replace("cm", ""));
			}
			
			String education = listEducation.get(csMyEducation.getSelectedItemPosition());
			
			String salary = listSaraly.get(csMySalary.getSelectedItemPosition());
			int min, max;
			
			// An "以下" entry sends the range 0–3000. Other entries must have the form "min-max元",
			// e.g. "5000-8000元" splits on the dash into 5000 and 8000.
			if(salary.contains("以下")){
				min = 0;
				max = 3000;
			}else if(salary.contains("以上")){
				// The top "以上" entry is sent as 15001–15002. That minimum is above 15000, so
				// initData selects the last entry again on the next load.
				min = 15001;
				max = 15002;
			}else{
				salary= salary.replace("元", "");
				min = Integer.parseInt(salary.split("-")[0]);
				max = Integer.parseInt(salary.split("-")[1]);
			}
			
			String marry = listMarryInfo.get(csMyMarry.getSelectedItemPosition());
			
			String minzu = listMinzu.get(csMyMinzu.getSelectedItemPosition());
			
			String weightStr = listWeight.get(csMyWeight.getSelectedItemPosition());
			int weight;
			// The "以下" entry becomes 39 and "以上" becomes 141. Both fall in the end ranges initData
			// tests (≤39, ≥121), so they reload as the first and last entries.
			if(weightStr.contains("以下")){
				weight = 39;
			}else if(weightStr.contains("以上")){
				weight = 141;
			}else{
				weight = Integer.parseInt(weightStr.replace("公斤", ""));
			}
			
			String hangye = listHangye.get(csMyHangye.getSelectedItemPosition());
			
			String zhiwei = listZhiwei.get(csMyZhiwei.getSelectedItemPosition());
			
			String fumuzhu = listFumuzhu.get(csMyFumuzhu.getSelectedItemPosition());

			// All fields go as query parameters under the server's own names, such as "nickername"
			// and "parenttongzhu".
			mRequestParams.addQueryStringParameter("introduce", introduce);
			mRequestParams.addQueryStringParameter("nickername", nickname);
			mRequestParams.addQueryStringParameter("birthdayTime", birthday);
			Log.e("111", "birthday = " + birthday);
			mRequestParams.addQueryStringParameter("height", String.valueOf(height));
			mRequestParams.addQueryStringParameter("xueli", education);
			mRequestParams.addQueryStringParameter("minincome", String.valueOf(min));
			mRequestParams.addQueryStringParameter("maxincome", String.valueOf(max));
			// Residence is sent from userInfo, which the area receiver updates, not from the
			// tvMyOften text.
			mRequestParams.addQueryStringParameter("live_province_name", userInfo.getLive_province_name());
			mRequestParams.addQueryStringParameter("live_city_name", userInfo.getLive_city_name());
			mRequestParams.addQueryStringParameter("live_county_name", userInfo.getLive_county_name());
			mRequestParams.addQueryStringParameter("maritalstatus", marry);
			mRequestParams.addQueryStringParameter("nation", minzu);
			mRequestParams.addQueryStringParameter("weight", String.valueOf(weight));
			mRequestParams.addQueryStringParameter("companytype", hangye);
			mRequestParams.addQueryStringParameter("vocation", zhiwei);
			mRequestParams.addQueryStringParameter("parenttongzhu", fumuzhu);

			// The reply returns to reqeustSuccess under CHANGE_MY_INTRODUCE.
			mMineBusiness.changeMyInfo(Constants.CHANGE_MY_INTRODUCE,
					mRequestParams, mHandler);
		}
	}

	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case Constants.GET_AREA_INFO:
			// The data string is parsed as ListData, and its list field is then parsed again as an
			// array of ProvinceInfo.
			if (result != null && !TextUtils.isEmpty(result.getData())) {
				ListData listData = JSON.parseObject(result.getData(),
						ListData.class);
				if (!TextUtils.isEmpty(result.getData())) {
					
					List<ProvinceInfo> mList = JSONArray.parseArray(
							listData.getList(), ProvinceInfo.class);
					
					if (mList != null && mList.size() > 0) {
						Intent i = new Intent(this, UserProvinceActivity.class);
						// The province list goes to UserProvinceActivity as a Serializable extra
						// under "arg1". An empty or null list gives a toast instead.
						i.putExtra("arg1", (Serializable)mList);
						startActivity(i);
					} else {
						ToastUtil.showToast("暂无数据");
					}
				}
			}
			break;
		case Constants.CHANGE_MY_INTRODUCE:
			if (result != null) {
				if(result.getResult() == 1){
					// Result code 1 means success: the caller gets back its own "arg1" value as
					// the result code, and the screen closes. Any other code shows the server's
					// message; a null result does nothing.
					setResult(from);
					ToastUtil.showToast("修改成功");
					finish();
				}else{
					ToastUtil.showToast(result.getMessage());
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Empty: this screen adds nothing of its own on a failed request.
	 */
	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {

	}

	/**
	 * Empty: this screen adds nothing of its own when no network is available at request time.
	 */
	@Override
	protected void reqeustNotNet(int taskId) {

	}
	
	@Override
	protected void clickBack() {
		
	}

	
	/**
	 * Linear search by equals. It returns the first matching index, or 0 when nothing matches, so
	 * unknown or null values select the first entry, e.g. "165cm" absent from the list gives 0.
	 */
	public static int getSelectPosition(String data, List<String> list){
		for(int i=0; i<list.size(); i++){
			if(list.get(i).equals(data)){
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initBroadcast; it runs after super.onDestroy.
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * Handles the chosen area, passed as a HashMap under "arg1" with keys "province" and,
	 * optionally, "area", "contry" and "town".
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("user_check_area")){
				HashMap<String, String> maps = (HashMap<String, String>) intent.getSerializableExtra("arg1");
				
				// The display text joins the values present in order, province + area + contry +
				// town, with no separator.
				String areaInfo = maps.get("province");
				if (maps.containsKey("area")) {
					areaInfo += maps.get("area");
				}
				if (maps.containsKey("contry")) {
					areaInfo += maps.get("contry");
				}
				if (maps.containsKey("town")) {
					areaInfo += maps.get("town");
				}
				
				Log.e("111", "areaInfo  111  == " + areaInfo);
				
				tvMyOften.setText(areaInfo);
				// Only province, area and contry are stored in userInfo for saving; "town" appears
				// only in the displayed text. Keys that are absent are stored as null.
				userInfo.setLive_province_name(maps.get("province"));
				userInfo.setLive_city_name(maps.get("area"));
				userInfo.setLive_county_name(maps.get("contry"));
			}
		}
	};
}
