/*
 * Sends requests to publish zhaoqin entries, query their pay results, list them and make yuyue
 * bookings. Each one is a GET through requestWithAutoLogin on a new BaseHttpCallback, using the
 * stored Context. The params, taskId and Handler pass through unchanged, and no state other than
 * the Context is kept between calls.
 */
package com.jalretor.homeblinddate.business;

import android.content.Context;
import android.os.Handler;

import com.jalretor.homeblinddate.base.BaseHttpCallback;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class ZhaoqinBusiness {

    private Context context;

    public ZhaoqinBusiness(Context context) {
        this.context = context;
    }


    /**
     * 发布招亲
     */
    public void publishZhaoqin(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/zhaoQin/sendZhaoQin";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 查询支付结果
     */
    public void queryPayResult(int taskId, RequestParams param, Handler handler) {

        // The zhaoQin pay-result endpoint; FujinBusiness.queryPayResult has the same signature but
        // queries the red packet one.
        String url = "http://www.server.example:8080/zhaoQin/queryPayZhaoQinResult";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 获取招亲列表
     */
    public void getZhaoqinList(int taskId, RequestParams param, Handler handler) {

        // List query; MineBusiness.getZhaoqinbang reads results from a different zhaoQin endpoint.
        String url = "http://www.server.example:8080/zhaoQin/queryUserZhaoQin";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 预约招亲
     */
    public void yuyueZhaoqin(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/zhaoQin/yuYueZhaoQin";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        // Uses the same auto-login GET path as the other three methods, so the caller reads its
        // reply from the Handler under its own taskId.
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


}
