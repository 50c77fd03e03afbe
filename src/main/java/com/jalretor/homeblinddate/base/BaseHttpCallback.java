/*
 * Sends form-encoded HTTP requests and delivers every outcome to a Handler as a Message. The
 * Message's what is the caller's task id and its bundle holds a SimpleJsonResult under
 * "resultData". request is the plain path. requestWithAutoLogin also sends the stored session
 * cookie. When the server answers 901, as either the HTTP code or the result field, doLogin logs
 * in again with the stored phone and password; on success it saves the new session and repeats the
 * original request with the same params. Failed network calls become local results, and replies
 * that are not JSON become result 998.
 */
package com.jalretor.homeblinddate.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalretor.homeblinddate.activity.UserLoginActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

public class BaseHttpCallback {

	/**
	 * When needSessionBack is true, the session id in the reply is stored and the response body is
	 * not logged.
	 */
	public void request(HttpMethod method, String url, RequestParams params,
			int taskId, Handler handler, boolean needSessionBack) {

		// Each request uses a 10000 ms timeout and up to 3 retries.
		HttpUtils http = new HttpUtils(10000);

		http.configTimeout(10000);
		http.configRequestRetryCount(3);
		params.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");

		// A millisecond timestamp "s" and "devicetype" go into the query for GET and DELETE and
		// into the body for POST. Other methods get neither here.
		if (method == HttpMethod.GET || method == HttpMethod.DELETE) {

			params.addQueryStringParameter("s", new Date().getTime() + "");
			params.addQueryStringParameter("devicetype", "android");

		} else if (method == HttpMethod.POST) {

			params.addBodyParameter("s", new Date().getTime() + "");
			params.addBodyParameter("devicetype", "android");
		}

		http.send(method, url, params,
				new CommonRequestCallBack(taskId, handler, needSessionBack));

	}

	public class CommonRequestCallBack extends RequestCallBack<String> {

		/**
		 * The bundle is created once per callback and is reused by the JSON path and onFailure,
		 * while the non-JSON branch builds its own.
		 */
		private Bundle bundle;
		private int taskId;
		private boolean needSessionBack;
		private Handler handler;

		public CommonRequestCallBack() {

		};

		public CommonRequestCallBack(int taskId, Handler handler,
				boolean needSessionBack) {

			this.taskId = taskId;

			this.handler = handler;

			this.bundle = new Bundle();

			this.needSessionBack = needSessionBack;

		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {

			// responses carrying a session id are not logged
			if (!needSessionBack) {
				Log.e(taskId + "", "response = " + response.result);
			}

			// A reply that fails the JSON check is not parsed. Instead a result 998 with a fixed
			// message goes to the handler, which treats it as a failure.
			if (Tools.isJson(response.result)) {

				SimpleJsonResult resultDate = JSON.parseObject(response.result,
						SimpleJsonResult.class);

				if (needSessionBack) {

					SharePreUtil.getInstance().setSession(
							resultDate.getSessionId());

				}

				bundle.putSerializable("resultData", resultDate);
				Message msg = new Message();
				msg.what = taskId;
				msg.setData(bundle);
				handler.sendMessage(msg);

			} else {

				SimpleJsonResult resultDate = new SimpleJsonResult();
				resultDate.setMessage("数据异常！");
				resultDate.setResult(998);

				Bundle bundle = new Bundle();
				bundle.putSerializable("resultData", resultDate);
				Message m = new Message();
				m.what = taskId;
				m.setData(bundle);

				handler.sendMessage(m);

			}

		}

		@Override
		public void onFailure(HttpException error, String errorMsg) {

			SimpleJsonResult resultDate = new SimpleJsonResult();

			// Codes 500 to 505 keep their own value with a server-error message, so 503 gives
			// result 503. A 404 gives 404, and anything else, such as 400, keeps its code with a
			// generic message.
			if (error.getExceptionCode() >= 500
					&& error.getExceptionCode() <= 505) {

				resultDate.setMessage("内部服务器错误！");
				resultDate.setResult(error.getExceptionCode());

			} else if (error.getExceptionCode() == 404) {

				resultDate.setMessage("请求不存在！");
				resultDate.setResult(404);

			} else {

				resultDate.setMessage("请求失败！");
				resultDate.setResult(error.getExceptionCode());

			}

			bundle.putSerializable("resultData", resultDate);
			Message m = new Message();
			m.what = taskId;
			m.setData(bundle);

			handler.sendMessage(m);

		}

	}

