/*
 * Stand-in for the Umeng share and WeChat sign-in service (see UMShareAPI): its logging switch.
 */
package com.umeng.socialize.utils;

public class Log {

	public static boolean LOG = false;
}
