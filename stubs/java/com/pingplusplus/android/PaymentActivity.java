/*
 * Stand-in for the Ping++ payment SDK's screen, which can't be had here. There is no payment
 * client, so it closes at once with RESULT_OK and pay_result "invalid" (the order stays unpaid).
 * Only a test's own call to setNextPayResult makes the next answer another result.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	private static String nextPayResult;

	/** Test hook: the next payment answers with this pay_result (e.g. "success"). */
	public static void setNextPayResult(String result) {
		nextPayResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		if (nextPayResult != null) {
			data.putExtra("pay_result", nextPayResult);
			nextPayResult = null;
		} else {
			data.putExtra("pay_result", "invalid");
			data.putExtra("error_msg", "no payment client here");
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
