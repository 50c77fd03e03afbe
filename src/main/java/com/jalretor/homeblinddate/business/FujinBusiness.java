/*
 * Thin client for nearby-person, collection, balance, red packet and pay-result endpoints. Each
 * method pairs one fixed URL with the caller's RequestParams and hands the request to a new
 * BaseHttpCallback through requestWithAutoLogin, always with GET. The taskId, Handler and params
 * pass through unchanged, and the Context given to the constructor goes along with every call; how
 * results reach the Handler is decided inside BaseHttpCallback. Only the Context is kept between
 * calls, so the methods can be called repeatedly and in any order.
 */
package com.jalretor.homeblinddate.business;

import android.content.Context;
import android.os.Handler;

import com.jalretor.homeblinddate.base.BaseHttpCallback;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class FujinBusiness {

    /**
     * Stored as given, including null, and handed to every request for the object's whole
     * lifetime.
     */
    private Context context;

    public FujinBusiness(Context context) {
        this.context = context;
    }

    /**
     * 获取周围的人
     */
    public void getNearbyPerson(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/user/queryNearbyUser";

        // A new callback object for each call, so two requests from this class never share one
        // callback instance.
        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 获取附近人详细信息
     */
    public void getUserDetailInfo(int taskId, RequestParams param, Handler handler) {

        // Same endpoint as MineBusiness.getMyDetailInfo; the URL names no user, so the two callers
        // differ only in what param carries.
        String url = "http://www.server.example:8080/user/queryUserDetailForNearByOrEdit";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }

    /**
     * 添加心动
     */
    public void addCollection(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/userCollect/add";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 取消心动
     */
    public void deleteCollection(int taskId, RequestParams param, Handler handler) {

        // Undoes addCollection through a separate endpoint under the same userCollect path.
        String url = "http://www.server.example:8080/userCollect/deleteUserSeeLog";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 获取余额信息
     */
    public void getBalance(int taskId, RequestParams param, Handler handler) {

        // Same endpoint as MineBusiness.getBalanceInfo.
        String url = "http://www.server.example:8080/redPacket/queryUserBlance";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 给一个用户发红包
     */
    public void sendHongbao(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/redPacket/sendRedPacketToOneUser";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }

    /**
     * 查询支付结果
     */
    public void queryPayResult(int taskId, RequestParams param, Handler handler) {

        // Red packet pay result; ZhaoqinBusiness.queryPayResult has the same signature but queries
        // a zhaoQin endpoint, so the caller must pick the class that matches the payment made.
        String url = "http://www.server.example:8080/redPacket/queryPayRedpacketResult";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }
}
