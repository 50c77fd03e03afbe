/*
 * Sends red packet list requests, accept-or-refuse requests for one packet or for all packets, and
 * a contact edit. Each one is a GET through requestWithAutoLogin on a new BaseHttpCallback, using
 * the stored Context. The params, taskId and Handler pass through untouched.
 */
package com.jalretor.homeblinddate.business;

import android.content.Context;
import android.os.Handler;

import com.jalretor.homeblinddate.base.BaseHttpCallback;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class HongbaoBusiness {

    private Context context;

    public HongbaoBusiness(Context context) {
        this.context = context;
    }


    /**
     * 获取红包记录
     */
    public void getHongbaoList(int taskId, RequestParams param, Handler handler) {

        String url = "http://www.server.example:8080/redPacket/queryUserRedPacket";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }

    /**
     * 接受或拒绝一个红包
     */
    public void acceptOrRefuseOneHongbao(int taskId, RequestParams param, Handler handler) {

        // The same URL serves both accepting and refusing, so the choice must travel in param.
        String url = "http://www.server.example:8080/redPacket/acceptRedpacket";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }

    /**
     * 接受或拒绝全部红包
     */
    public void acceptOrRefuseAllHongbao(int taskId, RequestParams param, Handler handler) {

        // Bulk form of the single-packet call above; it also uses one URL for both choices, and
        // param decides which.
        String url = "http://www.server.example:8080/redPacket/acceptAllRedpacket";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


    /**
     * 编辑微信qq号
     */
    public void editUserWeixinAndQQ(int taskId, RequestParams param, Handler handler) {

        // Targets a user endpoint even though this class groups red packet calls; the other user
        // edit calls are in MineBusiness.
        String url = "http://www.server.example:8080/user/editUserContact";

        BaseHttpCallback httpCallback = new BaseHttpCallback();
        httpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, param, taskId, handler, context);

    }


}
