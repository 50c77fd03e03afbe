/*
 * Stand-in for the Umeng share and WeChat sign-in service (see UMShareAPI): the platforms the app
 * names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}
