/*
 * Holds the app's shared constants: base addresses for the API and image servers, default paging
 * values, three generic argument keys and a block of integer task ids numbered consecutively from
 * 10000 to 10043. That block has no gaps or repeats, so each id can identify a single operation,
 * and a new one should take 10044 to stay unique. Every value is static and final, so it is read
 * directly and never changes at run time.
 */
package com.jalretor.homeblinddate.db;

/**
 * Every field is a compile-time constant, so the Java compiler copies its value into each class
 * that reads it. After a value is changed, all of those classes must be recompiled, or they keep
 * the old value.
 */
public class Constants {
    /**
     * Base address of the API server, with scheme and port 8080 and no trailing slash, so any path
     * joined onto it needs its own leading slash.
     */
    public static final  String HOST_URL = "http://www.matchapp.example:8080";

    /**
     * Image server address, kept apart from the API host on port 9001; like the API address, it
     * ends without a slash.
     */
    public static final String HOST_URL_IMAGE = "http://image.matchapp.example:9001";

    /**
     * Default paging values: page numbering starts at 1 here rather than 0, and each page asks for
     * 10 items.
     */
    public static final int PAGE_NUM = 1;

    public static final int PAGE_SIZE = 10;




    /**
     * Generic key strings whose values match their own names. A value stored under one of them can
     * only be read back under the same constant, so the writer and the reader must agree on which
     * of the three they use.
     */
    public static final String ARG1 = "arg1";
    public static final String ARG2 = "arg2";
    public static final String ARG3 = "arg3";
    /**
     * 获取省，市，区县
     */
    public static final int GET_AREA_INFO = 10000;

    /**
     * 登陆
     */
    public static final int USER_LOGIN = 10001;

    /**
     * 注册：验证短信
     */
    public static final int REGIST_SEND_MSG = 10002;

    /**
     * 注册：注册并绑定手机
     */
    public static final int REGIST_BIND_PHONE = 10003;

    /**
     * 完善个人信息
     */
    public static final int UPDATE_USER_INFO = 10004;

    /**
     * 更新用户头像
     */
    public static final int UPDATE_HEAD = 10005;

    /**
     * 忘记密码：发送验证消息
     */
    public static final int FORGET_PWD_SEND_MSG = 10006;

    /**
     * 忘记密码：重置密码
     */
    public static final int RESET_PASSWORD = 10007;

    /**
     * 获取同村人
     */
    public static final int GET_NEARBY_TOWN_PERSON = 10008;

    /**
     * 获取附近其他人
     */
    public static final int GET_NEARBY_OTHER_PERSON = 10009;

    /**
     * 附近模块：获取点击的item联系人详情
     */
    public static final int GET_USER_DETAIL_INFO = 10010;

    /**
     * 获取个人用户详情
     */
    public static final int GET_MY_DETAIL_INFO = 10011;

    /**
     * 修改资料:个人介绍
     */
    public static final int CHANGE_MY_INTRODUCE = 10012;

    /**
     * 修改头像
     */
    public static final int CHANGE_HEAD = 10013;

    /**
     * 修改语音
     */
    public static final int CHANGE_VOICE = 10014;

    /**
     * 增加照片
     */
    public static final int ADD_PHOTO = 10015;

    /**
     * 查询人脉收藏
     */
    public static final int QUERY_MY_COLLECT = 10016;

    /**
     * 查询我看过
     */
    public static final int QUERY_I_SAW = 10017;

    /**
     * 查询看过我
     */
    public static final int QUERY_SAW_ME = 10018;

    /**
     * 删除照片
     */
    public static final int DELETE_PHOTO = 10019;

    /**
     * 人脉收藏
     */
    public static final int COLLECTION_ADD = 10020;

    /**
     *取消人脉收藏
     */
    public static final int COLLECTION_DELETE = 10021;

    /**
     * 获取余额
     */
    public static final int GET_BALANCE = 10022;

    /**
     * 发红包
     */
    public static final int SEND_HONGBAO = 10023;

    /**
     * 检查更新
     */
    public static final int CHECK_UPDATE = 10024;

    /**
     * 领取所有的红包(同村人)
     */
    public static final int GET_ALL_HONGBAO = 10025;

    /**
     * 充值，发红包时查询支付结果
     */
    public static final int QUERY_PAY_RESULT = 10026;

    /**
     * 获取红包收支详情
     */
    public static final int GET_BALANCE_INFO = 10027;

    /**
     * 提现申请，领取所有红包(非同村人)
     */
    public static final int GET_CASH = 10028;

    /**
     * 绑定微信
     */
    public static final int BIND_WEIXIN = 10029;

    /**
     * 修改微信、qq号
     */
    public static final int EDIT_WEIXIN_QQ = 10030;

    /**
     * 单独收，拒收其中一个红包
     */
    public static final int ACCEPT_OR_REFUSE_ONE_HONGBAO = 10031;

    /**
     * 领取所有的，拒收所有的
     */
    public static final int ACCEPT_OR_REFUSE_ALL_HONGBAO = 10032;

    /**
     * 获取用户微信号和qq号
     */
    public static final int GET_WEIXIN_AND_QQ  = 10033;

    /**
     * 修改密码（原密码，新密码确认）
     */
    public static final int CHANGE_PASSWORD  = 10034;

    /**
     * 提现明细
     */
    public static final int GET_CASH_LIST = 10035;

    /**
     * 查询收到的红包及发布的信息
     */
    public static final int GET_RECEIVED_AND_PUBLISH = 10036;

    /**
     * 找亲：余额查询
     */
    public static final int GET_BALANCE_ZHAO = 10037;
    /**
     * 找亲：发布
     */
    public static final int PUBLISH_ZHAOQIN = 10038;

    /**
     * 找亲：检查支付结果
     */
    public static final int QUERY_PAY_RESULT_ZHAO = 10039;

    /**
     * 找亲：查询个人
     */
    public static final int GET_MY_DETAIL_ZHAO = 10040;

    /**
     * 找亲：列表
     */
    public static final int GET_ZHAOQIN_LIST = 10041;

    /**
     * 预约找亲
     */
    public static final int YUYUE_ZHAOQIN_ZHAO = 10042;

    /**
     * 找亲榜
     */
    public static final int ZHAOQIN_BANG = 10043;




}
