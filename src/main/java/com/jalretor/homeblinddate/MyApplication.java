/*
 * Keeps the application context in a static field from onCreate on, so code without a context can
 * get it through getContext().
 */
package com.jalretor.homeblinddate;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}
