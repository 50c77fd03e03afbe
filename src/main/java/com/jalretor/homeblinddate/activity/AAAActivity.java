/*
 * Clears the stored WeChat authorization through the Umeng share API as soon as the screen is
 * created, and reports the outcome with a toast from umdelAuthListener. Activity results are
 * passed on to the same share API so that its pending callbacks can finish.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.util.Map;

public class AAAActivity extends BaseActivity{
	/**
	 * Assigned in onCreate and used again in onActivityResult, so onActivityResult depends on
	 * onCreate having run first.
	 */
	UMShareAPI mShareAPI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);
		
		mShareAPI = UMShareAPI.get( this );
		// The result arrives later through umdelAuthListener, which shows a success, failure or
		// cancel toast; nothing here waits for it.
		mShareAPI.deleteOauth(this, SHARE_MEDIA.WEIXIN, umdelAuthListener) ;
		// Turns on the Umeng library's own logging flag.
		Log.LOG = true;
	}
	
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
		    Toast.makeText(AAAActivity.this, "Authorize succeed", Toast.LENGTH_SHORT).show();
		    if (data != null) {
		    	String info = "";
				for (String key : data.keySet()) {
					info += "key:" + key + " ," + "values:" + data.get(key);
					
				}
				Toast.makeText(AAAActivity.this, info, Toast.LENGTH_SHORT).show();
				
		    }
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		    Toast.makeText(AAAActivity.this, "Authorize fail", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
		    Toast.makeText(AAAActivity.this, "Authorize cancel", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Receives the outcome of the deleteOauth call made in onCreate; each callback only shows a
	 * toast and leaves the activity's state as it is.
	 */
	private UMAuthListener umdelAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
		    Toast.makeText(AAAActivity.this, "delete Authorize succeed", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		    Toast.makeText(AAAActivity.this, "delete Authorize fail", Toast.LENGTH_SHORT).show(); 
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
		    Toast.makeText(AAAActivity.this, "delete Authorize cancel", Toast.LENGTH_SHORT).show(); 
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Toast.makeText(this, "结果", Toast.LENGTH_SHORT).show();
	    // Passing the result on lets the share API finish an authorization flow that came back
	    // through an Activity result; it runs after the super call and the toast.
	    mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void clickBack() {
		
		
	}

	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult simpleJsonObj) {
		
		
	}

	@Override
	protected void reqeustFailure(int what, SimpleJsonResult simpleJsonObj) {
		
		
	}

	@Override
	protected void reqeustNotNet(int what) {
		
		
	}
}
