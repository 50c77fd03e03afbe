/*
 * Second registration screen that collects profile details, a cropped head photo and a short voice
 * recording, then uploads them. The photo goes from the camera or gallery to the system crop
 * activity and then to a background upload. Only a successful photo upload sets isUploadHead,
 * which doRegistUpdateUserInfo requires before it sends the rest. Each upload first logs in again
 * with the stored phone and password to refresh the session, then posts multipart data on a worker
 * thread whose result returns to the main thread through handler. Recording runs on touch events
 * plus a sampling thread that share the static RECODE_STATE, recodeTime and voiceValue, while area
 * choices arrive by broadcast and go to the field that fromHomeTown selects.
 */
package com.jalretor.homeblinddate.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.ActivityManager;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.ListData;
import com.jalretor.homeblinddate.bean.ProvinceInfo;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.UserBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.AudioRecorder;
import com.jalretor.homeblinddate.utils.BitmapUtil;
import com.jalretor.homeblinddate.utils.DialogUtil;
import com.jalretor.homeblinddate.utils.PostFilesUtil;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.utils.Tools;
import com.jalretor.homeblinddate.view.BirthdayDatePicker;
import com.jalretor.homeblinddate.view.CustomerSpinner;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRegistStepTwoActivity extends BaseActivity implements View.OnClickListener {
	protected String TAG = getClass().getSimpleName();
	private static final int TAKE_PICTURE = 0;
    private static final int TAKE_BIG_PICTURE = 1;
    /**
     * Request code for the crop step; the camera step, the gallery step and the crop's own result
     * all end up here, and only this code triggers the head upload.
     */
    private static final int CROP_BIG_PICTURE = 2;
    private static final int CHOOSE_BIG_PICTURE = 3;
	private RadioButton rbSexMan,rbSexWoman;
	private EditText etNickName;
	private TextView tvHomeTown;
	private TextView tvOftenPlace;
	private TextView tvBirthday;
	private TextView tvVoiceToRecord;
	private TextView tvVoiceWords;
	private TextView tvRegistCommit;
	private ImageView tvHeadImage;
	private ImageView tvVoiceRecord;
	private LinearLayout llHeadImage,llHomeTown,llOftenPlace,llBirthday;
	private CustomerSpinner csHeight;
	private CustomerSpinner csEducation;
	private CustomerSpinner csSalary;
	private CustomerSpinner csMarryInfo;
	private List<String> listHeight;
	private List<String> listEducation;
	private List<String> listSaraly;
	private List<String> listMarryInfo;
	private UserBusiness mUserBusiness;
    /**
     * Recording cap in seconds; when recodeTime reaches it, the sampling thread stops the
     * recording, and a value of 0 turns the cap off.
     */
    private static int MAX_TIME =30;
    /**
     * Minimum recording length in seconds; a release before recodeTime reaches 1 (fewer than five
     * 200 ms ticks) discards the take and resets the state to RECORD_NO.
     */
    private static int MIX_TIME =1;
    /**
     * Recording state shared between the UI thread and the sampling thread, so it is volatile; it
     * moves RECORD_NO to RECORD_ING on press, then to RECODE_ED on release or timeout, and back to
     * RECORD_NO on failure or a too-short take. Being static, it outlives this activity instance.
     */
    private static volatile int RECODE_STATE = 0;
    private static int RECORD_NO = 0; 
    private static int RECORD_ING = 1; 
    private static int RECODE_ED = 2; 
	/**
	 * Seconds recorded so far, reset and advanced only by the sampling thread and read on the UI
	 * thread to apply MIX_TIME.
	 */
	private static volatile float recodeTime = 0.0f;
	private AudioRecorder mr;
    /**
     * Latest amplitude read from the recorder by the sampling thread; setDialogImage maps it to
     * one of the level images.
     */
    private static volatile double voiceValue = 0.0;
	private Thread recordThread;
	private Dialog dialog;
	private ImageView dialog_img;
	/**
	 * True while a playback started by tvVoiceRecord is running, so the same tap toggles between
	 * start and stop; it is static, so onDestroy resets it.
	 */
	private static boolean playState = false;
	private MediaPlayer mediaPlayer;
    private Uri imageUri;
    /**
     * Single file used as camera output, crop input and output, and the source for the head
     * upload, so every photo step reads and overwrites the same image.
     */
    @SuppressLint("SdCardPath")
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	/**
	 * Builds the views before initData so the spinners and listeners exist before the area
	 * receiver can deliver a choice.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist_step_two_activity);
		setTitle("基本信息");
		goneLeftButton();
		initViews();
		initData();
	}
	/**
	 * imageUri must be set here because onActivityResult ignores every result while it is null.
	 */
	private void initData(){
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		mUserBusiness = new UserBusiness(mContext);
		initBroadcast();
	}
	/**
	 * Listens for the area picked in UserProvinceActivity; it is unregistered in onDestroy, so the
	 * two calls must stay paired.
	 */
	private void initBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("user_check_area");
		registerReceiver(mReceiver, filter);
	}
	/**
	 * Looks up every view and fills the four spinners from string arrays; doRegistUpdateUserInfo
	 * later reads the same list objects by selected position, so list and spinner must stay in
	 * step.
	 */
	private void initViews(){
		rbSexMan = (RadioButton)findViewById(R.id.rbSexMan);
		rbSexWoman = (RadioButton)findViewById(R.id.rbSexWoman);
		etNickName = (EditText)findViewById(R.id.etNickName);
		tvHomeTown = (TextView)findViewById(R.id.tvHomeTown);
		tvBirthday = (TextView)findViewById(R.id.tvBirthday);
		tvVoiceToRecord = (TextView)findViewById(R.id.tvVoiceToRecord);
		tvVoiceWords = (TextView)findViewById(R.id.tvVoiceWords);
		tvRegistCommit = (TextView)findViewById(R.id.tvRegistCommit);
		tvOftenPlace = (TextView)findViewById(R.id.tvOftenPlace);
		llHeadImage = (LinearLayout)findViewById(R.id.llHeadImage);
		llHomeTown = (LinearLayout)findViewById(R.id.llHomeTown);
		llBirthday = (LinearLayout)findViewById(R.id.llBirthday);
		llOftenPlace = (LinearLayout)findViewById(R.id.llOftenPlace);
		tvHeadImage = (ImageView)findViewById(R.id.tvHeadImage);
		tvVoiceRecord = (ImageView)findViewById(R.id.tvVoiceRecord);
		csHeight = (CustomerSpinner)findViewById(R.id.csHeight);
		csEducation = (CustomerSpinner)findViewById(R.id.csEducation);
		csSalary = (CustomerSpinner)findViewById(R.id.csSalary);
		csMarryInfo = (CustomerSpinner)findViewById(R.id.csMarryInfo);
		csHeight.setTitle("请选择身高");
		listHeight = Arrays.asList(getResources().getStringArray(R.array.array_height));
		csHeight.setList(listHeight);
		// Preselects a height so a value exists even if the user never opens this spinner.
		csHeight.setSelection(25);
		csEducation.setTitle("请选择学历");
		listEducation = Arrays.asList(getResources().getStringArray(R.array.array_education));
		csEducation.setList(listEducation);
		csSalary.setTitle("请选择月收入");
		listSaraly = Arrays.asList(getResources().getStringArray(R.array.array_salary));
		csSalary.setList(listSaraly);
		csMarryInfo.setTitle("请选择婚姻状况");
		listMarryInfo = Arrays.asList(getResources().getStringArray(R.array.array_marry_info));
		csMarryInfo.setList(listMarryInfo);
		
		llHeadImage.setOnClickListener(this);
		llHomeTown.setOnClickListener(this);
		llOftenPlace.setOnClickListener(this);
		llBirthday.setOnClickListener(this);
		tvVoiceRecord.setOnClickListener(this);
		tvRegistCommit.setOnClickListener(this);
		// Press-and-hold recording: pressing starts a new take and the sampling thread, and
		// releasing stops it and decides whether the take counts.
		tvVoiceToRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Ignores a second press while a take is running, so only one recorder and
						// one sampling thread exist at a time.
						if(RECODE_STATE != RECORD_ING){
							// Deletes the previous voice.amr first, so the existence check on
							// release reflects only this take.
							scanOldFile();
							mr = new AudioRecorder("voice");
							// The state is set before start() so the sampling thread's loop sees
							// RECORD_ING; on a start failure it is reset, and the thread started
							// next exits at once.
							RECODE_STATE = RECORD_ING;
							showVoiceDialog();
							try {
								mr.start();
							} catch (IOException | RuntimeException e) {
								e.printStackTrace();
								RECODE_STATE = RECORD_NO;
								dialog.dismiss();
								tvVoiceToRecord.setText("按住开始录音");
								ToastUtil.showToast("录音失败");
							}
		                    mythread();
						}
		                break;
					case MotionEvent.ACTION_UP:
						// Handles release only while recording; if the sampling thread already
						// stopped the take at MAX_TIME, the state is RECODE_ED and this branch is
						// skipped.
						if (RECODE_STATE == RECORD_ING) {
							RECODE_STATE = RECODE_ED;
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							try {
								mr.stop();
								// Clears the amplitude so the next take's meter does not begin
								// from the old level.
								voiceValue = 0.0;
							} catch (IOException e) {
								e.printStackTrace();
							}
							// recodeTime is counted by the sampling thread in 0.2 s steps, so a
							// release after four ticks (0.8 s) is too short.
							if (recodeTime < MIX_TIME) {
								showWarnToast();
								tvVoiceToRecord.setText("按住开始录音");
								RECODE_STATE = RECORD_NO;
							}else {
								// A take only counts as done if the file at getAmrPath exists;
								// otherwise the state drops back to RECORD_NO and submitting will
								// ask for a recording again.
								if(new File(Environment.getExternalStorageDirectory(), "my/"+"voice.amr").exists()){
									tvVoiceToRecord.setText("录音完成!按住重录");
								}else{
									tvVoiceToRecord.setText("按住开始录音");
									RECODE_STATE = RECORD_NO;
								}
							}
		                }
						break;
				}
				return false;
			}
		});
	}
	@SuppressLint("SdCardPath")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.llHeadImage:
			DialogUtil.showImageSourceDialog(UserRegistStepTwoActivity.this, mChoiceImageSourceListener);
			break;
		case R.id.llHomeTown:
			// The flag must be set before the area request, because the receiver reads it later to
			// decide which field the returned area fills.
			fromHomeTown = true;
			getProvince();
			break;
		case R.id.llBirthday:
			// The picker writes its result into tvBirthday as text in the same form as this
			// initial value; doRegistUpdateUserInfo converts that text, for example 1990年12月31日
			// becomes 1990-12-31.
			BirthdayDatePicker dateTimePicKDialog = new BirthdayDatePicker(UserRegistStepTwoActivity.this,"1990年12月31日");
	        dateTimePicKDialog.dateTimePicKDialog(tvBirthday);
			break;
		case R.id.llOftenPlace:
			fromHomeTown = false;
			getProvince();
			break;
		case R.id.tvVoiceRecord:
			// Starts playback of the recorded file when idle; any earlier player is released first
			// so only one MediaPlayer holds the audio.
			if (!playState) {
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(getAmrPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
					// playState is set only after start() succeeds; if the file is missing or
					// unreadable, an exception is printed and the next tap tries again.
					playState = true;
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (playState) {
								playState = false;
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
			}else{
				// Second tap stops the sound if it is still playing; either way the flag is
				// cleared so the next tap plays from the start.
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
					playState = false;
				}else{
					playState = false;
				}
			}
			break;
		case R.id.tvRegistCommit:
			doRegistUpdateUserInfo();
			break;
		}
	}
	private boolean fromHomeTown = false;
	/**
	 * Requests the top level of the area list (type 1, empty parentId); the reply is handled in
	 * reqeustSuccess under GET_AREA_INFO.
	 */
	private void getProvince(){
		this.showLoading("加载中...");
		RequestParams params = new RequestParams("utf-8");
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("parentId", "");
		mUserBusiness.queryArea(Constants.GET_AREA_INFO, params, mHandler);
	}
	/**
	 * Overridden with an empty body, so whatever BaseActivity runs for this hook does nothing on
	 * this screen.
	 */
	@Override
	protected void clickBack() {
	}
	/**
	 * Created on the main thread, so the upload threads post their results here to show toasts and
	 * finish the activity. For both message types a result of 1 means success; any other result,
	 * including the 999 the threads build for failures, shows the server's or the local message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			switch(msg.what){
				case Constants.UPDATE_USER_INFO:
					SimpleJsonResult data2 = (SimpleJsonResult)b.getSerializable("resultData");
					if(data2.getResult()==1){
						ToastUtil.showToast("资料上传成功");
						sendBroadcast(new Intent("upload_data_success"));
						// A finished profile upload broadcasts upload_data_success and closes this
						// screen.
						finish();
					}else{
						ToastUtil.showToast(data2.getMessage());
					}
					break;
				case Constants.UPDATE_HEAD:
					SimpleJsonResult data1 = (SimpleJsonResult)b.getSerializable("resultData");
					if(data1.getResult()==1){
						ToastUtil.showToast("头像上传成功");
						// This flag gates doRegistUpdateUserInfo, so the profile cannot be
						// submitted until the head upload has succeeded.
						isUploadHead =  true;
					}else{
						ToastUtil.showToast(data1.getMessage());
					}
					break;
			}
		}
	};
	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult result) {
		switch (what) {
			case Constants.GET_AREA_INFO:
				if (null != result && !TextUtils.isEmpty(result.getData())) {
					ListData listData = JSON.parseObject(result.getData(),ListData.class);
					if (!TextUtils.isEmpty(result.getData())) {
						List<ProvinceInfo> provinces = JSONArray.parseArray(listData.getList(),ProvinceInfo.class);
						if (provinces!=null && provinces.size()>0) {
							Intent intent = new Intent(this,UserProvinceActivity.class);
							// The list is passed as Serializable under arg1, the key
							// UserProvinceActivity reads; the chosen area comes back through the
							// user_check_area broadcast.
							intent.putExtra("arg1", (Serializable)provinces);
							startActivity(intent);
						} else {
							ToastUtil.showToast("暂无数据");
						}
					}
				}
				break;
		}
	}
	@Override
	protected void reqeustFailure(int what, SimpleJsonResult result) {
		
	}
	@Override
	protected void reqeustNotNet(int what) {
		
	}
	/**
	 * Both choices lead to onActivityResult: the camera writes straight to imageUri, while a
	 * gallery pick returns its own Uri that is copied there first.
	 */
	DialogUtil.OnChoiceImageSourceListener mChoiceImageSourceListener = new DialogUtil.OnChoiceImageSourceListener() {
    	@Override
    	public void clickPhotograph() {
    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_BIG_PICTURE);
    	}
    	@Override
    	public void clickAlbum() {
    		Intent intent = new Intent();  
        	intent.setType("image/*");
           	intent.setAction(Intent.ACTION_GET_CONTENT);
           	intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, CHOOSE_BIG_PICTURE);
    	}
	};
	private boolean isUploadHead = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
           if (resultCode == Activity.RESULT_OK && imageUri != null) {
                switch (requestCode) {
                    case TAKE_BIG_PICTURE:
                        // The full-size photo is already in imageUri, so the crop reads and writes
                        // that same file.
                        cropImageUri(imageUri, 400, 400, CROP_BIG_PICTURE);
                        break;
                    case CROP_BIG_PICTURE:
                    	Log.e("111", "裁剪成功");
                    	// The upload starts before the preview is set; it reads the cropped file
                    	// from imageUri on its own thread and reports through handler.
                    	updateHead();
                        tvHeadImage.setImageBitmap(BitmapUtil.decodeUriAsBitmap(imageUri));
                        tvHeadImage.setVisibility(View.VISIBLE);
                        break;
                    case CHOOSE_BIG_PICTURE:
                    	if (data != null) {
           		         	Uri uri = data.getData();
           		         	if (uri != null) {
           		             	// Copies the chosen image into the shared file so the crop and the
           		             	// upload can work on imageUri like a camera shot.
           		             	BitmapUtil.copyFile(getApplicationContext(), uri, imageUri);
           		             	cropImageUri(imageUri, 400, 400, CROP_BIG_PICTURE);
           		         	}
           		     	}
                    default:
                        break;
                }
            }
       }
	}
	/**
	 * Logs in again with the stored phone and password and saves the new session id, then posts
	 * the cropped file on a worker thread with that session. A failed or refused login sends the
	 * user to the login screen and clears ActivityManager's lists, and a non-JSON login reply does
	 * nothing. The upload result arrives in handler as UPDATE_HEAD.
	 */
	private void updateHead(){
		if(!hasNetBeforeCall()){
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
		}else{
			RequestParams params = new RequestParams("utf-8");
			params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			params.addQueryStringParameter("username", SharePreUtil.getInstance().getUserPhone());
			params.addBodyParameter("password", SharePreUtil.getInstance().getUserPassword());
			params.addQueryStringParameter("lastloginlon", "0");
			params.addQueryStringParameter("lastloginlat", "0");
			params.addQueryStringParameter("s", new Date().getTime()+"");
			params.addQueryStringParameter("devicetype", "android");
			// Ten-second timeouts with up to three retries apply to the login call only; the file
			// upload itself goes through PostFilesUtil.
			HttpUtils http = new HttpUtils(10000);
			http.configTimeout(10*1000);
			http.configRequestRetryCount(3);
			String url  = "http://www.appserver.example:8080/user/login";
			http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					startActivity(new Intent(UserRegistStepTwoActivity.this,UserLoginActivity.class));
					finish();
					ActivityManager.clearList();
					ActivityManager.clearMain();
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if(Tools.isJson(response.result)){
						SimpleJsonResult resultDate = JSON.parseObject(response.result, SimpleJsonResult.class);
						if(resultDate.getResult()==1){
							SharePreUtil.getInstance().setSession(resultDate.getSessionId());
							// The multipart post runs off the main thread, and every outcome,
							// including non-JSON replies and IOException, is turned into a
							// SimpleJsonResult and posted to handler, so the UI always gets an
							// answer.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									String sendResult = "";
									try {
										Map<String, String> params = new HashMap<String, String>();
										params.put("username", SharePreUtil.getInstance().getUserPhone());
										Map<String, File> head_params = new HashMap<String, File>();
										File file = new File(BitmapUtil.getRealFilePath(mContext, imageUri));
										head_params.put(file.getName(), file);
										String url  = "http://www.appserver.example:8080/user/registerAddInfo";
										sendResult = PostFilesUtil.postHead(url, params,head_params, SharePreUtil.getInstance().getSession());
										Log.e("111", "sendResult == "+sendResult);
										if(!Tools.isJson(sendResult)){
											SimpleJsonResult resultDate = new SimpleJsonResult();
											resultDate.setMessage("上传失败");
											// 999 is a local failure code; handler only checks for
											// 1, so any other value shows the message set here.
											resultDate.setResult(999);
											Bundle bundle = new Bundle();
											bundle.putSerializable("resultData",resultDate);
											Message msg = new Message();
											msg.what = Constants.UPDATE_HEAD;
											msg.setData(bundle);
											handler.sendMessage(msg);
										}else{
											SimpleJsonResult resultDate = JSON.parseObject(sendResult, SimpleJsonResult.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("resultData",resultDate);
											Message msg = new Message();
											msg.what = Constants.UPDATE_HEAD;
											msg.setData(bundle);
											handler.sendMessage(msg);
										}
									} catch (IOException e) {
										Log.e("111", "IO异常");
										e.printStackTrace();
										SimpleJsonResult resultDate = new SimpleJsonResult();
										resultDate.setMessage("上传失败");
										resultDate.setResult(999);
										Bundle bundle = new Bundle();
										bundle.putSerializable("resultData",resultDate);
										Message msg = new Message();
										msg.what = Constants.UPDATE_HEAD;
										msg.setData(bundle);
										handler.sendMessage(msg);
									}
								}
							});
							thread.start();
						}else{
							startActivity(new Intent(UserRegistStepTwoActivity.this,UserLoginActivity.class));
							finish();
							ActivityManager.clearList();
							ActivityManager.clearMain();
						}
					}
				}
			});
		}
	}
	/**
	 * Asks the system crop activity for a square crop scaled to outputX by outputY. It writes a
	 * JPEG back to the given Uri instead of returning bitmap data, and the result comes back to
	 * onActivityResult under requestCode.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode){
	 	Intent intent = new Intent("com.android.camera.action.CROP");
	 	intent.setDataAndType(uri, "image/*");
	 	intent.putExtra("crop", "true");
	 	intent.putExtra("aspectX", 1);
	 	intent.putExtra("aspectY", 1);
	 	intent.putExtra("outputX", outputX); 
	 	intent.putExtra("outputY", outputY); 
	 	intent.putExtra("scale", true);
	 	intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	 	intent.putExtra("return-data", false);
	 	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	 	intent.putExtra("noFaceDetection", true);
	 	startActivityForResult(intent, requestCode);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			playState = false;
		}
	}
	/**
	 * Area parts of the two choices, keyed province, area, contry and town as the picker sends
	 * them; doRegistUpdateUserInfo copies them into the upload fields.
	 */
	private Map<String, String> homeTown = new HashMap<String, String>();
	private Map<String, String> oftenPlace = new HashMap<String, String>();
   	BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("user_check_area")) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> info = (HashMap<String, String>) intent.getSerializableExtra("arg1");
			    String areaName = info.get("province");
				if (info.containsKey("area") ) {
					areaName = areaName + info.get("area");
				}
				if (info.containsKey("contry")) {
					areaName = areaName + info.get("contry");
				}
				if (info.containsKey("town")) {
					areaName = areaName + info.get("town");
				}
				// fromHomeTown was set by the row the user tapped, and the map is cleared first so
				// parts of an earlier, deeper choice do not remain.
				if(fromHomeTown){
					tvHomeTown.setText(areaName);
					homeTown.clear();
					homeTown.putAll(info);
				}else{
					tvOftenPlace.setText(areaName);
					oftenPlace.clear();
					oftenPlace.putAll(info);
				}
			}
		}
    };
    /**
     * Checks the inputs in a fixed order and stops at the first failure with a toast: head
     * uploaded, nickname, sex, home town, birthday, residence, then the recording. It then derives
     * height and income, logs in again for a session and posts the fields with the voice file on a
     * worker thread. The result reaches handler as UPDATE_USER_INFO.
     */
    private void doRegistUpdateUserInfo(){
    	if(!isUploadHead){
    		ToastUtil.showToast("您还没有上传头像");
    		return;
    	}
		String nickName = etNickName.getText().toString().trim();
    	if(TextUtils.isEmpty(nickName)){
    		ToastUtil.showToast("请输入您的昵称");
    		return;
    	}
		if(!rbSexMan.isChecked() && !rbSexWoman.isChecked()){
			ToastUtil.showToast("请选择您的性别");
			return;
		}
		String user_sex ;
		if(rbSexMan.isChecked()){
			user_sex = "男";
		}else{
			user_sex = "女";
		}
		String homeAddress = tvHomeTown.getText().toString().trim();
		if(TextUtils.isEmpty(homeAddress)){
			ToastUtil.showToast("请选择您的您的家乡");
			return;
		}
		String birthday = tvBirthday.getText().toString().trim();
		if(TextUtils.isEmpty(birthday)){
			ToastUtil.showToast("请选择您的您的生日");
			return;
		}else{
			birthday = birthday.replace("年", "-").replace("月", "-").replace("日", "");
		}
		String oftenPosition = tvOftenPlace.getText().toString().trim();
		if(TextUtils.isEmpty(oftenPosition)){
			ToastUtil.showToast("请选择您的常驻地");
			return;
		}
		// first and last height entries are open-ended ranges
		String height = listHeight.get(csHeight.getSelectedItemPosition());
		// The first entry maps to 139 and the last to 201; any other entry contributes its first
		// three characters, so an entry beginning 170 sends 170.
		if(csHeight.getSelectedItemPosition()==0){
			height = "139";
		}else if(csHeight.getSelectedItemPosition()==listHeight.size()-1){
			height = "201";
		}else{
			height = height.substring(0, 3);
		}
		String education = listEducation.get(csEducation.getSelectedItemPosition());
		String saraly = listSaraly.get(csSalary.getSelectedItemPosition());
		String minincome,maxincome;
		// The first salary entry maps to 0 to 3000 and the last to 15001 to 15002. Any other entry
		// is split at its dash, with the final character dropped from the upper part, so an entry
		// shaped like 3001-5000 plus one trailing character gives 3001 and 5000.
		if(csSalary.getSelectedItemPosition()==0){
			minincome = "0";
			maxincome = "3000";
		}else if(csSalary.getSelectedItemPosition()==listSaraly.size()-1){
			minincome = "15001";
			maxincome = "15002";
		}else{
			minincome = saraly.substring(0, saraly.indexOf("-"));
			maxincome = saraly.substring(saraly.indexOf("-")+1, saraly.length()-1);
		}
		String marryInfo = listMarryInfo.get(csMarryInfo.getSelectedItemPosition());
		// Only RECODE_ED counts as recorded; a take that was too short or failed left the state at
		// RECORD_NO.
		if(RECODE_STATE != RECODE_ED){
			ToastUtil.showToast("请录制您的乡音");
			return;
		}
		// Declared final so the upload thread below can read it; keys for absent area parts are
		// simply not sent.
		final Map<String, String> otherParams = new HashMap<String, String>();
		otherParams.put("username",SharePreUtil.getInstance().getUserPhone());
		otherParams.put("voicestring", tvVoiceWords.getText().toString());
		otherParams.put("birthdayTime",birthday);
		otherParams.put("nickername",nickName);
		otherParams.put("sex",user_sex);
		otherParams.put("province_name",homeTown.get("province"));
		if(homeTown.containsKey("area"))
			otherParams.put("city_name",homeTown.get("area"));
		if(homeTown.containsKey("contry"))
			otherParams.put("county_name",homeTown.get("contry"));
		if(homeTown.containsKey("town"))
			otherParams.put("town_name",homeTown.get("town"));
		otherParams.put("live_province_name",oftenPlace.get("province"));
		if(oftenPlace.containsKey("area"))
			otherParams.put("live_city_name",oftenPlace.get("area"));
		if(oftenPlace.containsKey("contry"))
			otherParams.put("live_county_name",oftenPlace.get("contry"));
		if(oftenPlace.containsKey("town"))
			otherParams.put("live_town_name",oftenPlace.get("town"));
		otherParams.put("height",height);
		otherParams.put("xueli",education);
		otherParams.put("minincome",minincome);
		otherParams.put("maxincome",maxincome);
		otherParams.put("maritalstatus",marryInfo);
		if(!hasNetBeforeCall()){
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
		}else{
			RequestParams params = new RequestParams("utf-8");
			params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			params.addQueryStringParameter("username", SharePreUtil.getInstance().getUserPhone());
			params.addBodyParameter("password", SharePreUtil.getInstance().getUserPassword());
			params.addQueryStringParameter("lastloginlon", "0");
			params.addQueryStringParameter("lastloginlat", "0");
			params.addQueryStringParameter("s", new Date().getTime()+"");
			params.addQueryStringParameter("devicetype", "android");
			HttpUtils http = new HttpUtils(10000);
			http.configTimeout(10*1000);
			http.configRequestRetryCount(3);
			String url  = "http://www.appserver.example:8080/user/login";
			http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					startActivity(new Intent(UserRegistStepTwoActivity.this,UserLoginActivity.class));
					finish();
					ActivityManager.clearList();
					ActivityManager.clearMain();
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if(Tools.isJson(response.result)){
						SimpleJsonResult resultDate = JSON.parseObject(response.result, SimpleJsonResult.class);
						if(resultDate.getResult()==1){
							SharePreUtil.getInstance().setSession(resultDate.getSessionId());
							// The voice file at getAmrPath is read on this worker thread and
							// posted with otherParams under the refreshed session.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									String sendResult = "";
									try {
										Map<String, File> voiceInfo = new HashMap<String, File>();
										File voice = new File(getAmrPath());
										Log.e("111", "语音文件大小 = "+voice.length());
										voiceInfo.put(voice.getName(), voice);
										String url  = "http://www.appserver.example:8080/user/registerAddInfo";
										sendResult = PostFilesUtil.postVoiseAndParams(url, otherParams,voiceInfo, SharePreUtil.getInstance().getSession());
										Log.e("111", "sendResult == "+sendResult);
										if(!Tools.isJson(sendResult)){
											SimpleJsonResult resultDate = new SimpleJsonResult();
											resultDate.setMessage("上传失败");
											resultDate.setResult(999);
											Bundle bundle = new Bundle();
											bundle.putSerializable("resultData",resultDate);
											Message msg = new Message();
											msg.what = Constants.UPDATE_USER_INFO;
											msg.setData(bundle);
											handler.sendMessage(msg);
										}else{
											SimpleJsonResult resultDate = JSON.parseObject(sendResult, SimpleJsonResult.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("resultData",resultDate);
											Message msg = new Message();
											msg.what = Constants.UPDATE_USER_INFO;
											msg.setData(bundle);
											handler.sendMessage(msg);
										}
									} catch (IOException e) {
										Log.e("111", "IO异常");
										e.printStackTrace();
										SimpleJsonResult resultDate = new SimpleJsonResult();
										resultDate.setMessage("上传失败");
										resultDate.setResult(999);
										Bundle bundle = new Bundle();
										bundle.putSerializable("resultData",resultDate);
										Message msg = new Message();
										msg.what = Constants.UPDATE_USER_INFO;
										msg.setData(bundle);
										handler.sendMessage(msg);
									}
								}
							});
							thread.start();
						}else{
							startActivity(new Intent(UserRegistStepTwoActivity.this,UserLoginActivity.class));
							finish();
							ActivityManager.clearList();
							ActivityManager.clearMain();
						}
					}
				}
			});
		}
    }
    /**
     * Starts the sampling loop in ImgThread; it must run after RECODE_STATE is set, since the loop
     * ends as soon as the state is not RECORD_ING.
     */
    private void mythread() {
        recordThread = new Thread(ImgThread);
        recordThread.start();
    }
	/**
	 * Removes the previous take at the same path getAmrPath returns, so a stale file cannot pass
	 * the existence check after a failed recording.
	 */
	private void scanOldFile() {
		File file = new File(Environment.getExternalStorageDirectory(),"my/"+"voice.amr");
		if (file.exists()) {
			file.delete();
		}
	}
    @SuppressLint("InflateParams") 
    private void showVoiceDialog() {
         dialog = new Dialog(mContext, R.style.DialogStyle);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.view_record_voice_dialog);
        dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
        dialog.show();
    }   
    @SuppressWarnings("deprecation")
	private void showWarnToast() {
        Toast toast = new Toast(mContext);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.voice_to_short);
        TextView mTv = new TextView(mContext);
        mTv.setText("时间太短   录音失败");
        mTv.setTextSize(14);
        mTv.setTextColor(Color.WHITE);
        linearLayout.addView(imageView);
        linearLayout.addView(mTv);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.record_bg);
        toast.setView(linearLayout); 
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
	/**
	 * Path of the recording, used for playback and for the profile upload; scanOldFile and the
	 * release check build the same path separately.
	 */
	private String getAmrPath() {
		File file = new File(Environment.getExternalStorageDirectory(),"my/"+"voice.amr");
		return file.getAbsolutePath();
	}
    /**
     * Sampling loop for a take; imgHandle is created while the activity object is built, so its
     * messages run on the main thread, where the dialog and text views may be changed.
     */
    private Runnable ImgThread = new Runnable() {
        Handler imgHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {
				// Timeout path: it does what a finger release does, so a take that reaches
				// MAX_TIME ends as RECODE_ED, which also ends the sampling loop.
				case 0:
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							mr.stop();
							voiceValue = 0.0;
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (recodeTime < MIX_TIME) {
							showWarnToast();
							tvVoiceToRecord.setText("按住开始录音");
							RECODE_STATE = RECORD_NO;
						}else {
							tvVoiceToRecord.setText("录音完成!点击重录");
						}
					}
					break;
				case 1:
					setDialogImage();
					break;
				default:break;
            	}
            }
        };
        // samples the amplitude every 200 ms and stops the recording once MAX_TIME is reached
        @Override
        public void run() {
            // Reset here, not on press, so each new thread counts from zero; at 0.2 s per tick the
            // 30 s cap is reached after about 150 ticks.
            recodeTime = 0.0f;
            while (RECODE_STATE == RECORD_ING) {
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                	imgHandle.sendEmptyMessage(0);
                } else {
                    try {
                        Thread.sleep(200);
                        recodeTime += 0.2;
                        // Rechecked after the sleep because the finger may have lifted meanwhile,
                        // and the recorder is not read after it was stopped.
                        if (RECODE_STATE == RECORD_ING) {
                            voiceValue = mr.getAmplitude();
                            imgHandle.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        // Maps the amplitude to one of fourteen meter images, for example 500 shows the third. A
        // value lying exactly on a boundary such as 400.0 matches no branch and leaves the
        // previous image in place.
        private void setDialogImage() {
            if (voiceValue < 200.0) {
            	dialog_img.setImageResource(R.drawable.record_animate_01);
            } else if (voiceValue > 200.0 && voiceValue < 400) {
            	dialog_img.setImageResource(R.drawable.record_animate_02);
            } else if (voiceValue > 400.0 && voiceValue < 800) {
            	dialog_img.setImageResource(R.drawable.record_animate_03);
            } else if (voiceValue > 800.0 && voiceValue < 1600) {
            	dialog_img.setImageResource(R.drawable.record_animate_04);
            } else if (voiceValue > 1600.0 && voiceValue < 3200) {
            	dialog_img.setImageResource(R.drawable.record_animate_05);
            } else if (voiceValue > 3200.0 && voiceValue < 5000) {
            	dialog_img.setImageResource(R.drawable.record_animate_06);
            } else if (voiceValue > 5000.0 && voiceValue < 7000) {
            	dialog_img.setImageResource(R.drawable.record_animate_07);
            } else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
            	dialog_img.setImageResource(R.drawable.record_animate_08);
            } else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
            	dialog_img.setImageResource(R.drawable.record_animate_09);
            } else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
            	dialog_img.setImageResource(R.drawable.record_animate_10);
            } else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
            	dialog_img.setImageResource(R.drawable.record_animate_11);
            } else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
            	dialog_img.setImageResource(R.drawable.record_animate_12);
            } else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
            	dialog_img.setImageResource(R.drawable.record_animate_13);
            } else if (voiceValue > 28000.0) {
            	dialog_img.setImageResource(R.drawable.record_animate_14);
            }
        }
    };
}