	/**
	 * 判断是否已经添加了devicetype
	 * */
	private boolean isAdded(RequestParams params) {
		// Query and body parameters are merged into one list so "devicetype" is found wherever it
		// was added.
		List<NameValuePair> addedParams = new ArrayList<NameValuePair>(params.getQueryStringParams());
		addedParams.addAll(params.getBodyParams());
		if (addedParams != null && addedParams.size() > 0) {
			for (int i = 0; i < addedParams.size(); i++) {
				if (addedParams.get(i).getName().equals("devicetype")) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 去掉token后生成新的请求参数
	 * */
	private RequestParams removeToken(HttpMethod method, RequestParams params){
		// Only query-string entries are read from params. Entries named "token" are removed, and
		// the rest go into a new utf-8 params object: in the query for GET and DELETE, in the body
		// for POST. Other methods get an empty object.
		RequestParams newparams =new RequestParams("utf-8");
		List<NameValuePair> addedParams = params.getQueryStringParams();
		if (addedParams != null && addedParams.size() > 0) {
			for (int i = 0; i < addedParams.size(); i++) {
				if (addedParams.get(i).getName().equals("token")) {
					addedParams.remove(i);
				}
			}
		}
		
		if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
			newparams.addQueryStringParameter(addedParams);
		} else if (method == HttpMethod.POST) {
			newparams.addBodyParameter(addedParams);
		}
		return newparams;
	}

	/**
	 * 带自动登录的请求方式
	 * 
	 * @param method
	 *            HTTP请求方法
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param what
	 *            请求ID
	 * @param handler
	 *            请求成功后回调handler
	 * @param context
	 *            当前活动上下文
	 */
	public void requestWithAutoLogin(HttpMethod method, String url,
			RequestParams params, int what, Handler handler, Context context) {

		// The check stops "devicetype" and "s" from being added twice when the same params object
		// is sent again after a re-login. Unlike request, PUT also gets them in the query.
		if (!isAdded(params)) {
			if (method == HttpMethod.GET || method == HttpMethod.DELETE||method == HttpMethod.PUT) {
				params.addQueryStringParameter("devicetype", "android");
				params.addQueryStringParameter("s", new Date().getTime()
						+ "");
			} else if (method == HttpMethod.POST) {
				params.addBodyParameter("devicetype", "android");
				params.addBodyParameter("s", new Date().getTime()
						+ "");
			}
		}
		params.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		// The session is read at send time, so a repeat after doLogin carries the session saved by
		// LoginRequestCallBack.
		params.setHeader("Cookie", "JSESSIONID="
				+ SharePreUtil.getInstance().getSession());

		HttpUtils http = new HttpUtils(10000);

		http.configTimeout(10000);
		http.configRequestRetryCount(3);
		http.send(method, url, params, new AutRequestCallBack(method, url,
				params, what, handler, context));

	}

	public class AutRequestCallBack extends RequestCallBack<String> {

		/**
		 * Keeps the original method, URL, params, task id, handler and context so doLogin can
		 * replay the request.
		 */
		private String orgUrl;
		private HttpMethod method;
		private RequestParams params;
		private int taskId;
		private Handler handler;
		private Context context;

		public AutRequestCallBack() {

		};

		public AutRequestCallBack(HttpMethod method, String orgUrl,
				RequestParams params, int taskId, Handler handler,
				Context context) {

			this.orgUrl = orgUrl;
			this.method = method;
			this.params = params;
			this.taskId = taskId;
			this.handler = handler;
			this.context = context;

		}

		@Override
		public void onFailure(HttpException error, String errorMsg) {

			Log.e("111", "请求失败，错误码：" + error.getExceptionCode());

			// HTTP code 901 starts a re-login instead of reporting a failure. Other codes map to
			// results the same way as in CommonRequestCallBack.
			if (error.getExceptionCode() == 901) {

				doLogin(method, orgUrl, params, taskId, handler, context);

			} else {

				Bundle bundle = new Bundle();
				SimpleJsonResult resultDate = new SimpleJsonResult();

				if (error.getExceptionCode() >= 500
						&& error.getExceptionCode() <= 505) {
					resultDate.setMessage("内部服务器错误！");
					resultDate.setResult(error.getExceptionCode());
				} else if (error.getExceptionCode() == 404) {
					resultDate.setMessage("请求不存在！");
					resultDate.setResult(404);
				} else {
					resultDate.setMessage("请求失败！");
					resultDate.setResult(error.getExceptionCode());
				}

				bundle.putSerializable("resultData", resultDate);

				Message m = new Message();
				m.what = taskId;
				m.setData(bundle);

				handler.sendMessage(m);
			}

		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {

			Log.e(taskId + "", "response = " + response.result);

			if (Tools.isJson(response.result)) {

				SimpleJsonResult resultDate = JSON.parseObject(response.result,
						SimpleJsonResult.class);

				// A parsed result of 901 also triggers re-login. Any other result, including
				// failures, reaches the handler as is.
				if (resultDate.getResult() == 901) {

					doLogin(method, orgUrl, params, taskId, handler, context);

				} else {

					Bundle bundle = new Bundle();

					bundle.putSerializable("resultData", resultDate);

					Message msg = new Message();
					msg.what = taskId;
					msg.setData(bundle);
					handler.sendMessage(msg);

				}

			} else {

				SimpleJsonResult resultDate = new SimpleJsonResult();
				resultDate.setMessage("数据异常！");
				resultDate.setResult(998);

				Bundle bundle = new Bundle();
				bundle.putSerializable("resultData", resultDate);
				Message m = new Message();
				m.what = taskId;
				m.setData(bundle);

				handler.sendMessage(m);

			}

		}

	}

	/**
	 * 登录的http请求
	 * 
	 * @param method
	 * @param orgUrl
	 *            请求的原地址
	 * @param params
	 *            原始请求参数
	 * @param taskId
	 *            原始的taskId
	 * @param handler
	 *            原始的handler
	 * @param context
	 *            上下文
	 */
	public void doLogin(HttpMethod method, final String orgUrl,
			RequestParams params, int taskId, Handler handler, Context context) {

		String url = "http://www.matchmaker.example:8080/user/login";

		RequestParams loginParams = new RequestParams();

		// The stored phone is sent in the query and the password in the body, with both
		// coordinates fixed at "0", all sent as a POST.
		loginParams.addQueryStringParameter("username", SharePreUtil
				.getInstance().getUserPhone());

		loginParams.addBodyParameter("password", SharePreUtil
				.getInstance().getUserPassword());

		loginParams.addQueryStringParameter("lastloginlon", "0");
		loginParams.addQueryStringParameter("lastloginlat", "0");

		HttpUtils http = new HttpUtils(10000);

		http.configTimeout(10000);
		http.configRequestRetryCount(3);

		http.send(HttpMethod.POST, url, loginParams,
				new LoginRequestCallBack(method, orgUrl, params, taskId,
						handler, context));

	}

	/**
	 * Carries the original request so a successful login can resend it through
	 * requestWithAutoLogin.
	 */
	public class LoginRequestCallBack extends RequestCallBack<String> {

		private String orgUrl;
		private HttpMethod method;
		private RequestParams params;
		private int taskId;
		private Handler handler;
		private Context context;

		public LoginRequestCallBack() {

		};

		public LoginRequestCallBack(HttpMethod method, String orgUrl,
				RequestParams params, int taskId, Handler handler,
				Context context) {

			this.context = context;
			this.orgUrl = orgUrl;
			this.method = method;
			this.params = params;
			this.taskId = taskId;
			this.handler = handler;

		}

		@Override
		public void onFailure(HttpException error, String errorMsg) {

			Log.e("登录", "登录失败");

			// The context is cast to Activity, so it must be one. The login screen is started, the
			// current screen finished, and every activity in the list and main registries
			// finished.
			Intent intent = new Intent(context, UserLoginActivity.class);
			context.startActivity(intent);

			((Activity) context).finish();

			ActivityManager.clearList();
			ActivityManager.clearMain();

		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {

			if (Tools.isJson(response.result)) {

				SimpleJsonResult resultDate = JSON.parseObject(response.result,
						SimpleJsonResult.class);

				// Only result 1 stores the new session and resends the original request. Any other
				// login result sends the user to the login screen, like a network failure does.
				if (resultDate.getResult() == 1) {

					SharePreUtil.getInstance().setSession(
							resultDate.getSessionId());

					requestWithAutoLogin(method, orgUrl, params, taskId,
							handler, context);

				} else {

					Intent intent = new Intent(context, UserLoginActivity.class);
					context.startActivity(intent);

					((Activity) context).finish();

					ActivityManager.clearList();
					ActivityManager.clearMain();

				}

			} else {

				// A non-JSON login reply is not treated as a login failure. Result 998 is
				// delivered to the original handler instead.
				SimpleJsonResult resultDate = new SimpleJsonResult();
				resultDate.setMessage("数据异常！");
				resultDate.setResult(998);

				Bundle bundle = new Bundle();
				bundle.putSerializable("resultData", resultDate);
				Message m = new Message();
				m.what = taskId;
				m.setData(bundle);

				handler.sendMessage(m);

			}

		}

	}

}
