/*
 * Declares the platform's REST calls for Retrofit, each returned as an RxJava Observable that a
 * BaseObserver or ApiCallback subscribes to. GET calls take at most one query parameter. POST
 * calls are form-encoded and take their fields as a map the caller builds, so field names are not
 * checked here. Replies are parsed into the BaseModel envelope with a typed data part, except
 * getActionDetail, which hands back the raw body. Calls typed as a bare BaseModel leave the data
 * untyped, so callers go only by the envelope's success.
 */
package com.jalvaza.sdk;

import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.account.FindAccountResult;
import com.jalvaza.sdk.mvp.model.gift.GiftItemData;
import com.jalvaza.sdk.mvp.model.home.RebateBean;
import com.jalvaza.sdk.mvp.model.home.ServerItemBean;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.BaseOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.record.CostRecordInfo;
import com.jalvaza.sdk.mvp.model.service.ServiceTypeMainBean;
import com.jalvaza.sdk.mvp.model.strategy.NoticeBean;
import com.jalvaza.sdk.mvp.model.strategy.StrategyItemBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The platform's HTTP interface. Every call answers in the BaseModel envelope, but getActionDetail,
 * which returns a page.
 */
public interface ApiService {

    /** signed SDK initialisation */
    @GET("sdk/init")
    Observable<BaseModel<InitialInfo>> init();

    /** start-up statistics */
    @GET("sdk/stat")
    Observable<BaseModel<Object>> sendStatistics();

    /** sends an SMS code (type 4: password recovery) */
    @FormUrlEncoded
    @POST("user/sms")
    Observable<BaseModel<String>> getSmsCode(@FieldMap Map<String, String> params);

    /** game purchase records, by page */
    @GET("user/cost_records")
    Observable<BaseModel<List<CostRecordInfo>>> getCostRecords(@Query("page") String page);

    /** LeCoin recharge records, by page */
    @GET("user/recharge_records")
    Observable<BaseModel<List<CostRecordInfo>>> getRechargeRecords(@Query("page") String page);

    /** verifies an SMS code */
    @FormUrlEncoded
    @POST("user/sms/verify")
    Observable<BaseModel> verifySmsCode(@FieldMap Map<String, String> params);

    /**
     * Logs in with the caller's form fields; the answer carries the user's UserInfo.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<BaseModel<UserInfo>> login(@FieldMap Map<String, String> params);

    /** a generated account for quick registration */
    @GET("user/random_account")
    Observable<BaseModel<UserInfo>> getRandomAccount();

    /**
     * Registers an account; the answer carries the new UserInfo.
     */
    @FormUrlEncoded
    @POST("user/register")
    Observable<BaseModel<UserInfo>> register(@FieldMap Map<String, String> params);

    /**
     * Resets a password for an account reached through its mobile number; answers with UserInfo.
     */
    @FormUrlEncoded
    @POST("user/reset_password/mobile")
    Observable<BaseModel<UserInfo>> resetPasswordByMobile(@FieldMap Map<String, String> params);

    /**
     * The same reset, for an account named by uid instead.
     */
    @FormUrlEncoded
    @POST("user/reset_password/uid")
    Observable<BaseModel<UserInfo>> resetPasswordByUid(@FieldMap Map<String, String> params);

    /**
     * Finds an account from its mobile number, answering with a FindAccountResult.
     */
    @FormUrlEncoded
    @POST("user/find_account/mobile")
    Observable<BaseModel<FindAccountResult>> findAccountByMobile(@FieldMap Map<String, String> params);

    /**
     * Finds an account from one of its recharge records instead.
     */
    @FormUrlEncoded
    @POST("user/find_account/recharge")
    Observable<BaseModel<FindAccountResult>> findAccountByRechargeRecord(@FieldMap Map<String, String> params);

    /**
     * Fetches the user's info; it takes no parameters.
     */
    @GET("user/info")
    Observable<BaseModel<UserInfo>> requestUserInfo();

    /**
     * Submits identity authentication; the reply has no typed data.
     */
    @FormUrlEncoded
    @POST("user/authentication")
    Observable<BaseModel> submitAuthentication(@FieldMap Map<String, String> params);

    /** sends an SMS code (type 2: bind, 3: unbind) */
    @FormUrlEncoded
    @POST("user/phone/sms")
    Observable<BaseModel<String>> sendSmsCode(@FieldMap Map<String, String> params);

    /**
     * Binds a phone number to the account; the reply has no typed data.
     */
    @FormUrlEncoded
    @POST("user/phone/bind")
    Observable<BaseModel> bindPhone(@FieldMap Map<String, String> params);

