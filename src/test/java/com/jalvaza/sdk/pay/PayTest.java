/*
 * Runs LewanSDK.charge from the pay center to the game's callback for each channel: LeCoin, Alipay
 * and the WeChat page. Each test logs in a fresh account on the test server, and payCenter opens
 * the pay center for a 6 yuan order. The callback writes each outcome as a string into payResults,
 * in the order it arrives. PayTask's paid flag decides whether the Alipay step succeeds, and it is
 * reset after every test. The WeChat result is fed in by calling the page's JavaScript bridge
 * directly.
 */
package com.jalvaza.sdk.pay;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalvaza.sdk.SdkTestBase;
import com.jalvaza.sdk.api.callback.RechargeCallback;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment: from LewanSDK.charge through the pay center and a channel to the game's RechargeCallback. */
public class PayTest extends SdkTestBase {

    /**
     * Every test creates and logs in this same account.
     */
    static final String USER = "player01";
    static final String PASSWORD = "secret1";

    /** what the game's RechargeCallback received: "success", "fail code msg", "cancel", "dealing" */
    final List<String> payResults = new ArrayList<>();

    /**
     * Each callback adds exactly one entry, so a whole run can be compared in one step, for
     * example "[success, fail 0 微信支付未支付]".
     */
    final RechargeCallback callback = new RechargeCallback() {
        @Override
        public void paySuccess() {
            payResults.add("success");
        }

        @Override
        public void payFail(String code, String msg) {
            payResults.add("fail " + code + " " + msg);
        }

        @Override
        public void payCancel() {
            payResults.add("cancel");
        }

        @Override
        public void payDealing() {
            payResults.add("dealing");
        }
    };

    /**
     * The paid flag is set on the class rather than on an instance, so without this reset a paid
     * Alipay state would carry over into the next test.
     */
    @After
    public void unpaid() {
        PayTask.setPaid(false);
    }

    /** A logged-in player (mobile bound, so no bind prompt) with this LeCoin, and the pay center for 6 yuan. */
    Fragment payCenter(float leCoin) {
        // The LeCoin is credited on the server before login, so the local balance starts from it.
        server.createAccount(USER, PASSWORD, "13800000001");
        server.creditLeCoin(USER, leCoin);
        loggedIn(USER, PASSWORD);
        // The notify URL is set before charge, so the game order it creates carries it (see the
        // Alipay success test).
        sdk.setNotifyUrl("http://game.example/notify");
        sdk.charge("cp-1001", "6", "ext-data", callback);
        return shown("PayCenterActivity");
    }

