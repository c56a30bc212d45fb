/*
 * Exercises the rows of the panel's mine tab against the test server. The rows covered are pay and
 * LeCoin recharge records, the message list with its unread counts and the customer chat, phone
 * binding by SMS code, password change and real-name authentication. openMine must run first,
 * because tapRow and most assertions use the mine field it sets; tapRow opens a row after waiting
 * past the row's one-second tap guard. Lists are read through their adapters with items, inRow and
 * rowText, and unread counts through the cached value read by unread. Orders, accounts and codes
 * come from the SDK's ApiService or the server helpers, so the screens have data to show.
 */
package com.jalvaza.sdk.mine;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.sdk.ApiService;
import com.jalvaza.sdk.api.callback.RechargeCallback;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.message.MessageListDialog;
import com.jalvaza.sdk.mvp.view.pay.record.CostAndLeCoinRecordRechargeFragment;
import com.jalvaza.sdk.mvp.view.pay.record.PayRecordDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserAuthenticationDialog;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.jalvaza.sdk.panel.PanelTestBase;
import com.jalvaza.sdk.service.MsgPushService;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.widget.xlist.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the mine tab (records, messages and chat, phone, password, real name). */
public class MineTest extends PanelTestBase {

    /**
     * Mobile used when an account is created with one or when the password change first binds a
     * phone.
     */
    static final String MOBILE = "13800000001";

    /**
     * Fragment of the mine tab; it stays null until openMine runs.
     */
    Fragment mine;

    /** the mine tab of the panel */
    void openMine() {
        openPanel();
        // The tests treat tab index 4 as the mine tab.
        mine = showTab(4);
    }

