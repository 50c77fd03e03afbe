/*
 * Shows the signed-in user's own profile (voice greeting, introduction, personal details and a
 * strip of photos) and lets the user edit it, record and play the voice greeting, and upload
 * photos. The profile is requested in getMyDetailInfo through MineBusiness. The reply arrives in
 * reqeustSuccess or reqeustFailure, which fill the views through showData and report the head
 * image to the OnGetMyDetailListener. Clicks open the edit, voice or image-picker screens, and
 * onActivityResult then refreshes the voice fields, reloads the profile, or starts addPhotos.
 * addPhotos logs in again for a session, uploads each picked file on a worker thread and posts one
 * message per file to handler. The listener must be set before the view is created, because
 * initView starts the first load and both its failure and success paths call the listener.
 */
package com.jalretor.homeblinddate.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalretor.homeblinddate.MyApplication;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.FujinUserPhotosActivity;
import com.jalretor.homeblinddate.activity.MineChangeDataActivity;
import com.jalretor.homeblinddate.activity.MineChangeVoiceActivity;
import com.jalretor.homeblinddate.activity.UserLoginActivity;
import com.jalretor.homeblinddate.adapter.MyBaseAdapter;
import com.jalretor.homeblinddate.base.ActivityManager;
import com.jalretor.homeblinddate.base.BaseFragment;
import com.jalretor.homeblinddate.bean.ShowUserInfo;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.eventbus.MyEvent;
import com.jalretor.homeblinddate.photocheck.MultiImageSelectorActivity;
import com.jalretor.homeblinddate.utils.DateTools;
import com.jalretor.homeblinddate.utils.PictureLoader;
import com.jalretor.homeblinddate.utils.PostFilesUtil;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.utils.Tools;
import com.jalretor.homeblinddate.view.ProgressHUD;
import com.jalretor.homeblinddate.view.ViewHolder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mine_Data_Fragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The picker request code is matched against requestCode; FROM_VOICE and FROM_BASE_DATA are
	 * sent as the "arg1" extra and later matched against resultCode in onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 2;// 从相册选择上传照片
	private static final int FROM_VOICE = 111;
	private static final int FROM_BASE_DATA = 112;
	private TextView tvMyVoice, tvIntroduce, tvMyData, tvMyDangan,
			tvMyWorkInfo, tvMyOther;
	private ImageView ivMyVoice;
	private LinearLayout llUploadHead;
	private TextView tvMyVoiceText, tvMyIntroduce, tvMyID, tvMyNickname,
			tvMySex, tvMyAge, tvMyHeight, tvMyEducation, tvMySaraly,
			tvMyHomeTown, tvMyOftenPlace, tvMyMarryInfo, tvMyMinzu,
			tvMyShengxiao, tvMyXingzuo, tvMyWeight, tvMyHangye, tvMyZhiwei,
			tvMyFumuZhu;
	private GridView nsgvMyPhotos;
	private OnGetMyDetailListener getMyDetailListener;
	private ShowUserInfo userInfo;
	/**
	 * Makes getMyDetailInfo show the loading dialog only on the first load and on the reload after
	 * returning from the edit screen; each request clears it.
	 */
	private boolean isFirst = true;
	/**
	 * Paths returned by the image picker. They are sent back as "default_list" to preselect them,
	 * and their count tells handler which upload message is the last one.
	 */
	private ArrayList<String> mSelectPath;
	private MineBusiness mMineBusiness;
	protected ProgressHUD mProgressHUD;
	/**
	 * On a "reflash_photos" broadcast, the photo string in the "arg1" extra replaces the one in
	 * userInfo and the strip is redrawn; userInfo must already be loaded when this fires.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("reflash_photos")) {
				userInfo.setPhotos(intent.getStringExtra("arg1"));
				showPhotos(userInfo.getPhotos());
				Log.e("111", userInfo.getPhotos());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine_data, container,
				false);
		// initView also starts the profile request and registers the broadcast receiver, so both
		// happen on every view creation.
		initView(view);
		return view;
	};

	private void initView(View view) {
		nsgvMyPhotos = (GridView) view.findViewById(R.id.nsgvMyPhotos);
		ivMyVoice = (ImageView) view.findViewById(R.id.ivMyVoice);
		llUploadHead = (LinearLayout) view.findViewById(R.id.llUploadHead);
		tvMyVoice = (TextView) view.findViewById(R.id.tvMyVoice);
		tvIntroduce = (TextView) view.findViewById(R.id.tvIntroduce);
		tvMyData = (TextView) view.findViewById(R.id.tvMyData);
		tvMyDangan = (TextView) view.findViewById(R.id.tvMyDangan);
		tvMyWorkInfo = (TextView) view.findViewById(R.id.tvMyWorkInfo);
		tvMyOther = (TextView) view.findViewById(R.id.tvMyOther);
		tvMyVoiceText = (TextView) view.findViewById(R.id.tvMyVoiceText);
		tvMyIntroduce = (TextView) view.findViewById(R.id.tvMyIntroduce);
		tvMyID = (TextView) view.findViewById(R.id.tvMyID);
		tvMyNickname = (TextView) view.findViewById(R.id.tvMyNickname);
		tvMySex = (TextView) view.findViewById(R.id.tvMySex);
		tvMyAge = (TextView) view.findViewById(R.id.tvMyAge);
		tvMyHeight = (TextView) view.findViewById(R.id.tvMyHeight);
		tvMyEducation = (TextView) view.findViewById(R.id.tvMyEducation);
		tvMySaraly = (TextView) view.findViewById(R.id.tvMySaraly);
		tvMyHomeTown = (TextView) view.findViewById(R.id.tvMyHomeTown);
		tvMyOftenPlace = (TextView) view.findViewById(R.id.tvMyOftenPlace);
		tvMyMarryInfo = (TextView) view.findViewById(R.id.tvMyMarryInfo);
		tvMyMinzu = (TextView) view.findViewById(R.id.tvMyMinzu);
		tvMyShengxiao = (TextView) view.findViewById(R.id.tvMyShengxiao);
		tvMyXingzuo = (TextView) view.findViewById(R.id.tvMyXingzuo);
		tvMyWeight = (TextView) view.findViewById(R.id.tvMyWeight);
		tvMyHangye = (TextView) view.findViewById(R.id.tvMyHangye);
		tvMyZhiwei = (TextView) view.findViewById(R.id.tvMyZhiwei);
		tvMyFumuZhu = (TextView) view.findViewById(R.id.tvMyFumuZhu);
		ivMyVoice.setOnClickListener(this);
		tvMyVoice.setOnClickListener(this);
		tvIntroduce.setOnClickListener(this);
		tvMyData.setOnClickListener(this);
		tvMyDangan.setOnClickListener(this);
		tvMyWorkInfo.setOnClickListener(this);
		tvMyOther.setOnClickListener(this);
		llUploadHead.setOnClickListener(this);
		// Requests made through this object report back on the inherited mHandler with a task id,
		// which arrives in the reqeustSuccess and reqeustFailure overrides below.
		mMineBusiness = new MineBusiness(mActivity);
		getMyDetailInfo();
		initBroadcast();
	}

	/**
	 * Registered on the host activity rather than the fragment; onDestroy unregisters it on the
	 * same activity.
	 */
	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("reflash_photos");
		mActivity.registerReceiver(mReceiver, filter);

	}

	/**
	 * Event-bus callback: only events whose source is "MyData" trigger a reload, and other sources
	 * are ignored.
	 */
	public void onEvent(MyEvent myEvent) {
		if (myEvent.getFrom().equals("MyData")) {
			getMyDetailInfo();
		}
	}

	/**
	 * A failed profile request tells the listener there is no head image, passing an empty string
	 * and false.
	 */
	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case Constants.GET_MY_DETAIL_INFO:
			getMyDetailListener.loadHead("", false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void reqeustNotNet(int taskId) {

	}

	private MediaPlayer mediaPlayer;

	/**
	 * Result 1 means success: the data JSON is parsed into ShowUserInfo, shown, cached in shared
	 * preferences, and its head image is passed to the listener. Any other result shows the
	 * server's message, and a null result does nothing.
	 */
	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult resultDate) {
		switch (taskId) {
		case Constants.GET_MY_DETAIL_INFO:
			if (resultDate != null) {
				if (resultDate.getResult() == 1) {
					userInfo = JSON.parseObject(resultDate.getData(),
							ShowUserInfo.class);
					if (userInfo != null) {
						showData(userInfo);
						SharePreUtil.getInstance().setUserInfo(userInfo);
						getMyDetailListener.loadHead(userInfo.getHeadimage(),
								true);
					} else {
						getMyDetailListener.loadHead("", false);
						ToastUtil.showToast("获取失败");
					}
				} else {
					ToastUtil.showToast(resultDate.getMessage());
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the voice recorder. Request code 1003 is never checked, because onActivityResult
		// recognises this screen by the FROM_VOICE result code.
		case R.id.tvMyVoice:// 语音
			if (userInfo != null) {
				Intent recoderIntent = new Intent(mActivity,
						MineChangeVoiceActivity.class);
				recoderIntent.putExtra("arg1", FROM_VOICE);
				startActivityForResult(recoderIntent, 1003);
			}

			break;
		case R.id.ivMyVoice:// 播放录音
			if (userInfo != null) {
				if (TextUtils.isEmpty(userInfo.getVoicefile())) {
					ToastUtil.showToast("您还没有录制乡音，赶紧去录制吧");
				} else {
					playVoice();
				}
			}

			break;
		// All five section headers open the same edit screen and pass the whole loaded userInfo as
		// "arg2". Every click action except photo upload does nothing until userInfo is loaded.
		case R.id.tvIntroduce:// 个人介绍
		case R.id.tvMyData:
		case R.id.tvMyDangan:
		case R.id.tvMyWorkInfo:
		case R.id.tvMyOther:
			if (userInfo != null) {
				Intent modifyInfoIntent = new Intent(mActivity,
						MineChangeDataActivity.class);
				modifyInfoIntent.putExtra("arg1", FROM_BASE_DATA);
				modifyInfoIntent.putExtra("arg2", userInfo);
				startActivityForResult(modifyInfoIntent, 1002);
			}

			break;
		case R.id.llUploadHead:// 上传照片
			// The photo count is the number of pieces after splitting on ",;,", and ten is the
			// cap. With 8 photos, the count is 8 and max_select_count is min(4, 10 - 8) = 2. With
			// 3 photos it is min(4, 7) = 4. With no profile or no photos it is 4.
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getPhotos())
					&& userInfo.getPhotos().split(",;,").length >= 10) {
				ToastUtil.showToast("最多只能上传10张照片");
			} else {
				Intent intent = new Intent(mActivity,
						MultiImageSelectorActivity.class);
				intent.putExtra("show_camera", true);
				int count = userInfo == null || TextUtils.isEmpty(userInfo.getPhotos()) ? 0
						: userInfo.getPhotos().split(",;,").length;// 已有照片数
				intent.putExtra("max_select_count", Math.min(4, 10 - count));
				intent.putExtra("select_count_mode", 1);
				// Preselects the previous pick. After a full upload batch handler clears the list,
				// so the next pick starts empty.
				if (mSelectPath != null && mSelectPath.size() > 0) {
					intent.putExtra("default_list", mSelectPath);
				}
				startActivityForResult(intent, REQUEST_IMAGE);// 启动图片选择
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the image picker is identified by request code; the other screens are told apart by
		// the result code they return.
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				// The new selection replaces mSelectPath, and an upload starts only when at least
				// one path came back.
				mSelectPath = data.getStringArrayListExtra("select_result");
				if (mSelectPath != null && mSelectPath.size() > 0) {
					addPhotos(mSelectPath);
				}

				StringBuilder sb = new StringBuilder();
				for (String p : mSelectPath) {
					sb.append(p);
					sb.append("\n");
				}
				Log.e("111", sb.toString());
			}
		} else {
			switch (resultCode) {
			// The recorder's new voice file and caption are read from shared preferences and
			// copied into userInfo, then only the voice views are refreshed without a server
			// reload.
			case FROM_VOICE:
				userInfo.setVoicefile(SharePreUtil.getInstance().getVoicefile());
				userInfo.setVoicestring(SharePreUtil.getInstance()
						.getVoiceString());
				reflashVoice(userInfo);
				break;
			case FROM_BASE_DATA:
				// Re-arming isFirst makes the reload after editing show the loading dialog again.
				isFirst = true;
				getMyDetailInfo();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 更新乡音
	 * 
	 * @param userInfo
	 */
	private void reflashVoice(ShowUserInfo userInfo) {
		tvMyVoiceText.setText(userInfo.getVoicestring());
		// Uses the same icon rule as showData: the "has voice" icon only when a voice file path is
		// present.
		if (!TextUtils.isEmpty(userInfo.getVoicefile())) {
			ivMyVoice.setBackgroundResource(R.drawable.has_voice_btn);
		} else {
			ivMyVoice.setBackgroundResource(R.drawable.has_no_voice_btn);
		}

	}

	/**
	 * 添加照片
	 * 
	 * @param listPath
	 *            图片集合
	 */
	private void addPhotos(final List<String> listPath) {
		// Without a network only a toast is shown, and the selection stays in mSelectPath.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
		} else {
			// First step is a fresh login with the stored phone number and password, to get a
			// session id that each photo upload then sends.
			mProgressHUD = ProgressHUD.show(mActivity, "上传中...");
			RequestParams params = new RequestParams("utf-8");
			params.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			params.addQueryStringParameter("username", SharePreUtil
					.getInstance().getUserPhone());
			params.addBodyParameter("password", SharePreUtil
					.getInstance().getUserPassword());
			// The login sends a zero location and the current time in milliseconds as "s".
			params.addQueryStringParameter("lastloginlon", "0");
			params.addQueryStringParameter("lastloginlat", "0");
			params.addQueryStringParameter("s",
					new Date().getTime() + "");
			params.addQueryStringParameter("devicetype", "android");
			// The login request times out after 10 seconds and is retried up to 3 times.
			HttpUtils http = new HttpUtils(10000);
			http.configTimeout(10000);
			http.configRequestRetryCount(3);
			String url = "http://www.sample-host.example:8080/user/login";
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						// A network failure on the login sends the user to the login screen,
						// finishes this activity and clears the activity lists kept by
						// ActivityManager.
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							mProgressHUD.dismiss();
							startActivity(new Intent(mActivity,
									UserLoginActivity.class));
							mActivity.finish();
							ActivityManager.clearList();
							ActivityManager.clearMain();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							mProgressHUD.dismiss();
							// A reply that is not JSON only dismisses the progress dialog, and
							// nothing is uploaded.
							if (Tools.isJson(arg0.result)) {
								SimpleJsonResult resultDate = JSON.parseObject(arg0.result,
										SimpleJsonResult.class);
								if (resultDate.getResult() == 1) {
									// The session is stored before the uploads start, because each
									// upload reads it back from shared preferences.
									SharePreUtil.getInstance().setSession(
											resultDate.getSessionId());
									mProgressHUD = ProgressHUD.show(
											mActivity, "上传中...");
									// postPhotos returns the server reply as a string, so the
									// files are uploaded one after another on a worker thread.
									// Each outcome goes to handler, which updates the UI on the
									// thread that created it.
									new Thread(new Runnable() {
										@Override
										public void run() {
											for (int  i = 0; i< listPath.size(); i++) {
												try {
													Map<String, String> otherParams = new HashMap<String, String>();
													Map<String, File> photoInfo = new HashMap<String, File>();
													File photo = new File(
															listPath.get(i));
													long photoSize = photo.length();
													Log.e("111", "照片大小= " + photoSize);
													// Each request carries exactly one file, keyed by
													// its file name, with no other form fields.
													photoInfo.put(photo.getName(),
															photo);
													String url = "http://www.sample-host.example:8080/user/addUserPhoto";
													String sendResult = PostFilesUtil
															.postPhotos(
																	"addImage",
																	url,
																	otherParams,
																	photoInfo,
																	SharePreUtil
																			.getInstance()
																			.getSession());

													Log.e("111", "sendResult = "	+ sendResult);
													if (Tools.isJson(sendResult)) {
														SimpleJsonResult resultDate = JSON
																.parseObject(
																		sendResult,
																		SimpleJsonResult.class);
														// The reply's data becomes userInfo's photo string.
														// It is written here on the worker thread and read
														// by handler after the last message.
														userInfo.setPhotos(resultDate
																.getData());
														// The sessionId field is reused to carry the 1-based
														// file number; the third file sends "3". handler
														// uses it in the message text and to spot the last
														// file.
														resultDate
																.setSessionId(i + 1	+ "");
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"resultData",resultDate);
														Message msg = new Message();
														msg.what = Constants.ADD_PHOTO;
														msg.setData(bundle);
														Log.e("111", "发消息 == " + (i+1));
														handler.sendMessage(msg);
													} else {
														// A reply that is not JSON is reported as result
														// 999, which handler treats as a failed upload for
														// that file number.
														SimpleJsonResult resultDate = new SimpleJsonResult();
														resultDate
																.setSessionId(i + 1+ "");
														resultDate
																.setMessage("上传失败");
														resultDate
																.setResult(999);
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"resultData",resultDate);
														Message msg = new Message();
														msg.what = Constants.ADD_PHOTO;
														msg.setData(bundle);
														Log.e("111", "发消息 == " + (i+1));
														handler.sendMessage(msg);
													}
												} catch (IOException e) {
													Log.e("111", "IO异常");
													e.printStackTrace();
													SimpleJsonResult resultDate = new SimpleJsonResult();
													resultDate
															.setSessionId(i + 1+ "");
													resultDate.setMessage("上传失败");
													resultDate.setResult(999);
													Bundle bundle = new Bundle();
													bundle.putSerializable("resultData", resultDate);
													Message msg = new Message();
													msg.what = Constants.ADD_PHOTO;
													msg.setData(bundle);
													Log.e("111", "发消息 == " + (i+1));
													handler.sendMessage(msg);
												}
											}
										}
									}).start();

								} else {
									// A rejected login is handled like a network failure: back to
									// the login screen with the activity lists cleared.
									startActivity(new Intent(mActivity,
											UserLoginActivity.class));
									mActivity.finish();
									ActivityManager.clearList();
									ActivityManager.clearMain();
								}
							}
						}
					});
		}

	}

	/**
	 * Receives one ADD_PHOTO message per picked file, in upload order, and reads the outcome from
	 * the "resultData" entry of the bundle.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case Constants.ADD_PHOTO:
				SimpleJsonResult resultDate = (SimpleJsonResult) bundle.getSerializable("resultData");
				// Replaces the "uploading" dialog with a numbered success or failure message for
				// this file.
				mProgressHUD.dismiss();
				if (resultDate.getResult() == 1) {
					ProgressHUD.show(mActivity, "第"+resultDate.getSessionId()+"张照片上传成功");
				} else {
					ProgressHUD.show(mActivity, "第"+resultDate.getSessionId()+"张照片上传失败");
				}
				// Only the message whose number equals the selection size redraws the strip and
				// clears the selection. With 3 files, messages 1 and 2 only show progress and
				// message 3 finishes the batch.
				if (Integer.parseInt(resultDate.getSessionId()) == mSelectPath.size()) {
					mProgressHUD.dismiss();
					showPhotos(userInfo.getPhotos());
					mSelectPath.clear();
				}
				Log.e("111", "接消息 == " + resultDate.getSessionId());
				break;

			default:
				break;
			}
		};
	};

	private void showData(ShowUserInfo userInfo) {
		tvMyVoiceText.setText(userInfo.getVoicestring());
		if (!TextUtils.isEmpty(userInfo.getVoicefile())) {
			ivMyVoice.setBackgroundResource(R.drawable.has_voice_btn);
		} else {
			ivMyVoice.setBackgroundResource(R.drawable.has_no_voice_btn);
		}
		tvMyIntroduce.setText(userInfo.getIntroduce());
		tvMyID.setText(userInfo.getId() + "");
		tvMyNickname.setText(userInfo.getNickername());
		tvMySex.setText(userInfo.getSex());
		// A birthday of 0 is treated as unset and the age text is left untouched; a value
		// DateTools cannot turn into an age blanks the text instead.
		if (userInfo.getBirthday() != 0) {
			try {
				tvMyAge.setText(DateTools.getAge(userInfo.getBirthday()) + "岁");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("111", "生日格式错误");
				tvMyAge.setText("");
			}
		}

		// Heights are shown in bands: 139 or less shows "below 140cm", 201 or more shows "above
		// 200cm", and anything else shows the exact value, so 170 shows "170cm".
		if (userInfo.getHeight() <= 139) {
			tvMyHeight.setText("140cm以下");
		} else if (userInfo.getHeight() >= 201) {
			tvMyHeight.setText("200cm以上");
		} else {
			tvMyHeight.setText(userInfo.getHeight() + "cm");
		}
		tvMyEducation.setText(userInfo.getXueli());
		// The maximum income is checked first: a maximum of 3000 or less shows "below 3000".
		// Otherwise a minimum above 15000 shows "above 15000". Otherwise the range is shown, so
		// 5000 and 8000 give "5000-8000元".
		if (userInfo.getMaxincome() <= 3000) {
			tvMySaraly.setText("3000元以下");
		} else if (userInfo.getMinincome() > 15000) {
			tvMySaraly.setText("15000以上");
		} else {
			tvMySaraly.setText(userInfo.getMinincome() + "-"
					+ userInfo.getMaxincome() + "元");
		}
		tvMyHomeTown.setText(userInfo.getAddressshow());
		tvMyOftenPlace.setText(userInfo.getLive_addressshow());
		tvMyMarryInfo.setText(userInfo.getMaritalstatus());
		tvMyMinzu.setText(userInfo.getNation());
		tvMyShengxiao.setText(userInfo.getYearofbirth());
		tvMyXingzuo.setText(userInfo.getConstellation());
		// Weight uses the same banding: 39 or less shows "below 40 kg", above 120 shows "above 120
		// kg", and 55 shows "55公斤".
		if (userInfo.getWeight() <= 39) {
			tvMyWeight.setText("40公斤以下");
		} else if (userInfo.getWeight() > 120) {
			tvMyWeight.setText("120公斤以上");
		} else {
			tvMyWeight.setText(userInfo.getWeight() + "公斤");
		}
		tvMyHangye.setText(userInfo.getCompanytype());
		tvMyZhiwei.setText(userInfo.getVocation());
		tvMyFumuZhu.setText(userInfo.getParenttongzhu());
		// An empty photo string leaves the strip as it was; only showPhotos itself resets it to
		// empty.
		if (!TextUtils.isEmpty(userInfo.getPhotos())) {
			showPhotos(userInfo.getPhotos());
		}
	}

	private List<String> mlist;

	private void showPhotos(String photos) {
		if (TextUtils.isEmpty(photos)) {
			mlist = new ArrayList<String>();
		} else {
			String[] photo = photos.split(",;,");
			mlist = new ArrayList<String>(Arrays.asList(photo));// a copy the photo page can delete from
		}
		// The app icon is the placeholder while each photo loads.
		final PictureLoader loader = new PictureLoader(R.drawable.app_icon);
		int size = mlist.size();// 用来计算照片数
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		float density = dm.density;
		// The grid is one row with a column per photo, 75 dp wide per photo with 70 dp columns,
		// scaled by screen density. With 4 photos at density 2.0 the grid is 600 px wide and the
		// columns are 140 px.
		int allWidth = (int) (75 * size * density);
		int itemWidth = (int) (70 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		nsgvMyPhotos.setLayoutParams(params);
		nsgvMyPhotos.setColumnWidth(itemWidth);
		// This spacing is in raw pixels, not scaled by density like the widths above.
		nsgvMyPhotos.setHorizontalSpacing(20);
		nsgvMyPhotos.setStretchMode(GridView.NO_STRETCH);
		nsgvMyPhotos.setNumColumns(size);

		nsgvMyPhotos.setAdapter(new MyBaseAdapter<String>(
				MyApplication.getContext(), mlist,
				R.layout.item_user_photos_list) {

			@Override
			protected void convert(ViewHolder holder, String item,
					List<String> list, int position) {
				// Entries starting with "http" are loaded as they are; any other entry is treated
				// as a path and prefixed with the image server's address.
				if (item != null) {
					ImageView ivUserPhoto = (ImageView) holder
							.getView(R.id.ivUserPhoto);
					if (!TextUtils.isEmpty(list.get(position))
							&& list.get(position).startsWith("http")) {
						loader.displayImage(list.get(position), ivUserPhoto);
					} else {
						loader.displayImage("http://image.sample-host.example:9001"
								+ list.get(position), ivUserPhoto);
					}
				}
			}
		});

		// Tapping a photo opens the photo viewer at that index with the current list.
		nsgvMyPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(mActivity,
						FujinUserPhotosActivity.class);
				intent.putExtra("arg1", position);
				intent.putExtra("arg2", (Serializable) mlist);
				mActivity.startActivity(intent);
			}
		});
	}

	private void playVoice() {
		// The voice file path from the profile is joined to the image server's address to form the
		// stream URL.
		String xiangyin = "http://image.sample-host.example:9001" + userInfo.getVoicefile();
		// Any earlier player is released first, so a new tap restarts the greeting rather than
		// overlapping it.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		Uri uri = Uri.parse(xiangyin);
		try {
			mediaPlayer.setDataSource(mActivity, uri);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
					arg0.start();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer arg0, int what, int extra) {
					ToastUtil.showToast("播放失败");
					return false;// 接着回调onCompletion
				}
			});
			// Preparation runs in the background and onPrepared starts playback once it ends, so
			// the click handler does not wait for the network.
			mediaPlayer.prepareAsync();
			// The play animation replaces the icon before preparation ends, so it also runs while
			// the audio buffers.
			ivMyVoice.setBackgroundResource(R.anim.play_voice);
			final AnimationDrawable playAnim = (AnimationDrawable) ivMyVoice
					.getBackground();
			playAnim.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					playAnim.stop();
					// Releasing and clearing the player here lets the next playVoice call start
					// from a null player. The icon is then restored by the same rule as showData.
					mediaPlayer.release();
					mediaPlayer = null;
					if (!TextUtils.isEmpty(userInfo.getVoicefile())) {
						ivMyVoice.setBackgroundResource(R.drawable.has_voice_btn);
					} else {
						ivMyVoice
								.setBackgroundResource(R.drawable.has_no_voice_btn);
					}
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getMyDetailInfo() {
		// Without a network the listener is told the load failed, so the head image does not wait
		// for a request that was never sent.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			getMyDetailListener.loadHead("", false);
		} else {
			if (isFirst) {
				showLoading("加载中...");
			}
			isFirst = false;
			RequestParams params = new RequestParams();
			// The profile request always sends type "2", and its reply comes back under
			// GET_MY_DETAIL_INFO.
			params.addQueryStringParameter("type", "2");
			mMineBusiness.getMyDetailInfo(Constants.GET_MY_DETAIL_INFO,
					params, mHandler);
		}

	}

	/**
	 * Receives the head image URL with true after a successful load, or an empty string with false
	 * when there is no network, the request fails or the profile cannot be parsed.
	 */
	public interface OnGetMyDetailListener {
		public void loadHead(String headImage, boolean isSuccess);
	}

	public void setOnGetMyDetailListener(
			OnGetMyDetailListener getMyDetailListener) {
		this.getMyDetailListener = getMyDetailListener;
	}
	/**
	 * Unregisters the receiver from the activity it was registered on and releases any player
	 * still held.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(mReceiver);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

}
