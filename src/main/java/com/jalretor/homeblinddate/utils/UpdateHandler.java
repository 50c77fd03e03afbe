/*
 * Checks the server for a newer app version, asks the user to upgrade, downloads the APK and
 * starts the system installer only if its signatures match the installed app. checkUpdate sends a
 * request through UserBusiness with updateHandler as the reply target. The CHECK_UPDATE case
 * compares the server's version code with curVersionCode and tells appUpdateCb, which opens the
 * upgrade dialog. A mandatory update downloads through FileDownloader with a blocking progress
 * dialog fed by uiHandler. An optional update streams in a plain thread that posts progress and
 * completion back to updateHandler, which drives a status-bar notification and then installUpdate.
 */
package com.jalretor.homeblinddate.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.ActivityManager;
import com.jalretor.homeblinddate.bean.AppUpdateEntity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.brokeupgrade.DownloadProgressListener;
import com.jalretor.homeblinddate.brokeupgrade.FileDownloader;
import com.jalretor.homeblinddate.business.UserBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.view.CommonDialog;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateHandler {

	/**
	 * Every constructor sets this to appUpdateCb, so each message updateHandler handles ends up in
	 * that one implementation.
	 */
	private UpdateCallback mCallback;
	private String TAG = "UpdateHandler";
	// 上一次的通知更新进度
	private int currentprogress=0;

	/**
	 * Each method is called from updateHandler.handleMessage, so it runs on the looper of the
	 * thread that created this object.
	 */
	interface UpdateCallback {
		/**
		 * 检测更新完成回调接口
		 * @param hasUpdate
		 * @param updateInfo
		 */
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);

		/**
		 * 下载进度改变回调接口
		 * @param progress
		 */
		public void downloadProgressChanged(int progress);

		/**
		 * 下载完成回调接口
		 * @param success
		 * @param errorMsg
		 */
		public void downloadCompleted(Boolean success, CharSequence errorMsg);

		/**
		 * 取消下载回调接口
		 */
		public void downloadCanceled();

	}

	private UserBusiness mUserBusiness;
	private int curVersionCode;
	/**
	 * Checked after every chunk in downloadPackage; when it becomes true the loop ends without
	 * sending a completion message.
	 */
	private boolean canceled;
	private boolean hasNewVersion;

	private String tipsContent; // 更新提示内容
	private Context mContext;
	private static final int UPDATE_CHECKCOMPLETED = 1;
	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_ERROR = 3;
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;

	private RemoteViews contentView;
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent contentIntent;
	/**
	 * Written by the download thread and read only when the UPDATE_DOWNLOADING message is handled,
	 * so the shown value can be newer than the one that triggered the message.
	 */
	private int progress;

	private static final String UPDATE_SAVENAME = "homeBlindDate.apk";

	/**
	 * downloadPackage writes and installUpdate reads the same file,
	 * UPDATE_SAVEFOLDER/UPDATE_SAVENAME, so the two must keep agreeing on this path.
	 */
	private String UPDATE_SAVEFOLDER;
	private boolean promptAlreadyNew = false; // 是否提示当前版本已经是最新版本
	private AppUpdateEntity updateEntity;

	
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case UPDATE_CHECKCOMPLETED:
					mCallback.checkUpdateCompleted(hasNewVersion, tipsContent);
					break;
				case UPDATE_DOWNLOADING:
					mCallback.downloadProgressChanged(progress);
					break;
				case UPDATE_DOWNLOAD_ERROR:
					mCallback.downloadCompleted(false, String.valueOf(msg.obj));
					break;
				case UPDATE_DOWNLOAD_COMPLETED:
					mCallback.downloadCompleted(true, "");
					break;
				case UPDATE_DOWNLOAD_CANCELED:
					mCallback.downloadCanceled();
					break;
				// Reply to checkUpdate; UserBusiness is expected to put a SimpleJsonResult in the
				// bundle under "resultData".
				case Constants.CHECK_UPDATE:
					SimpleJsonResult resultDate = (SimpleJsonResult) bundle.getSerializable("resultData");
					// A result code other than 1 or empty data only logs, so the callback is never
					// called and no "already newest" toast appears.
					if (resultDate.getResult()!=1 || TextUtils.isEmpty(resultDate.getData())) {
						Log.e(TAG, "App升级检测失败");
						break;
					}
					updateEntity = JSON.parseObject(resultDate.getData(), AppUpdateEntity.class);
					// If parsing gives null, no callback is made, as in the failure case above.
					if (updateEntity != null) {
						try {
							// Only a strictly higher version code counts as new; when no newer
							// version is found, no dialog is shown and promptAlreadyNew decides
							// whether the user is told so.
							if (updateEntity.getVersioncode() > curVersionCode){
								hasNewVersion = true;
								tipsContent = updateEntity.getContent();
							}
							mCallback.checkUpdateCompleted(hasNewVersion, tipsContent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					break;
				default:
					break;
			}
		}
	};

	/**
	 * All three constructors do the same setup; only the third sets promptAlreadyNew, which stays
	 * false otherwise.
	 */
	public UpdateHandler(Context context, Activity activity) {
		this.mContext = context;
		this.mCallback = appUpdateCb;
		this.canceled = false;
		this.UPDATE_SAVEFOLDER = Environment.getExternalStorageDirectory().getPath() + "/homeBlindDate";
		this.mUserBusiness=new UserBusiness(context);
		initNotification();
		getCurVersion();
	}

	public UpdateHandler(Context context) {
		this.mContext = context;
		this.mCallback = appUpdateCb;
		this.mUserBusiness=new UserBusiness(context);
		this.canceled = false;
		this.UPDATE_SAVEFOLDER = Environment.getExternalStorageDirectory().getPath() + "/homeBlindDate";
		initNotification();
		getCurVersion();
	}

	public UpdateHandler(Context context, boolean promptAlreadyNew) {
		this.mContext = context;
		this.mCallback = appUpdateCb;
		this.mUserBusiness=new UserBusiness(context);
		this.canceled = false;
		this.promptAlreadyNew = promptAlreadyNew;
		this.UPDATE_SAVEFOLDER = Environment.getExternalStorageDirectory().getPath() + "/homeBlindDate";
		initNotification();
		getCurVersion();
	}

	/**
	 * One Notification and RemoteViews are built here and reposted under id 0 on every progress
	 * change; downloadCompleted removes the same id.
	 */
	private void initNotification() {
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		contentIntent = PendingIntent.getActivity(mContext, 0,new Intent(), 0);
		contentView = new RemoteViews(mContext.getPackageName(),R.layout.view_download_progressbar);
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		contentView.setTextViewText(R.id.notificationPercent, 0 + "%");
		notification = new Notification();
		notification.icon = R.drawable.ic_download;
		notification.tickerText = "下载更新";
		notification.contentIntent = contentIntent;
		notification.contentView = contentView;
	}
	
	private void getCurVersion() {
		// 获取当前版本号
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Fallback when the package lookup fails: with 999, only a server version code of 1000
			// or more counts as newer.
			curVersionCode = 999;
		}
	}

	public void checkUpdate() {
		// Reset so a later check that finds nothing newer does not report a stale true from an
		// earlier one.
		hasNewVersion = false;
		RequestParams params = new RequestParams();
		mUserBusiness.checkUpdate(Constants.CHECK_UPDATE,params, updateHandler);
	}

	UpdateCallback appUpdateCb = new UpdateCallback() {

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
			// True only when the server's code was strictly greater; the dialog reads
			// updateEntity, which the handler stored before calling this.
			if (hasUpdate) {
				showUpdateDialog();
			} else {
				if (promptAlreadyNew) {
					ToastUtil.showToast("已经是最新版本");
				}
			}
		}

		@Override
		public void downloadProgressChanged(int progress) {
			contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
			contentView.setTextViewText(R.id.notificationPercent, progress + "%");
			notificationManager.notify(0, notification);
		}

		@Override
		public void downloadCompleted(Boolean success, CharSequence errorMsg) {
			// Runs on success and failure alike; on failure errorMsg is not shown, so the download
			// just ends silently.
			notificationManager.cancel(0);
			if (success) {
				installUpdate();
			} 
		}

		@Override
		public void downloadCanceled() {

		}

	};

	/**
	 * Installs the file downloadPackage wrote; if the signature check fails, it only logs and
	 * nothing is launched.
	 */
	private void installUpdate() {
		File apkFile = new File(UPDATE_SAVEFOLDER, UPDATE_SAVENAME);
		if (!isSignedAsInstalledApp(mContext, apkFile)) {
			Log.e(TAG, "安装包签名校验失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/**
	 * Accepts the archive only when it can be parsed, carries at least one signature and has this
	 * app's package name. Any lookup failure returns false.
	 */
	private static boolean isSignedAsInstalledApp(Context context, File file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !context.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			// Comparing sets ignores order and duplicates, so [A,B] equals [B,A] but [A] does not
			// equal [A,B].
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Deletes any earlier APK, creates the folder if needed, then copies the response in 512-byte
	 * chunks on a new thread. Results go back through updateHandler.
	 */
	private void downloadPackage() {
		currentprogress = 0;
		new Thread() {
			public void run() {
				try {
					URL url =new URL(updateEntity.getDownloadurl());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File apkFile = new File(UPDATE_SAVEFOLDER, UPDATE_SAVENAME);
					if (apkFile.exists()) {
						apkFile.delete();
					}
					File dicFile = new File(UPDATE_SAVEFOLDER);
					if (!dicFile.exists()) {
						dicFile.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[512];
					do {
						int numread = is.read(buf);
						count += numread;
						// Percent of the Content-Length received. For example, 3000 of 10000 bytes
						// gives (3000/10000)*100 = 30.
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						if ((progress - currentprogress)>=20) {
							currentprogress  = progress;
							// 进度
							updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOADING));
						}
						// read returns -1 at end of stream; completion is posted and the loop
						// breaks before write, so no negative length is written.
						if (numread <= 0) {
							updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!canceled);
					fos.close();
					is.close();
					conn.disconnect();

				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR,
							e.getMessage()));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR,
							e.getMessage()));
				}
			}
		}.start();
	}

	private void showUpdateDialog() {
		String left="下次再说";
		String right="立即升级";

		// Mandatory update: the dialog can't be dismissed by back or an outside touch, so the user
		// must either leave the app or upgrade.
		if(updateEntity.getMustupdate()) {
			String mustUpdate="本次更新为必须更新，否则不能继续使用\n";
			CommonDialog updateDialog = new CommonDialog(mContext,R.style.CustomProgress,true,false,"提示",mustUpdate+updateEntity.getContent(),left,right,"");
			updateDialog.setCanceledOnTouchOutside(false);
			updateDialog.setCancelable(false);
			updateDialog.setOnLeftBtnClickListener(new CommonDialog.OnLeftBtnClickListener() {
				@Override
				public void clickLeft() {
					// Clears the tracked activities before ending the process, so nothing is left
					// open when the user refuses.
					ActivityManager.clearList();
					ActivityManager.clearMain();
					System.exit(0);
				}
			});
			updateDialog.setOnRightBtnClickListener(new CommonDialog.OnRightBtnClickListener() {
				@Override
				public void clickRight() {
					// With an empty download URL the button does nothing and the dialog stays up.
					if(!TextUtils.isEmpty(updateEntity.getDownloadurl())) {
						upgradeSystem(updateEntity.getDownloadurl());
					}
				}
			});
			updateDialog.show();
		} else {
			String hasNewButNotMust="有新版本\n";
			CommonDialog updateDialog = new CommonDialog(mContext,R.style.CustomProgress,true,false,"提示",hasNewButNotMust+updateEntity.getContent(),left,right,"");
			updateDialog.setCanceledOnTouchOutside(false);
			// Optional update: only the right button gets a listener here; it resets the
			// notification to 0% before starting the download.
			updateDialog.setOnRightBtnClickListener(new CommonDialog.OnRightBtnClickListener() {
				@Override
				public void clickRight() {
					contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
					contentView.setTextViewText(R.id.notificationPercent, 0 + "%");
					notificationManager.notify(0, notification);
					downloadPackage();
				}
			});
			updateDialog.show();
		}
	}
	
	
	
	
	
		/**
		 * Does the same as the optional dialog's right button: reset the notification to 0%, post
		 * it, start downloadPackage.
		 */
		DialogInterface.OnClickListener oklistener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
				contentView.setTextViewText(R.id.notificationPercent, 0 + "%");
				notificationManager.notify(0, notification);
				// 去下载安装包
				downloadPackage();
			}
		};
		/**
		 * app 升级 升级为自定义窗口
		 */
		private void upgradeSystem(final String url) {
			// Runs FileDownloader off the main thread. Size callbacks go to uiHandler as
			// percentages, and completion goes to installPackageViaIntent.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					Log.i("111", "url : "+url);
					// Mandatory downloads go to external storage "/downloads/", not
					// UPDATE_SAVEFOLDER, so installUpdate does not apply to them.
					File file = new File(Environment.getExternalStorageDirectory()+"/downloads/");
					fileDownloader = new FileDownloader(mContext, url, file, 1);
					try {
						fileDownloader.download(new DownloadProgressListener() {
							@Override
							public void onDownloadSize(int size) {
								Log.i("111", "size : "+size);
								Message msg = new Message();
								// arg1 is read by uiHandler as a percentage for both the label and
								// the bar.
								msg.arg1 = size;
								uiHandler.sendMessage(msg);
							}
							@Override
							public void onDownloadComplete(File file) {
								installPackageViaIntent(mContext, file);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
				}
			}.execute();
			// Called right after execute on the calling thread; uiHandler skips updates while
			// tvProgress is still null.
			showUpgradingDialog();
		}
		
		/**
		 * Static so the download listener can call it with just a context; the same signature
		 * check guards launching the installer.
		 */
		public static void installPackageViaIntent(Context context, File file) {
			if (!isSignedAsInstalledApp(context, file)) {
				Log.e("UpdateHandler", "安装包签名校验失败");
				return;
			}
			Intent intent = new Intent();
			// Needed because the context may not be an Activity, and starting an activity from
			// another context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setAction(Intent.ACTION_VIEW);
	        Uri uri = Uri.fromFile(file);
	        intent.setDataAndType(uri, "application/vnd.android.package-archive");
	        context.startActivity(intent);
	    }
		
		@SuppressLint("HandlerLeak")
		Handler uiHandler = new Handler() {
			// Starts at -1 so the first value, even 0, is drawn; repeated values are then skipped.
			int lastPercent = -1;
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int size = msg.arg1;
				if(tvProgress!=null && lastPercent != size){
					tvProgress.setText(String.valueOf(size)+"%");
					progressBar.setProgress(size);
					lastPercent = size;
				}
			}
		};
		private FileDownloader fileDownloader;
		private TextView tvProgress;
		private ProgressBar progressBar;

		/**
		 * 显示升级等待框
		 */
		private void showUpgradingDialog() {
			// Progress dialog for mandatory updates: back is blocked, the confirm button is
			// hidden, and the cancel button is the only way out.
			final UpdateMustDialogUtil dialog = new UpdateMustDialogUtil(mContext);
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.view_layout_downloadprogress, null);
			tvProgress = (TextView) layout.findViewById(R.id.download_tv);
			tvProgress.setMovementMethod(ScrollingMovementMethod.getInstance());
			progressBar = (ProgressBar) layout.findViewById(R.id.download_proBar);
			progressBar.setProgress(0);
			dialog.setMessageView(layout);
			dialog.setCancelable(false);
			dialog.setSureButtonEnable(false);
			dialog.setCancelButtonListner(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops the downloader's threads before the process exits; it is null only if
					// upgradeSystem has not yet assigned it.
					if(fileDownloader!=null) {
						fileDownloader.killAllThread();
					}
					dialog.dismiss();
					ActivityManager.clearList();
					ActivityManager.clearMain();
					System.exit(0);
				}
			});
			dialog.show();
		}
}