    /** taps a row of the mine tab, waiting out its guard that drops a tap within a second of the last */
    void tapRow(String row) {
        try {
            // A real second of sleep and a second of idle on the main looper both pass, so the gap
            // holds whether it is measured by wall-clock time or by Robolectric's looper clock.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting the tap come too early.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(mine, row + "_recharge_personal_dialog");
        settle();
    }

    /** the list's own adapter, under the XListView's header and footer */
    static ListAdapter items(ListView list) {
        // The cast only holds for lists whose adapter is a HeaderViewListAdapter, as an
        // XListView's is; any other list throws ClassCastException.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** the pull at the top of an XListView: its listener's onRefresh */
    static void pullToRefresh(ListView list) throws Exception {
        // Reads a private field by name, so renaming mListViewListener makes this throw
        // NoSuchFieldException.
        Field listener = XListView.class.getDeclaredField("mListViewListener");
        listener.setAccessible(true);
        ((XListView.XListViewListener) listener.get(list)).onRefresh();
    }

    /** a view of the list's row at this position, as its adapter draws the row */
    static View inRow(ListView list, int position, String idName) {
        // With a null convertView, the adapter builds a fresh row on each call, so the view
        // returned shows what the adapter binds and is not the row on screen.
        View row = items(list).getView(position, null, list);
        // The id is looked up by name in the app's package; an unknown name gives id 0 and a null
        // view.
        return row.findViewById(row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName()));
    }

    static String rowText(ListView list, int position, String idName) {
        return ((TextView) inRow(list, position, idName)).getText().toString();
    }

    @Test
    public void payRecordsListTheGamePurchaseAndTheLeCoinRecharge() {
        server.createAccount("player01", "secret1", MOBILE);
        server.creditLeCoin("player01", 100);
        loggedIn("player01", "secret1");
        click(shown("NoticeAfterLoginDialog"), "notice_bntClose");
        // A callback that returns null for every call, so the purchase result is not observed
        // here.
        sdk.charge("cp-1001", "6", "ext", (RechargeCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{RechargeCallback.class}, (proxy, method, args) -> null));
        Fragment center = shown("PayCenterActivity");
        // Opens the channel selector, whose third item is chosen next.
        click(center, "ll_selectChannel");
        // 微信, 支付宝, 乐币
        ((ViewGroup) view(shown("PayChannelSelectDialog"), "ll_payChannelItemContainer")).getChildAt(2).performClick();
        click(center, "tv_startPay");
        Fragment leCoinPay = shown("LeCoinPayContainer");
        type(leCoinPay, "edt_account_psw_lewan_pay", "secret1");
        click(leCoinPay, "tv_go_recharge_lewan_pay");
        // The payment is complete once the result dialog appears.
        waitUntil(() -> isShown("PayResultViewDialog"));
        // and a LeCoin recharge by WeChat, left unpaid
        ApiService api = new BasePresenter().getApiService(activity);
        Map<String, String> order = new HashMap<>();
        order.put("amount", "10");
        order.put("pay", "1");
        // blockingFirst waits for each answer, so the order exists before the records are opened.
        order.put("game_order_id", api.requestGameOrder(order).blockingFirst().getData().getGame_orderid());
        api.requestWeChatOrder(order).blockingFirst();
        openMine();
        tapRow("ll_recharge_record");
        PayRecordDialog records = page(panel, PayRecordDialog.class);
        ListView games = view(page(records, CostAndLeCoinRecordRechargeFragment.class), "ls_cost_record_content_first");
        // The game tab must list exactly the one purchase.
        waitUntil(() -> items(games).getCount() == 1);
        // The purchase of 6 paid from LeCoin shows as one successful row.
        assertEquals("购买:6.00", rowText(games, 0, "tv_item_recharge_name"));
        assertEquals("消费方式:乐币(6.00元)", rowText(games, 0, "tv_item_recharge_method"));
        assertEquals("成功", rowText(games, 0, "tv_item_recharge_order_state"));
        // Switches to the LeCoin tab, whose list is looked up again from the page now shown.
        click(records, "recharge_recordLeCoin");
        ListView recharges = view(page(records, CostAndLeCoinRecordRechargeFragment.class), "ls_cost_record_content_first");
        waitUntil(() -> items(recharges).getCount() == 1);
        // The unpaid recharge of 10 shows as 100 LeCoin.
        assertEquals("购买:100个", rowText(recharges, 0, "tv_item_recharge_name"));
        assertEquals("未支付", rowText(recharges, 0, "tv_item_recharge_order_state"));
    }

    @Test
    public void aLoadMoreThatFailedAsksForTheSamePageAgain() {
        openMine();
        // eleven LeCoin recharges by WeChat, left unpaid: a page of ten and one more
        ApiService api = new BasePresenter().getApiService(activity);
        // Amounts run from 1 to 11, one unpaid recharge each.
        for (int yuan = 1; yuan <= 11; yuan++) {
            Map<String, String> order = new HashMap<>();
            order.put("amount", String.valueOf(yuan));
            order.put("pay", "1");
            order.put("game_order_id", api.requestGameOrder(order).blockingFirst().getData().getGame_orderid());
            api.requestWeChatOrder(order).blockingFirst();
        }
        tapRow("ll_recharge_record");
        PayRecordDialog records = page(panel, PayRecordDialog.class);
        click(records, "recharge_recordLeCoin");
        XListView recharges = view(page(records, CostAndLeCoinRecordRechargeFragment.class), "ls_cost_record_content_first");
        // The first load shows a page of ten.
        waitUntil(() -> items(recharges).getCount() == 10);
        String token = PreferenceUtils.getString(activity, "key_token");
        // An expired token makes the load-more fail with the server's expired-login message.
        PreferenceUtils.putString(activity, "key_token", "expired");
        recharges.getmFooterView().performClick();
        waitUntil(() -> "登录已失效，请重新登录".equals(lastToast()));
        // With the token restored, the retry must ask for the same page again, so exactly one row
        // is added, 11 in all.
        PreferenceUtils.putString(activity, "key_token", token);
        recharges.getmFooterView().performClick();
        waitUntil(() -> items(recharges).getCount() == 11);
        // Amount 10 showed as 100 LeCoin, so 10 LeCoin is the 1-yuan order; it appears last at
        // position 10, so the list is newest first.
        assertEquals("购买:10个", rowText(recharges, 10, "tv_item_recharge_name"));
    }

    /** the message list of the mine tab, loaded */
    ListView messageList() {
        // The server holds three messages; the list counts as loaded when all three show.
        tapRow("ll_message_center");
        ListView list = view(page(panel, MessageListDialog.class), "rv_strategy_list");
        waitUntil(() -> items(list).getCount() == 3);
        return list;
    }

    /** taps a message (0-based) and waits for its read mark to reach the server and the cache */
    void open(ListView list, int index, int unreadAfter) {
        // ListView positions count the XListView header as 0, so message index 0 is tapped at
        // position 1.
        list.performItemClick(null, index + 1, 0);
        // The unread count drops only after the read mark has reached the server and the cache.
        waitUntil(() -> unread() == unreadAfter);
        settle();
    }

    /** opens the chat message; returns the chat once its first page of history is shown */
    Fragment openChat(ListView list, int unreadAfter) {
        // Message index 2 is the chat.
        open(list, 2, unreadAfter);
        Fragment chat = shown("LeWanChatDialog");
        // The chat's first page of history holds ten lines.
        waitUntil(() -> items((ListView) view(chat, "mListView")).getCount() == 10);
        return chat;
    }

    int unread() {
        // The count is cached per user under a key ending in the uid; -1 means nothing is cached
        // yet.
        return PreferenceUtils.getInt(activity, "key_cache_lewan_size_mesage=" + PreferenceUtils.getString(activity, "key_user_uid"), -1);
    }

    @Test
    public void messagesCountUnreadOpenALinkAndAChatAndClearTheBadges() throws Exception {
        openMine();
        // Three unread messages show as the panel's badge, the ball's point and the count in the
        // row.
        assertEquals(View.VISIBLE, view(panel, "sdk_msg_sign").getVisibility());
        assertTrue(ball().isHasPoint());
        assertEquals("3条未读", text(mine, "tv_unread_message"));
        ListView list = messageList();
        // Opening the first message, a link, opens a web dialog and leaves 2 unread.
        open(list, 0, 2);
        assertNotNull(page(panel, WebDialog.class));
        assertEquals("2条未读", text(mine, "tv_unread_message"));
        // The first row's unread tag is gone.
        assertEquals(View.GONE, inRow(list, 0, "v_unread_tag_item_message").getVisibility());
        Fragment chat = openChat(list, 1);
        ListView history = view(chat, "mListView");
        type(chat, "edit_user_comment", "充值没到账");
        click(chat, "btn_chat_send");
        waitUntil(() -> items(history).getCount() == 11);
        // The sent line is appended after the ten history lines, at position 10.
        MessageChat sent = (MessageChat) items(history).getItem(10);
        assertEquals("充值没到账", sent.getContent());
        // Status 1 marks a line as sent; a failed send has status 2.
        assertEquals(1, sent.getCurrent_status());
        // long press copies a line
        inRow(history, 0, "tv_message").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the content of the first history line.
        assertEquals(((MessageChat) items(history).getItem(0)).getContent(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the sent line is in the history the server keeps: the chat opened again ends with it
        ((android.app.DialogFragment) chat).dismiss();
        ListView reopened = view(openChat(list, 1), "mListView");
        // In the reopened chat, the sent line is the newest of the first ten, at position 9.
        assertEquals("充值没到账", ((MessageChat) items(reopened).getItem(9)).getContent());

        // Opening the last unread message brings the count to 0.
        open(list, 1, 0);
        assertEquals(View.GONE, view(mine, "tv_unread_message").getVisibility());
        // The panel's badge goes invisible, while the row's count is gone.
        assertEquals(View.INVISIBLE, view(panel, "sdk_msg_sign").getVisibility());
        assertFalse(ball().isHasPoint());
    }

    @Test
    public void pushAlarmStartsTheServiceThatRefreshesTheUnreadCount() {
        openPanel();
        // Setting the cached count to 0 means the later 3 can only come from the service's
        // refresh.
        PreferenceUtils.putInt(activity, "key_cache_lewan_size_mesage=" + PreferenceUtils.getString(activity, "key_user_uid"), 0);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Takes the intent inside the next scheduled alarm's PendingIntent.
        Intent pushIntent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MsgPushService.class.getName(), pushIntent.getComponent().getClassName());
        // The service is started by hand with the alarm's intent, as the alarm would start it.
        Robolectric.buildService(MsgPushService.class, pushIntent).create().startCommand(0, 1);
        waitUntil(() -> unread() == 3);
    }

    @Test
    public void aFailedSendCanBeResent() {
        openMine();
        Fragment chat = openChat(messageList(), 2);
        ListView history = view(chat, "mListView");
        // The real token is saved so it can be restored for the resend.
        String token = PreferenceUtils.getString(activity, "key_token");
        PreferenceUtils.putString(activity, "key_token", "expired");
        type(chat, "edit_user_comment", "在吗");
        click(chat, "btn_chat_send");
        waitUntil(() -> items(history).getCount() == 11);
        MessageChat failed = (MessageChat) items(history).getItem(10);
        // With the expired token, the line is kept with status 2 and a visible resend button.
        assertEquals(2, failed.getCurrent_status());
        View resend = inRow(history, 10, "iv_fail_resend");
        assertEquals(View.VISIBLE, resend.getVisibility());
        PreferenceUtils.putString(activity, "key_token", token);
        resend.performClick();
        // The wait is on the message object, whose status must turn to 1.
        waitUntil(() -> failed.getCurrent_status() == 1);
        assertEquals(View.GONE, resend.getVisibility());

        // a line resent from a row that is then reused for another line is still marked sent
        PreferenceUtils.putString(activity, "key_token", "expired");
        type(chat, "edit_user_comment", "还在吗");
        click(chat, "btn_chat_send");
        waitUntil(() -> items(history).getCount() == 12);
        MessageChat again = (MessageChat) items(history).getItem(11);
        View resendAgain = inRow(history, 11, "iv_fail_resend");
        PreferenceUtils.putString(activity, "key_token", token);
        resendAgain.performClick();
        // Before the answer arrives, the row that holds the resend button is reused to draw
        // position 1; the line must still be marked sent.
        items(history).getView(1, resendAgain.getRootView(), history);
        waitUntil(() -> again.getCurrent_status() == 1);
    }

    @Test
    public void pullingTheChatAfterSendsShowsEachLineOnceTheOlderFirst() throws Exception {
        openMine();
        Fragment chat = openChat(messageList(), 2);
        ListView history = view(chat, "mListView");
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Twelve lines the server holds, oldest first: odd numbers are replies and even
            // numbers are questions, for example 1 is a reply and 2 a question.
            expected.add(i % 2 == 0 ? "我的问题" + i : "客服回复" + i);
        }
        for (String line : new String[] {"我的礼包码在哪里看", "好的，谢谢客服"}) {
            // Each send must add exactly one line to what is shown.
            int shown = items(history).getCount();
            type(chat, "edit_user_comment", line);
            click(chat, "btn_chat_send");
            waitUntil(() -> items(history).getCount() == shown + 1);
            expected.add(line);
        }
        // Pulling at the top loads the older lines.
        pullToRefresh(history);
        // The oldest line at the top shows that the older page has arrived.
        waitUntil(() -> "客服回复1".equals(((MessageChat) items(history).getItem(0)).getContent()));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < items(history).getCount(); i++) {
            lines.add(((MessageChat) items(history).getItem(i)).getContent());
        }
        // All 14 lines must appear once each, oldest first, with the two sends last.
        assertEquals(expected, lines);
    }

