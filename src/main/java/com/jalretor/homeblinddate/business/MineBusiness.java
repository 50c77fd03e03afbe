/*
 * Sends requests for profile details and edits, the voice file, collections, photo deletion, cash
 * withdrawal and cash records, balance, WeChat binding, password change, and combined red packet
 * and zhaoqin logs. Each method pairs a fixed URL with the caller's RequestParams and passes it,
 * with the taskId, the Handler and the stored Context, to requestWithAutoLogin on a new
 * BaseHttpCallback. All of them use GET except changePassword, which uses POST. The only state
 * kept is the Context, so calls are independent of one another and of call order.
 */
package com.jalretor.homeblinddate.business;

import android.content.Context;
import android.os.Handler;

import com.jalretor.homeblinddate.base.BaseHttpCallback;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class MineBusiness {

    /**
     * Stored as given and passed to every request made by this object.
     */
    private Context context;

    public MineBusiness(Context context) {
        this.context = context;
    }

    /**
     * 获取个人详细信息
     */
    public void getMyDetailInfo(int taskId, RequestParams param, Handler handler) {

        // Same endpoint as FujinBusiness.getUserDetailInfo; whose details come back depends on
        // param, not on the URL.
        String url = "http://www.server.example:8080/user/queryUserDetailForNearByOrEdit";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 改变个人信息
     */
    public void changeMyInfo(int taskId, RequestParams param, Handler handler) {

        // Sent as GET like the other edit calls, so every changed field has to be carried in
        // param.
        String url = "http://www.server.example:8080/user/editUserInfo";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 改变音频信息
     */
    public void changeVoice(int taskId, RequestParams param, Handler handler) {

        // Goes through the same GET path as the text edits; whatever identifies the new voice file
        // must already be in param.
        String url = "http://www.server.example:8080/user/replaceUserVoiceFile";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 获取我的心动
     */
    public void queryMyCollect(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/userCollect/queryUserCollect";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 删除相册的一个图片
     */
    public void deletePhoto(int taskId, RequestParams param, Handler handler) {

        // The URL names no photo, so the photo to delete has to be identified in param.
        String url = "http://www.server.example:8080/user/deleteUserPhoto";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }

    /**
     * 提现
     */
    public void getcash(int taskId, RequestParams param, Handler handler) {

        // Withdrawal request; getBalanceInfo and getCashRecord below read the balance and the
        // withdrawal list through separate endpoints.
        String url = "http://www.server.example:8080/user/getcash";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 获取余额信息
     */
    public void getBalanceInfo(int taskId, RequestParams param, Handler handler) {

        // Same endpoint as FujinBusiness.getBalance.
        String url = "http://www.server.example:8080/redPacket/queryUserBlance";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }

    /**
     * 绑定微信ID
     */
    public void bindWexinID(int taskId, RequestParams param, Handler handler) {

        // Binding goes through the same auto-login path as the other account calls.
        String url = "http://www.server.example:8080/user/bindwxopenid";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 修改用户密码
     */
    public void changePassword(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/user/changeUserLoginPassword";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        // The only POST in this class; every other method here uses GET.
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.POST, url, param, taskId, handler, context);

    }

    /**
     * 获取红包和招亲记录
     */
    public void getReceivedAndPublish(int taskId, RequestParams param, Handler handler) {

        // A single endpoint returns both red packet and zhaoqin logs, unlike
        // HongbaoBusiness.getHongbaoList, which queries red packets alone.
        String url = "http://www.server.example:8080/redPacket/queryUserRedPacketAndZhaoQinLog";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 获取提现记录
     */
    public void getCashRecord(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/user/getcashlist";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 请求招亲榜
     */
    public void getZhaoqinbang(int taskId, RequestParams param, Handler handler) {

        // A zhaoQin endpoint kept in this class rather than in ZhaoqinBusiness.
        String url = "http://www.server.example:8080/zhaoQin/queryZhaoQinResult";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


}