    /**
     * Removes the bound phone number; the reply has no typed data.
     */
    @FormUrlEncoded
    @POST("user/phone/unbind")
    Observable<BaseModel> unbindPhone(@FieldMap Map<String, String> params);

    /**
     * Creates a game order and returns its BaseOrderInfo.
     */
    @FormUrlEncoded
    @POST("pay/game_order")
    Observable<BaseModel<BaseOrderInfo>> requestGameOrder(@FieldMap Map<String, String> params);

    /**
     * Pays with LeCoin; the data is Object, so success is read from the envelope.
     */
    @FormUrlEncoded
    @POST("pay/lecoin")
    Observable<BaseModel<Object>> requestLeCoinPay(@FieldMap Map<String, String> params);

    /**
     * Requests the order info for an Alipay payment.
     */
    @FormUrlEncoded
    @POST("pay/alipay")
    Observable<BaseModel<AliPayOrderInfo>> requestAlipayOrder(@FieldMap Map<String, String> params);

    /**
     * Requests the order info for a WeChat payment.
     */
    @FormUrlEncoded
    @POST("pay/wechat")
    Observable<BaseModel<WeChatOrderInfo>> requestWeChatOrder(@FieldMap Map<String, String> params);

    /**
     * Notice for one resource, passed as the resource_id query.
     */
    @GET("sdk/notice")
    Observable<BaseModel<NoticeBean>> getNotice(@Query("resource_id") String resourceId);

    /**
     * Rebate info for one resource, passed the same way.
     */
    @GET("sdk/rebate")
    Observable<BaseModel<RebateBean>> getRebateInfo(@Query("resource_id") String resourceId);

    /**
     * Service types; no parameters.
     */
    @GET("sdk/service_types")
    Observable<BaseModel<ServiceTypeMainBean>> getServiceTypes();

    /**
     * Server list as a List of ServerItemBean, with filters in the form map.
     */
    @FormUrlEncoded
    @POST("sdk/servers")
    Observable<BaseModel<List<ServerItemBean>>> getServerList(@FieldMap Map<String, String> params);

    /**
     * Strategy list as a List of StrategyItemBean, with filters in the form map.
     */
    @FormUrlEncoded
    @POST("sdk/strategies")
    Observable<BaseModel<List<StrategyItemBean>>> getStrategyList(@FieldMap Map<String, String> params);

    /** an activity's page, as HTML */
    @GET("sdk/action_detail")
    Observable<ResponseBody> getActionDetail(@Query("id") String id);

    /**
     * Gift list for the form's filters.
     */
    @FormUrlEncoded
    @POST("gift/list")
    Observable<BaseModel<List<GiftItemData>>> getGiftList(@FieldMap Map<String, String> params);

    /**
     * The user's own gifts.
     */
    @FormUrlEncoded
    @POST("gift/mine")
    Observable<BaseModel<List<GiftItemData>>> getMyGiftList(@FieldMap Map<String, String> params);

    /**
     * The list of gifts open to 淘号.
     */
    @FormUrlEncoded
    @POST("gift/wash_list")
    Observable<BaseModel<List<GiftItemData>>> getWashGiftList(@FieldMap Map<String, String> params);

    /**
     * Receives one gift and returns it as a GiftItemData.
     */
    @FormUrlEncoded
    @POST("gift/receive")
    Observable<BaseModel<GiftItemData>> receiveGift(@FieldMap Map<String, String> params);

    /** 淘号: takes a code that another user left unused */
    @FormUrlEncoded
    @POST("gift/exchange")
    Observable<BaseModel<GiftItemData>> exchangeGift(@FieldMap Map<String, String> params);

    /**
     * The user's message list; no parameters.
     */
    @GET("message/list")
    Observable<BaseModel<List<LeWanMessage>>> getMessageList();

    /**
     * Marks a message read.
     */
    @FormUrlEncoded
    @POST("message/read")
    Observable<BaseModel> readMessage(@FieldMap Map<String, String> params);

    /**
     * Chat entries for the form's conversation.
     */
    @FormUrlEncoded
    @POST("message/chat")
    Observable<BaseModel<List<MessageChat>>> getChatList(@FieldMap Map<String, String> params);

    /**
     * Sends a message; the data is untyped.
     */
    @FormUrlEncoded
    @POST("message/send")
    Observable<BaseModel<Object>> sendMessage(@FieldMap Map<String, String> params);
}