    /** asks the bind dialog for a code to this mobile; returns the code the server sent */
    String sendCode(Fragment bind, String mobile) {
        type(bind, "et_bindPhone", mobile);
        click(bind, "tv_bntVerificate");
        // The toast confirms that the server has sent the code, so lastSmsCode can read it.
        waitUntil(() -> "验证码已发送".equals(lastToast()));
        return server.lastSmsCode(mobile);
    }

    /** types the code and submits; waits for the dialog to close */
    void submitCode(Fragment bind, String code) {
        type(bind, "et_smsCode", code);
        click(bind, "tv_bindPhone");
        waitUntil(() -> !isShown("BindPhoneDialog"));
    }

    @Test
    public void bindAndUnbindAPhoneWithItsSmsCode() {
        openMine();
        assertEquals(string("unbind_phone_tips"), text(mine, "tv_bind_phone"));
        tapRow("ll_binding_phone");
        Fragment bind = shown("BindPhoneDialog");
        String code = sendCode(bind, "13912345678");
        // the countdown ticks on its own thread: its first tick may reach the main looper after the server's answer
        waitUntil(() -> text(bind, "tv_bntVerificate").startsWith("剩余"));
        String countdown = text(bind, "tv_bntVerificate");
        // The countdown text shows between 0 and 60 seconds left.
        assertTrue(countdown, countdown.matches("剩余(60|[1-5]?[0-9])秒"));
        assertFalse(view(bind, "tv_bntVerificate").isEnabled());
        submitCode(bind, code);
        assertEquals("绑定手机号码成功", lastToast());
        // The bound number is shown with the middle four digits masked, keeping the first three
        // and last four.
        assertEquals("139****5678(已绑定)", text(mine, "tv_bind_phone"));
        tapRow("ll_binding_phone");
        // Unbinding asks for confirmation first.
        click(shown("BaseWarnDialog"), "tv_warn_confirm");
        Fragment unbind = shown("BindPhoneDialog");
        // The unbind dialog is prefilled with the bound number.
        assertEquals("13912345678", text(unbind, "et_bindPhone"));
        submitCode(unbind, sendCode(unbind, "13912345678"));
        assertEquals("解除手机号码成功", lastToast());
        assertEquals(string("unbind_phone_tips"), text(mine, "tv_bind_phone"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        openMine();
        tapRow("ll_binding_phone");
        Fragment bind = shown("BindPhoneDialog");
        sendCode(bind, "13912345678");
        type(bind, "et_smsCode", "000000");
        click(bind, "tv_bindPhone");
        waitUntil(() -> "验证码错误".equals(lastToast()));
        assertTrue(isShown("BindPhoneDialog"));
        assertTrue(view(bind, "tv_bindPhone").isEnabled());
        // A refused code leaves the dialog open, its submit button enabled and the phone unbound.
        assertEquals(string("unbind_phone_tips"), text(mine, "tv_bind_phone"));
    }

    @Test
    public void changingThePasswordBindsAPhoneFirstThenResetsByUid() {
        openMine();
        tapRow("ll_edit_password");
        Fragment bind = shown("BindPhoneDialog");
        // With no phone bound, the password row opens phone binding first; once a phone is bound,
        // the same row opens the reset dialog.
        submitCode(bind, sendCode(bind, MOBILE));
        tapRow("ll_edit_password");
        Fragment reset = shown("FindAccountWayAndResetPwdDialog");
        type(reset, "et_new_password", "newpass1");
        type(reset, "et_confirm_password", "newpass1");
        click(reset, "tv_reset_confirm");
        waitUntil(() -> string("reset_password_success").equals(lastToast()));
        Map<String, String> login = new HashMap<>();
        login.put("username", "player01");
        login.put("password", "newpass1");
        // The new password must log in through the API itself, not only through the toast.
        assertTrue(new BasePresenter().getApiService(activity).login(login).blockingFirst().isSuccess());
    }

    /** the real-name dialog as the SDK opens it for the logged-in user */
    Fragment authentication() {
        server.createAccount("player01", "secret1");
        loggedIn("player01", "secret1");
        // The logged-in user's stored row; get(0) throws if none is stored.
        UserInfo user = UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid")).get(0);
        UserAuthenticationDialog.newInstance(user, UserAuthenticationDialog.TYPE_DEFAULT)
                .show(activity.getFragmentManager(), "UserAuthenticationDialog");
        return shown("UserAuthenticationDialog");
    }

    @Test
    public void authenticationSubmitsANameAndIdNumber() {
        Fragment auth = authentication();
        type(auth, "et_authenticationName", "张三");
        type(auth, "et_authenticationId", "11010519491231002X");
        click(auth, "tv_submitAuthenticationInfo");
        waitUntil(() -> string("user_authentication_success_tips").equals(lastToast()));
        assertFalse(isShown("UserAuthenticationDialog"));
        assertEquals(1, new BasePresenter().getApiService(activity).requestUserInfo().blockingFirst().getData().getHas_authentication());
    }

    @Test
    public void aBadNameOrIdNumberGetsItsTip() {
        Fragment auth = authentication();
        // A one-character name is refused before the ID number is checked.
        type(auth, "et_authenticationName", "张");
        type(auth, "et_authenticationId", "11010519491231002X");
        click(auth, "tv_submitAuthenticationInfo");
        assertEquals(string("user_authentication_input_errorWords"), lastToast());
        type(auth, "et_authenticationName", "张三");
        // With a valid name, this ID number is refused with the ID tip.
        type(auth, "et_authenticationId", "110101199003071234");
        click(auth, "tv_submitAuthenticationInfo");
        assertEquals(string("user_authentication_input_errorId"), lastToast());
        // Lets the toasts settle before the dialog is checked to still be open.
        settle();
        assertTrue(isShown("UserAuthenticationDialog"));
        // the stored account is still not authenticated
        assertEquals(0, UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid")).get(0).getHas_authentication());
    }
}
