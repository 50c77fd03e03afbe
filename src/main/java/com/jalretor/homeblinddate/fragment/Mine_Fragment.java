/*
 * Runs the "mine" screen: an avatar, a settings button and three tabs (data, footprint, account)
 * whose child fragments share one container and are swapped by hiding and showing. A pull-down
 * refresh is passed to the visible data or account child as an EventBus event tagged with its
 * source, and that child reports back through a listener that ends the refresh; the data child can
 * also update the avatar. Tapping the avatar starts a chain: the camera or gallery fills one
 * shared file URI, the file is cropped in place, then a fresh login gets a session id, a
 * background thread uploads the file, and the handler reports the result on the thread that built
 * the fragment.
 */
package com.jalretor.homeblinddate.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.MineSettingActivity;
import com.jalretor.homeblinddate.activity.UserLoginActivity;
import com.jalretor.homeblinddate.base.ActivityManager;
import com.jalretor.homeblinddate.base.BaseFragment;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.eventbus.MyEvent;
import com.jalretor.homeblinddate.utils.BitmapUtil;
import com.jalretor.homeblinddate.utils.DialogUtil;
import com.jalretor.homeblinddate.utils.PictureLoader;
import com.jalretor.homeblinddate.utils.PostFilesUtil;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.utils.Tools;
import com.jalretor.homeblinddate.view.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Mine_Fragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Child fragment now showing. switchContent hides it before showing another, so it must
	 * already be in the container. initFragment starts it as dataFragment.
	 */
	private BaseFragment mContent;
	private ImageView ivMySet,ivLineData,ivLineFoot,ivLineAccount;
	private CircleImageView civMyHead;
	private RadioButton rbMyData,rbMyFoot,rbMyAccount;
	private Mine_Data_Fragment dataFragment;
	private Mine_Foot_Fragment footFragment;
	private Mine_Account_Fragment accountFragment;
	private MaterialRefreshLayout mrlLayout;
	/**
	 * Built in initView after initFragment. Only the loadHead callback uses it, and that callback
	 * fires later.
	 */
	private PictureLoader pictureLoader;
	
	@SuppressLint("SdCardPath")
	// 用于保存拍照图片的URI地址
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	/**
	 * One file reused at every step: camera output, gallery copy, crop input and output, and
	 * upload source. Each step overwrites it.
	 */
	private Uri imageUri;
	// 打开照相机的requestCode
	private static final int TAKE_PICTURE = 0;
	/**
	 * Request code for the camera intent started in clickPhotograph.
	 */
	private static final int TAKE_BIG_PICTURE = 1;
	// 裁剪大图片的requestCode
	private static final int CROP_BIG_PICTURE = 2;
	/**
	 * Request code for the gallery pick started in clickAlbum.
	 */
	private static final int CHOOSE_BIG_PICTURE = 3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_mine, container, false);
		initView(view); 
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		return view;
	}
	
	private void initView(View view) {
		ivMySet=(ImageView)view.findViewById(R.id.ivMySet);
		civMyHead=(CircleImageView)view.findViewById(R.id.civMyHead);
		rbMyData=(RadioButton)view.findViewById(R.id.rbMyData);
		rbMyFoot=(RadioButton)view.findViewById(R.id.rbMyFoot);
		rbMyAccount=(RadioButton)view.findViewById(R.id.rbMyAccount);
		ivLineData=(ImageView)view.findViewById(R.id.ivLineData);
		ivLineFoot=(ImageView)view.findViewById(R.id.ivLineFoot);
		ivLineAccount=(ImageView)view.findViewById(R.id.ivLineAccount);
		mrlLayout=(MaterialRefreshLayout)view.findViewById(R.id.mrlLayout);
		// Only pull-down refresh is enabled; there is no load-more at the bottom.
		mrlLayout.setLoadMore(false);
		rbMyData.setOnClickListener(this);
		rbMyFoot.setOnClickListener(this);
		rbMyAccount.setOnClickListener(this);
		ivLineData.setOnClickListener(this);
		ivLineFoot.setOnClickListener(this);
		ivLineAccount.setOnClickListener(this);
		ivMySet.setOnClickListener(this);
		civMyHead.setOnClickListener(this);
		
		mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// The spinner stops only when a child calls back through loadHead or
				// finishReflash, so a child that gets this event must answer. The footprint tab
				// gets no event, so its refresh ends at once.
				if(rbMyData.isChecked()){
					MyEvent myEvent=new MyEvent();
					myEvent.setFrom("MyData");
					EventBus.getDefault().post(myEvent);					
				}else if(rbMyAccount.isChecked()){
					MyEvent myEvent=new MyEvent();
					myEvent.setFrom("MyAccount");
					EventBus.getDefault().post(myEvent);		
				}else {
					mrlLayout.finishRefresh();
				}
			}
		});
		initFragment();	
		pictureLoader=new PictureLoader(R.drawable.avatar);
		Log.e("111", "我的");
	}
	
	/**
	 * Creates all three children but adds only the data child; the others are added the first time
	 * switchContent shows them. Only the data and account children join the default EventBus, so
	 * the footprint child gets no refresh events. commitAllowingStateLoss lets the commit go
	 * through even after state is saved.
	 */
	private void initFragment() {
		FragmentTransaction mFragementTransaction=getFragmentManager().beginTransaction();
		dataFragment=new Mine_Data_Fragment();
		footFragment=new Mine_Foot_Fragment();
		accountFragment=new Mine_Account_Fragment();
		EventBus.getDefault().register(dataFragment);
		EventBus.getDefault().register(accountFragment);
		mContent=dataFragment;
		mFragementTransaction.add(R.id.flMineTabContent, dataFragment);
		mFragementTransaction.commitAllowingStateLoss();
		ivLineData.setBackgroundResource(R.drawable.selected_line);
		ivLineFoot.setBackgroundResource(R.drawable.selected_no_line);
		ivLineAccount.setBackgroundResource(R.drawable.selected_no_line);
	
		dataFragment.setOnGetMyDetailListener(new Mine_Data_Fragment.OnGetMyDetailListener() {
			
			@Override
			public void loadHead(String headUrl,boolean reflash) {
				// When reflash is false only the refresh ends. A relative path gets the image host
				// prepended, so "/a.jpg" becomes host plus "/a.jpg". An empty or null URL falls
				// back to the default avatar.
				if(reflash){
					if(!TextUtils.isEmpty(headUrl)){
						if(headUrl.startsWith("http")){
							pictureLoader.displayImage(headUrl, civMyHead);
						}else {
							pictureLoader.displayImage("http://image.appserver.example:9001"+headUrl, civMyHead);
						}
						
					}else {
						civMyHead.setImageResource(R.drawable.avatar);
					}
				}
				mrlLayout.finishRefresh();
			}
		});
		
		accountFragment.setOnReflashFinishedListener(new Mine_Account_Fragment.OnReflashFinishedListener() {
			
			@Override
			public void finishReflash() {
				mrlLayout.finishRefresh();
			}
		});
		
	}

	/**
	 * Does nothing if the target is already showing. The first visit adds the target and later
	 * visits only show it; nothing is removed, so each child keeps its state across tab switches.
	 */
	private void switchContent(BaseFragment to) {
        if (mContent != to) {
            FragmentTransaction transaction =getFragmentManager().beginTransaction();
            if (!to.isAdded()) // 先判断是否被add过
                transaction.hide(mContent).add(R.id.flMineTabContent, to).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            else
                transaction.hide(mContent).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            mContent = to;
        }
    }

	@Override
	public void onClick(View v) {
		// Each RadioButton shares a case with its underline ImageView, so tapping either one picks
		// the tab. The three setBackgroundResource calls leave exactly one underline marked as
		// selected.
		switch (v.getId()) {
		case R.id.ivMySet:
			startActivity(new Intent(mActivity,MineSettingActivity.class));
			break;
		case R.id.civMyHead:
			DialogUtil.showImageSourceDialog(mActivity, mChoiceImageSourceListener);
			break;
		case R.id.rbMyData:
		case R.id.ivLineData:
			if (dataFragment==null) {
				dataFragment=new Mine_Data_Fragment();
			}
			switchContent(dataFragment);
			ivLineData.setBackgroundResource(R.drawable.selected_line);
			ivLineFoot.setBackgroundResource(R.drawable.selected_no_line);
			ivLineAccount.setBackgroundResource(R.drawable.selected_no_line);
			break;
		case R.id.rbMyFoot:
		case R.id.ivLineFoot:
			if (footFragment==null) {
				footFragment=new Mine_Foot_Fragment();
			}
			switchContent(footFragment);
			ivLineData.setBackgroundResource(R.drawable.selected_no_line);
			ivLineFoot.setBackgroundResource(R.drawable.selected_line);
			ivLineAccount.setBackgroundResource(R.drawable.selected_no_line);
			break;
		case R.id.rbMyAccount:
		case R.id.ivLineAccount:
			if (accountFragment==null) {
				accountFragment=new Mine_Account_Fragment();
			}
			switchContent(accountFragment);
			ivLineData.setBackgroundResource(R.drawable.selected_no_line);
			ivLineFoot.setBackgroundResource(R.drawable.selected_no_line);
			ivLineAccount.setBackgroundResource(R.drawable.selected_line);
			break;
		default:
			break;
		}
	}


	/**
	 * Left empty. The requests in this fragment report through their own callbacks and the
	 * handler.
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
	
	//重新刷新SessionID
		private void updateHead(){
			// Logs in again with the stored phone and password to get a new session id, then
			// uploads the cropped avatar with it. The loading dialog shown here is dismissed by
			// the handler after the upload, or right away if the login reply is not JSON. A result
			// other than 1 sends the user to the login screen and clears the activity stacks.
			if(!hasNetBeforeCall()){			
				ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			}else {
				showLoading("加载中...");
				RequestParams params=new RequestParams("utf-8");
				params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				params.addQueryStringParameter("username", SharePreUtil.getInstance().getUserPhone());
				params.addBodyParameter("password", SharePreUtil.getInstance().getUserPassword());
				params.addQueryStringParameter("lastloginlon", 0+"");
				params.addQueryStringParameter("lastloginlat", 0+"");
				// The current time in milliseconds, sent as the "s" parameter.
				params.addQueryStringParameter("s", new Date().getTime()+"");
				params.addQueryStringParameter("devicetype", "android");
				
				// Waits up to 10 seconds per request and retries up to 3 times.
				HttpUtils http=new HttpUtils(10000);
				http.configTimeout(10000);
				http.configRequestRetryCount(3);
				String url="http://www.appserver.example:8080/user/login";
				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						startActivity(new Intent(mActivity,UserLoginActivity.class));
						ActivityManager.clearList();
						ActivityManager.clearMain();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (Tools.isJson(responseInfo.result)) {
							SimpleJsonResult resultDate=JSON.parseObject(responseInfo.result,SimpleJsonResult.class);
							if(resultDate.getResult()==1){
								// The session is saved before the upload thread starts, because
								// the upload reads it back from SharePreUtil.
								SharePreUtil.getInstance().setSession(resultDate.getSessionId());
								// PostFilesUtil.changeHead returns the response directly, so it
								// runs on a plain thread. The outcome goes back through the
								// handler instead of touching views here.
								new Thread(new Runnable() {
										
									@Override
									public void run() {
										
										try {
											Map<String, String> params=new HashMap<String,String>();
											Map<String, File> head_params=new HashMap<>();
											// Turns the shared imageUri into a file path; the file
											// name becomes the key of the upload part.
											File file=new File(BitmapUtil.getRealFilePath(mActivity, imageUri));
											head_params.put(file.getName(), file);
											String url="http://www.appserver.example:8080/user/replaceUserHeadImage";
											String sendResult=PostFilesUtil.changeHead(url, params, head_params,SharePreUtil.getInstance().getSession());
											Log.e("111","sendResult == "+sendResult);
											// A reply that is not JSON, and an IOException below,
											// both build a result with code 999 and the message
											// "上传失败". This way the handler always gets a result
											// and shows a toast.
											if (Tools.isJson(sendResult)) {
												SimpleJsonResult resultDate=JSON.parseObject(sendResult,SimpleJsonResult.class);
												Bundle bundle=new Bundle();
												bundle.putSerializable("resultData", resultDate);
												Message msg=new Message();
												msg.what=Constants.CHANGE_HEAD;
												msg.setData(bundle);
												handler.sendMessage(msg);	
											}else {
												SimpleJsonResult resultDate=new SimpleJsonResult();
												resultDate.setMessage("上传失败");
												resultDate.setResult(999);
												Bundle bundle=new Bundle();
												bundle.putSerializable("resultData", resultDate);
												Message msg=new Message();
												msg.what=Constants.CHANGE_HEAD;
												msg.setData(bundle);
												handler.sendMessage(msg);	
											}
										} catch (IOException e) {
											Log.e("111", "IO异常");
											e.printStackTrace();
											SimpleJsonResult resultDate=new SimpleJsonResult();
											resultDate.setMessage("上传失败");
											resultDate.setResult(999);
											Bundle bundle=new Bundle();
											bundle.putSerializable("resultData", resultDate);
											Message msg=new Message();
											msg.what=Constants.CHANGE_HEAD;
											msg.setData(bundle);
											handler.sendMessage(msg);	
										}
									}
								}).start();
							
							}
							else {
								startActivity(new Intent(mActivity,UserLoginActivity.class));
								ActivityManager.clearList();
								ActivityManager.clearMain();
							}
						}
						else {
							dismissLoading();
						}
					}
				});
			}
		}
		
		@SuppressLint("HandlerLeak")
		private Handler handler=new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle=msg.getData();
				dismissLoading();
				switch (msg.what) {
				case Constants.CHANGE_HEAD:
					
					SimpleJsonResult result=(SimpleJsonResult)bundle.getSerializable("resultData");
					if (result.getResult()==1) {
						ToastUtil.showToast("头像上传成功");
					} else {
						ToastUtil.showToast(result.getMessage());
					}
					break;

				default:
					break;
				}
			}
		};
		
		
		/**
		 * The camera writes the full image straight to imageUri. The gallery returns a content
		 * Uri, which onActivityResult copies into imageUri.
		 */
		DialogUtil.OnChoiceImageSourceListener mChoiceImageSourceListener=new DialogUtil.OnChoiceImageSourceListener() {
			
			@Override
			public void clickPhotograph() {
				// 用intent启动拍照程序
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						imageUri);
				startActivityForResult(intent, TAKE_BIG_PICTURE);
			}
			
			@Override
			public void clickAlbum() {
				// 用intent打开相册
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(
						intent,
						CHOOSE_BIG_PICTURE);
			}
		};
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Cancelled or failed results are ignored. The camera leads to crop, the gallery leads
			// to copy and then crop, and crop leads to upload and display.
			if(resultCode==Activity.RESULT_OK){
				if(resultCode==Activity.RESULT_OK&&imageUri!=null){
					switch (requestCode) {
					// 如果是调用相机拍照时
					case TAKE_BIG_PICTURE:
						cropImageUri(imageUri, 400, 400,
								CROP_BIG_PICTURE);
						break;
					// 如果是裁剪大图片是
					case CROP_BIG_PICTURE:
						// 获取裁剪后的大图
						Log.e("111", "裁剪成功");
						//成功后将图片上传至服务器
						updateHead();
						// Shows the cropped file at once, before the upload started just above
						// finishes. The avatar changes on screen even if the upload later fails.
						civMyHead.setImageBitmap(BitmapUtil.decodeUriAsBitmap(imageUri));
						break;
					// 从相册中取图片
					case CHOOSE_BIG_PICTURE:
						// A gallery result with no data intent leaves without cropping.
						if (data == null) {
							return;
						}
						Uri newUri = data.getData();
						if (newUri != null) {
							// Copied into the shared file so that the crop and the upload read the
							// same path the camera flow uses.
							BitmapUtil.copyFile(mActivity, newUri, imageUri);
							cropImageUri(imageUri, 400, 400, CROP_BIG_PICTURE);
						}
						break;
						
			
					default:
						break;
					}
				}
			}
		}
			
		/**
		 * 裁剪大图
		 */
		private void cropImageUri(Uri uri, int outputX, int outputY,
				int requestCode) {

			// Starts the system crop activity with a 1:1 aspect, scaled to outputX by outputY (400
			// by 400 here). It writes a JPEG back to the same uri, and return-data is false, so no
			// bitmap extra comes back. Only requestCode reaches onActivityResult, where
			// CROP_BIG_PICTURE then starts the upload.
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

}
