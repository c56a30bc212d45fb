/*
 * Drives the main panel that openPanel shows, through its five tabs and the pages they load from
 * the test server. Each test acts the way a player would, waits for loads with waitUntil and
 * settle, and then reads views by resource name. server.fail turns one endpoint into an error so
 * that the cached and empty paths can be checked. The private helpers read the panel's fragment
 * list and the adapter wrapped inside each XListView.
 */
package com.jalvaza.sdk.panel;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.mvp.view.gift.GiftDialog;
import com.jalvaza.sdk.mvp.view.home.HomeDialog;
import com.jalvaza.sdk.mvp.view.home.RebateDialog;
import com.jalvaza.sdk.mvp.view.home.ServerListDialog;
import com.jalvaza.sdk.mvp.view.service.ServiceDialog;
import com.jalvaza.sdk.mvp.view.strategy.ActionDeatilDialog;
import com.jalvaza.sdk.mvp.view.strategy.ActionDialog;
import com.jalvaza.sdk.mvp.view.strategy.StrategyListDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserCenterDialog;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.widget.xlist.XListView;
import com.jalvaza.sdk.widget.xlist.XListViewFooter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main panel: its tabs and ways out, home, action, service and the mine header. */
public class PanelTest extends PanelTestBase {

    /**
     * Indexed by tab number in the same order as TABS and TAB_TEXTS, so showTab(i) must return an
     * instance of PAGES[i].
     */
    private static final Class<?>[] PAGES = {HomeDialog.class, ActionDialog.class, GiftDialog.class,
            ServiceDialog.class, UserCenterDialog.class};
    /**
     * The tab labels whose text colour marks the selected tab.
     */
    private static final String[] TAB_TEXTS = {"sdk_home_text", "sdk_action_text", "sdk_gift_text",
            "sdk_service_text", "sdk_mine_text"};

