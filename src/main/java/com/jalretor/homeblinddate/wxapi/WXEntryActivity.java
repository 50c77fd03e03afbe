/*
 * Adds nothing; all behavior is inherited from the Umeng social library's WXCallbackActivity.
 */
package com.jalretor.homeblinddate.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
