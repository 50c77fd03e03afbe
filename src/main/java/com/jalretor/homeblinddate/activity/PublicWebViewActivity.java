/*
 * Displays a web page whose title and address come from the "title" and "url" intent extras, with
 * reload, forward and back buttons. Links open inside the same WebView. The progress bar is shown
 * whenever a load starts and hidden in onPageFinished, which also swaps the back and forward icons
 * to match the history. Settings and the first load are applied only when a network is available.
 */
package com.jalretor.homeblinddate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.utils.ToastUtil;

@SuppressLint("SetJavaScriptEnabled")
public class PublicWebViewActivity extends BaseActivity implements
		View.OnClickListener {
	private String title, url;
	private WebView mWvLoad;
	private ImageView ivWebReflash, ivWebForward, ivWebBack;
	private ProgressBar pbWebLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		setTitle(title);
		initView();
		initWebView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mWvLoad = (WebView) findViewById(R.id.wvLoad);
		pbWebLoading = (ProgressBar) findViewById(R.id.pbWebLoading);
		ivWebReflash = (ImageView) findViewById(R.id.ivWebReflash);
		ivWebForward = (ImageView) findViewById(R.id.ivWebForward);
		ivWebBack = (ImageView) findViewById(R.id.ivWebBack);
		ivWebReflash.setOnClickListener(this);
		ivWebForward.setOnClickListener(this);
		ivWebBack.setOnClickListener(this);

	}

	private void initWebView() {
		// With no network the WebView is neither configured nor loaded, so the screen stays blank
		// apart from the toast.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			return;
		}
		WebSettings webSettings = mWvLoad.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持打开新窗口
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setUseWideViewPort(true);// 自适应屏幕大小
		webSettings.setLoadWithOverviewMode(true);// 自适应屏幕大小

		webSettings.setBuiltInZoomControls(true);// 支持缩放
		webSettings.setSupportZoom(true);// 设置支持进行缩放

		// Cached content is used whenever it exists, even if stale, and the network is used only
		// otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWvLoad.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView;
				// the progress bar is shown again for the new load.
				view.loadUrl(url);
				pbWebLoading.setVisibility(View.VISIBLE);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pbWebLoading.setVisibility(View.GONE);
				// Runs after each finished load, so the icons follow the history; for example,
				// after the first link the back icon switches to its active image.
				if (mWvLoad.canGoBack()) {
					ivWebBack.setImageResource(R.drawable.houtui);
				} else {
					ivWebBack.setImageResource(R.drawable.houtui_moren);
				}
				if (mWvLoad.canGoForward()) {
					ivWebForward.setImageResource(R.drawable.qianjin);
				} else {
					ivWebForward.setImageResource(R.drawable.qianjin_moren);
				}
			}
		});
		mWvLoad.loadUrl(url);
		pbWebLoading.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The WebView is resumed and paused together with the activity.
		mWvLoad.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWvLoad.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivWebReflash:
			// 刷新
			mWvLoad.reload();
			pbWebLoading.setVisibility(View.VISIBLE);
			break;
		case R.id.ivWebForward:
			// 前进
			if (mWvLoad.canGoForward()) {
				mWvLoad.goForward();
			}
			break;
		case R.id.ivWebBack:
			// 后退
			if (mWvLoad.canGoBack()) {
				mWvLoad.goBack();
			}
			break;
		}

	}

	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {

	}

	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {

	}

	@Override
	protected void reqeustNotNet(int taskId) {

	}

	@Override
	protected void clickBack() {

	}

}
