/*
 * Sends login, registration, verification code, password reset, area lookup and update check
 * requests. Unlike the other business classes, each method calls BaseHttpCallback.request with a
 * boolean flag instead of requestWithAutoLogin, and passes no Context. The flag is true for login,
 * both code sends, register and reset, and false for area lookup and the update check; its effect
 * is decided inside BaseHttpCallback. Login, register and resetPassword use POST, and the rest use
 * GET.
 */
package com.jalretor.homeblinddate.business;

import android.content.Context;
import android.os.Handler;

import com.jalretor.homeblinddate.base.BaseHttpCallback;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class UserBusiness {

    private Context context;

    public UserBusiness(Context context) {
        this.context = context;
    }

    /**
     * 登录
     */
    public void userLogin(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/user/login";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        // POST with the flag set to true, like register and resetPassword.
        httpCallback.request(HttpRequest.HttpMethod.POST, url, param, taskId, handler, true);

    }


    /**
     * 注册发送验证码
     */
    public void registerSendMsg(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/user/registerSendMsg";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        // Code request for registration; registBindPhone below is the call that completes it.
        httpCallback.request(HttpRequest.HttpMethod.GET, url, param, taskId, handler, true);

    }

    /**
     * 注册绑定手机
     */
    public void registBindPhone(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/user/register";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.request(HttpRequest.HttpMethod.POST, url, param, taskId, handler, true);

    }

    /**
     * 获取省市区
     */
    public void queryArea(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/user/queryAreaByTypeAndParentId";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        // One of only two calls that pass false; the other is checkUpdate.
        httpCallback.request(HttpRequest.HttpMethod.GET, url, param, taskId, handler, false);

    }

    /**
     * 忘记密码发送验证码
     */
    public void forgetSendMsg(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/user/forgetPasswordSendMsg";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        // Code request for the reset flow; resetPassword below completes it with POST.
        httpCallback.request(HttpRequest.HttpMethod.GET, url, param, taskId, handler, true);

    }

    /**
     * 重设密码
     */
    public void resetPassword(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/user/forgetPasswordSetPassword";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.request(HttpRequest.HttpMethod.POST, url, param, taskId, handler, true);

    }


    /**
     * 检查更新
     */
    public void checkUpdate(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/appinfo/getlatestapp";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        // GET with the flag set to false, the same combination as queryArea.
        httpCallback.request(HttpRequest.HttpMethod.GET, url, param, taskId, handler, false);

    }


}