    /** The rows the channel picker lists. */
    List<String> channelNames(Fragment picker) {
        ViewGroup rows = view(picker, "ll_payChannelItemContainer");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(id("tv_payChannelName"))).getText().toString());
        }
        return names;
    }

    /** Taps the picker's row with this name. */
    void pickChannel(Fragment picker, String name) {
        ViewGroup rows = view(picker, "ll_payChannelItemContainer");
        // A name that is not listed gives index -1 and no row, and the click then throws.
        rows.getChildAt(channelNames(picker).indexOf(name)).performClick();
        settle();
    }

    /** Opens the picker from the pay center and chooses a channel. */
    void choose(Fragment center, String name) {
        click(center, "ll_selectChannel");
        // The picker closes when a channel is picked, leaving the choice in the pay center.
        pickChannel(shown("PayChannelSelectDialog"), name);
    }

    int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    String text(Fragment fragment, String idName) {
        return ((TextView) view(fragment, idName)).getText().toString();
    }

    float localBalance() {
        // Reads the first stored user row for the saved uid, whose balance is kept locally after
        // each payment.
        return UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid")).get(0).getAmount();
    }

    /** Calls the WeChat page's JavaScript interface as the page does. */
    static void pageReports(Fragment web, String json) throws Exception {
        // The WebView is found by resource name inside the fragment's own view.
        WebView webView = (WebView) web.getView().findViewById(web.getResources().getIdentifier(
                "wv_jalvaza_lewan_sdk_web", "id", web.getActivity().getPackageName()));
        // The page reaches native code through the bridge registered as JavaScriptInterface, so
        // calling PayReturn by reflection delivers the same JSON the page would send.
        Object bridge = shadowOf(webView).getJavascriptInterface("JavaScriptInterface");
        Method payReturn = bridge.getClass().getMethod("PayReturn", String.class);
        payReturn.invoke(bridge, json);
    }

    @Test
    public void payCenterShowsTheOrderAndOnlyTheChannelsInitialInfoShows() throws Exception {
        // WeChat is the default channel before anything is picked.
        Fragment center = payCenter(0);
        assertEquals("测试游戏", text(center, "tv_payGameName"));
        assertEquals("￥6元", text(center, "tv_payTotalAmount"));
        assertEquals("微信", text(center, "tv_payTypeName"));
        // hide_alipay is set to 1 through reflection before the picker opens, and the picker then
        // lists only WeChat and LeCoin.
        Field hide = sdk.getmInitialInfo().getClass().getDeclaredField("hide_alipay");
        hide.setAccessible(true);
        hide.setInt(sdk.getmInitialInfo(), 1);
        click(center, "ll_selectChannel");
        Fragment picker = shown("PayChannelSelectDialog");
        assertEquals("[微信, 乐币]", channelNames(picker).toString());
        pickChannel(picker, "乐币");
        assertFalse(isShown("PayChannelSelectDialog"));
        assertEquals("乐币", text(center, "tv_payTypeName"));
        // Choosing LeCoin hides the default recharge tip.
        assertEquals(View.GONE, view(center, "tv_recharge_default_tips").getVisibility());
    }

    @Test
    public void refusedAmountsToastAndOpenNothing() {
        server.createAccount(USER, PASSWORD);
        loggedIn(USER, PASSWORD);
        // An empty amount and a non-numeric one such as "6元" are each refused with a toast; no pay
        // center opens and the callback is never called.
        sdk.charge("cp-1001", "", "ext-data", callback);
        assertEquals("请输入金额", lastToast());
        sdk.charge("cp-1001", "6元", "ext-data", callback);
        assertEquals("金额传输格式错误", lastToast());
        settle();
        assertFalse(isShown("PayCenterActivity"));
        assertTrue(payResults.isEmpty());
    }

    @Test
    public void leCoinPaysFromTheBalanceAndRefreshesIt() {
        // With 100 LeCoin the 6 yuan order costs 60, so the balance falls to 100 - 6 × 10 = 40.
        Fragment center = payCenter(100);
        choose(center, "乐币");
        View pay = view(center, "tv_startPay");
        pay.performClick();
        // a second tap before the order answers must not make a second order
        assertFalse(pay.isEnabled());
        Fragment leCoin = shown("LeCoinPayContainer");
        // The button is enabled again once the LeCoin page appears.
        assertTrue(pay.isEnabled());
        assertEquals("订单金额:6元", text(leCoin, "tv_order_amount_lewan_pay"));
        type(leCoin, "edt_account_psw_lewan_pay", PASSWORD);
        click(leCoin, "tv_go_recharge_lewan_pay");
        waitUntil(() -> isShown("PayResultViewDialog"));
        assertEquals("[success]", payResults.toString());
        assertEquals(40f, localBalance(), 0.001f);
        assertFalse(isShown("LeCoinPayContainer"));
        // The server's game order keeps the cp order id and the extra data passed to charge.
        assertEquals("cp-1001", server.lastGameOrder().get("cp_order_id"));
        assertEquals("ext-data", server.lastGameOrder().get("ext"));
    }

    @Test
    public void leCoinWithAWrongPasswordFailsWithTheServersMessage() {
        Fragment center = payCenter(100);
        choose(center, "乐币");
        click(center, "tv_startPay");
        Fragment leCoin = shown("LeCoinPayContainer");
        type(leCoin, "edt_account_psw_lewan_pay", "wrong1");
        click(leCoin, "tv_go_recharge_lewan_pay");
        waitUntil(() -> !payResults.isEmpty());
        // The code -1 and the server's password message reach the callback, and the balance stays
        // at 100.
        assertEquals("[fail -1 使用乐币支付失败了：密码错误]", payResults.toString());
        assertTrue(isShown("PayResultViewDialog"));
        assertEquals(100f, localBalance(), 0.001f);
    }

    @Test
    public void alipayUnpaidFails() {
        Fragment center = payCenter(0);
        choose(center, "支付宝");
        click(center, "tv_startPay");
        waitUntil(() -> !payResults.isEmpty());
        // With the flag unpaid, the Alipay step reports fail with code 6001.
        assertEquals("[fail 6001 支付宝支付失败了]", payResults.toString());
    }

    @Test
    public void alipayPaidSucceedsAndTheGameOrderCarriesTheNotifyUrl() {
        PayTask.setPaid(true);
        Fragment center = payCenter(0);
        choose(center, "支付宝");
        click(center, "tv_startPay");
        waitUntil(() -> !payResults.isEmpty());
        assertEquals("[success]", payResults.toString());
        Map<String, String> order = server.lastGameOrder();
        assertEquals("http://game.example/notify", order.get("notify_url"));
        assertEquals("cp-1001", order.get("cp_order_id"));
        assertEquals("ext-data", order.get("ext"));
        shown("PayResultViewDialog");
    }

    @Test
    public void weChatOpensThePayPageWhoseReportReachesTheGame() throws Exception {
        Fragment center = payCenter(0);
        click(center, "tv_startPay");
        Fragment web = shown("WeChatPayWebDialog");
        WebView webView = view(web, "wv_jalvaza_lewan_sdk_web");
        // The WeChat page loads with an order id that starts with W.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("pay/wechat/page?orderid=W"));
        // A result of 1 in the report counts as paid; the callback gets success and the page
        // closes.
        pageReports(web, "{\"code\":0,\"data\":{\"result\":1,\"msg\":\"支付成功\"}}");
        settle();
        assertEquals("[success]", payResults.toString());
        assertFalse(isShown("WeChatPayWebDialog"));

        click(center, "tv_startPay");
        // A second order whose report has result 0 appends a fail entry with code 0, after the
        // earlier success.
        pageReports(shown("WeChatPayWebDialog"), "{\"code\":0,\"data\":{\"result\":0,\"msg\":\"未支付\"}}");
        settle();
        assertEquals("[success, fail 0 微信支付未支付]", payResults.toString());
    }

    @Test
    public void tooLittleLeCoinOffersARechargeAfterWhichThePayCenterStillAsksTheGamesAmount() {
        PayTask.setPaid(true);
        // With no LeCoin, choosing LeCoin does not start a payment; it leads to the recharge offer
        // instead.
        Fragment center = payCenter(0);
        choose(center, "乐币");
        click(center, "tv_startPay");
        assertEquals("乐币不足,请先进行乐币充值", lastToast());
        Fragment offer = shown("PayResultViewDialog");
        assertEquals(string("lewan_recharge_balance_non_enough_tips"), text(offer, "tv_result_msg_recharge_result_dialog"));
        click(offer, "btn_function_recharge_result_dialog");
        Fragment recharge = shown("RechargeLecoinDialog");
        assertEquals("1000乐币", text(recharge, "rb_100_coin_lecoin_recharge"));
        assertEquals("50.0元", text(recharge, "tv_current_amount_lecoin_recharge"));
        click(recharge, "tv_recharge_lecoin_recharge");
        Fragment picker = shown("PayChannelSelectDialog");
        // The recharge picker offers only WeChat and Alipay, with no LeCoin.
        assertEquals("[微信, 支付宝]", channelNames(picker).toString());
        pickChannel(picker, "支付宝");
        click(picker, "tv_payChannelRechargeSubmit");
        waitUntil(() -> !isShown("PayChannelSelectDialog"));
        assertEquals(string("recharge_lecoin_return"), text(shown("PayResultViewDialog"), "btn_function_recharge_result_dialog"));
        // The default 50 yuan is paid through Alipay, and the balance becomes 500 at 10 LeCoin per
        // yuan; the game's callback hears nothing, because this is a recharge and not the game's
        // order.
        assertEquals(500f, localBalance(), 0.001f);
        assertTrue(payResults.isEmpty());

        click(center, "tv_startPay");
        // After the recharge, the pay center still asks for the game's 6 yuan rather than the
        // recharge amount.
        assertEquals("订单金额:6元", text(shown("LeCoinPayContainer"), "tv_order_amount_lewan_pay"));
    }
}