    @Test
    public void eachTabShowsItsPageAndEveryWayOutClosesThePanel() {
        openPanel();
        // The unread count is stored for the current uid. The panel is then closed and reopened so
        // that the message sign reads the new count on open.
        PreferenceUtils.putInt(activity, "key_cache_lewan_size_mesage=" + PreferenceUtils.getString(activity, "key_user_uid"), 3);
        click(panel, "clickMainRoot");
        openPanel();
        assertEquals(View.VISIBLE, view(panel, "sdk_msg_sign").getVisibility());
        // The order 1, 2, 3, 4, 0 enters every tab from a different one and ends back on home.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            Fragment page = showTab(tab);
            assertTrue(PAGES[tab].isInstance(page) && page.isVisible());
            for (int other = 0; other < TABS.length; other++) {
                int colour = ((TextView) view(panel, TAB_TEXTS[other])).getCurrentTextColor();
                // Only the selected label is 0xff249dec; every other label must be 0xffaaaaaa.
                assertEquals(other == tab ? 0xff249dec : 0xffaaaaaa, colour);
            }
        }
        // The back key goes to the dialog window's decor view, as a real key press would.
        panel.getDialog().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(isShown("MainActivity"));
        // Each tab's title has its own close text, so the panel is reopened before each one is
        // tested.
        for (int tab = 0; tab < TABS.length; tab++) {
            openPanel();
            click(showTab(tab), "jalvaza_lewan_sdk_title_right_text");
            assertFalse(isShown("MainActivity"));
        }
    }

    @Test
    public void homeShowsTheRebateAndItsQqButtonAsksFirst() {
        openPanel();
        RebateDialog rebate = page(panel, RebateDialog.class);
        // The rebate text arrives asynchronously, and the same content, holding the QQ number, is
        // also stored under key_rebate_content.
        waitUntil(() -> text(rebate, "rebate_web_content").contains("返利10%"));
        assertTrue(PreferenceUtils.getString(activity, "key_rebate_content").contains("800012346"));
        click(rebate, "rebate_bnt_jumpQQ");
        click(shown("BaseWarnDialog"), "tv_warn_confirm");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012346", shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checking on, starting an intent that no installed activity resolves fails,
        // so the same tap now ends in the install-QQ toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(rebate, "rebate_bnt_jumpQQ");
        click(shown("BaseWarnDialog"), "tv_warn_confirm");
        assertEquals("请安装手机QQ", lastToast());
    }

    @Test
    public void openServersPageToTheLastAndEachDayTabHasItsList() {
        openPanel();
        click(showTab(0), "home_bntMine");
        ServerListDialog today = page(panel, ServerListDialog.class);
        XListView list = view(today, "rv_strategy_list");
        // The first page of servers has 20 rows. The footer tap loads 5 more, and the footer then
        // reports STATE_NO_MORE.
        waitUntil(() -> rows(list) == 20);
        assertEquals("双线101服", rowText(list, 0, "server_item_name"));
        assertTrue(rowText(list, 0, "server_item_time").startsWith("已开"));
        list.getmFooterView().performClick();
        waitUntil(() -> rows(list) == 25);
        assertEquals(XListViewFooter.STATE_NO_MORE, list.getmFooterView().getState());

        // The past button shows a second ServerListDialog with its own list, whose first row
        // differs from today's.
        click(page(panel, com.jalvaza.sdk.mvp.view.home.OpenServerFragment.class), "server_bntPast");
        ServerListDialog past = page(panel, ServerListDialog.class);
        XListView pastList = view(past, "rv_strategy_list");
        waitUntil(() -> rows(pastList) == 20);
        assertEquals("双线301服", rowText(pastList, 0, "server_item_name"));
    }

    /**
     * A first successful load fills the caches. Both endpoints then fail, and the rebate must keep
     * its cached text while the server list ends up empty.
     */
    @Test
    public void aFailedLoadKeepsTheCachedRebateAndEmptiesTheServerList() {
        openPanel();
        waitUntil(() -> text(page(panel, RebateDialog.class), "rebate_web_content").contains("返利10%"));
        click(showTab(0), "home_bntMine");
        XListView cached = view(page(panel, ServerListDialog.class), "rv_strategy_list");
        waitUntil(() -> rows(cached) == 20);
        click(panel, "clickMainRoot");

        server.fail("sdk/rebate", "返利信息获取失败");
        server.fail("sdk/servers", "服务器繁忙");
        openPanel();
        RebateDialog rebate = page(panel, RebateDialog.class);
        waitUntil(() -> "返利信息获取失败".equals(lastToast()));
        assertEquals(View.VISIBLE, view(rebate, "sdk_rebate_root").getVisibility());
        assertTrue(text(rebate, "rebate_web_content").contains("返利10%"));
        click(showTab(0), "home_bntMine");
        ServerListDialog today = page(panel, ServerListDialog.class);
        waitUntil(() -> "服务器繁忙".equals(lastToast()));
        settle();
        XListView list = view(today, "rv_strategy_list");
        // The list's count includes its header and footer views, so those are subtracted to leave
        // only the data rows.
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // An empty list is drawn with a fully transparent background, and neither the loading view
        // nor the footer is shown.
        assertEquals(0, ((ColorDrawable) list.getBackground()).getAlpha());
        assertEquals(View.GONE, view(today, "include_loading_dataRoot").getVisibility());
        assertFalse(list.getmFooterView().isShowing());
    }

    @Test
    public void anActivityOpensItsDetailAndAGuideItsPage() {
        openPanel();
        ActionDialog action = showTab(1);
        XListView acts = view(page(action, StrategyListDialog.class), "rv_strategy_list");
        waitUntil(() -> rows(acts) == 10);
        acts.getmFooterView().performClick();
        waitUntil(() -> rows(acts) == 12);
        assertEquals(XListViewFooter.STATE_NO_MORE, acts.getmFooterView().getState());
        // The item position counts the list's header, so position 1 is the row that rowText reads
        // as row 0.
        acts.performItemClick(null, 1, 0);
        settle();
        ActionDeatilDialog detail = (ActionDeatilDialog) added();
        // The detail page fills its WebView with loadDataWithBaseURL only after the request
        // answers, so the test waits for that data before reading it.
        waitUntil(() -> shadowOf((android.webkit.WebView) view(detail, "action_detail")).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((android.webkit.WebView) view(detail, "action_detail")).getLastLoadDataWithBaseURL().data.contains("活动601"));
        // The title's left image goes back to the action page, which must be visible again.
        click(detail, "jalvaza_lewan_sdk_title_left_image");
        assertTrue(action.isVisible());

        // The guide button swaps in another list. Its first row, "攻略1", opens a WebDialog whose
        // URL ends with id=101.
        click(action, "action_bntGong");
        XListView guides = view(page(action, StrategyListDialog.class), "rv_strategy_list");
        waitUntil(() -> rows(guides) == 10);
        assertEquals("攻略1", rowText(guides, 0, "txt_raiders_title"));
        guides.performItemClick(null, 1, 0);
        settle();
        WebDialog web = (WebDialog) added();
        String url = shadowOf((android.webkit.WebView) view(web, "wv_jalvaza_lewan_sdk_web")).getLastLoadedUrl();
        assertTrue(url, url.endsWith("sdk/strategy_page?id=101"));
    }

    @Test
    public void aFailedPullOnTheActionListStopsItsSpinner() {
        openPanel();
        XListView acts = view(page(showTab(1), StrategyListDialog.class), "rv_strategy_list");
        waitUntil(() -> rows(acts) == 10);
        server.fail("sdk/strategies", "服务器繁忙");
        // Every event uses the same time; the list reacts to the 200 px downward move from y 10 to
        // 210, and the release starts a refresh.
        long now = SystemClock.uptimeMillis();
        acts.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        acts.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 210, 0));
        acts.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 210, 0));
        View spinner = acts.findViewById(id("jalvaza_lewan_sdk_xlist_header_progress"));
        // The header spinner shows while the failing request is in flight and must hide once the
        // error arrives.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitUntil(() -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void serviceCardsComeFromTheServerAndTheirButtonAsksBeforeQq() {
        openPanel();
        ServiceDialog service = showTab(3);
        // The content root becomes visible only after the service data loads, and the three cards
        // are built from it.
        waitUntil(() -> view(service, "sdk_service_contentRoot").getVisibility() == View.VISIBLE);
        LinearLayout cards = view(service, "sdk_service_gridview");
        assertEquals(3, cards.getChildCount());
        assertEquals("账号问题", ((TextView) cards.getChildAt(1).findViewById(id("sdk_service_item_title"))).getText());
        assertEquals("在线客服时间：9:00-22:00", text(service, "sdk_service_online"));
        // The second card's button asks first and then opens QQ with that card's own number.
        cards.getChildAt(1).findViewById(id("sdk_service_item_bnt")).performClick();
        click(shown("BaseWarnDialog"), "tv_warn_confirm");
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012351", qq.getDataString());
    }

    @Test
    public void mineShowsTheAccountItsBalanceCustomerQqAndHelp() {
        openPanel();
        UserCenterDialog mine = showTab(4);
        // The header shows the account name, a uid line, the last login, the LeCoin balance
        // formatted to two decimals and the customer QQ.
        assertEquals("player01", text(mine, "tv_personal_name_recharge_personal_dialog"));
        assertTrue(text(mine, "tv_personal_uid_recharge_personal_dialog").startsWith("账号："));
        assertTrue(text(mine, "tv_personal_login_time_recharge_personal_dialog").startsWith("上次登录："));
        assertEquals("乐币余额:0.00个", text(mine, "tv_le_coin_number"));
        assertEquals("QQ:800012345", text(mine, "tv_customer_number"));

        click(mine, "ll_customer_recharge_personal_dialog");
        click(shown("BaseWarnDialog"), "tv_warn_confirm");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", shadowOf(activity).getNextStartedActivity().getDataString());
        // Each pause waits out the rows' tap guard before the next row is tapped.
        pause();
        click(mine, "ll_help_recharge_personal_dialog");
        WebDialog help = (WebDialog) added();
        settle();
        assertEquals("https://user.gamesdk.example/nativeapp/page/help",
                shadowOf((android.webkit.WebView) view(help, "wv_jalvaza_lewan_sdk_web")).getLastLoadedUrl());
        click(help, "jalvaza_lewan_sdk_title_left_image");
        pause();
        click(mine, "ll_consume_record_recharge_personal_dialog");
        settle();
        // The consume-record row opens the LeCoin recharge page as the newest fragment of the
        // panel.
        assertEquals("RechargeLecoinDialog", added().getClass().getSimpleName());
        assertTrue(added().isVisible());
    }

    /** the page last opened inside the panel */
    private Fragment added() {
        // The newest entry in the panel's fragment list; an empty list throws.
        return panel.getFragments().get(panel.getFragments().size() - 1);
    }

    /** rows the list's own adapter holds */
    private static int rows(XListView list) {
        // The list's adapter is a HeaderViewListAdapter, so the count of the wrapped adapter
        // leaves out the header and footer views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private String rowText(XListView list, int row, String idName) {
        // Builds a fresh row view from the wrapped adapter with no view to reuse, so the row can
        // be read even when it is not laid out on screen.
        View item = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list);
        return ((TextView) item.findViewById(id(idName))).getText().toString();
    }

    private int id(String idName) {
        // Looks up an id by its resource name in the app's package; an unknown name gives 0.
        return activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    }

    /** the mine rows ignore a tap within a second of the last one */
    private static void pause() {
        try {
            // 1100 ms keeps the pause just beyond the one-second guard.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
