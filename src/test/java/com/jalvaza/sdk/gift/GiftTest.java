/*
 * Exercises the panel's gift tab: the all-gifts list, receiving and copying a code, the detail
 * page, and the received and washed lists under my gifts. openGiftTab opens the panel and keeps
 * its gift tab in gifts. child finds a nested fragment by class, and rows, row and text bind rows
 * straight from the list's adapter, so data can be checked without layout. reopenWithRequestsHeld
 * replaces RxJava's io scheduler with a TestScheduler, so a cached page can be seen before the
 * server answers. resetSchedulers undoes that after each test. giftRowsLaidOut counts rows the
 * list actually laid out.
 */
package com.jalvaza.sdk.gift;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvaza.sdk.mvp.view.gift.GiftAllTypeListFragment;
import com.jalvaza.sdk.mvp.view.gift.GiftDetailDialog;
import com.jalvaza.sdk.mvp.view.gift.GiftDialog;
import com.jalvaza.sdk.mvp.view.gift.GiftMyGetFragment;
import com.jalvaza.sdk.mvp.view.gift.GiftMyTypeFragment;
import com.jalvaza.sdk.mvp.view.gift.GiftMyWashFragment;
import com.jalvaza.sdk.panel.PanelTestBase;
import com.jalvaza.sdk.widget.xlist.XListView;

import org.junit.After;
import org.junit.Test;


import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The gift tab of the panel: all gifts, receive and copy, detail page, my gifts, against the
 * stand-in's gifts (1 新手礼包 and 2 特权礼包 can be received, 3 限量礼包 only 淘号'd).
 */
public class GiftTest extends PanelTestBase {

    /**
     * The gift tab of the currently open panel. Each openGiftTab call reassigns it, so after a
     * reopen it points at the new panel's tab.
     */
    private GiftDialog gifts;

    @After
    public void resetSchedulers() {
        // Removes the io scheduler handler that reopenWithRequestsHeld installs, so the next test
        // runs io work normally.
        RxJavaPlugins.reset();
    }

    private void openGiftTab() {
        openPanel();
        gifts = showTab(2);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // Pending child transactions run first; otherwise a fragment just added would not yet be
        // among getFragments.
        parent.getChildFragmentManager().executePendingTransactions();
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        // Null when no child of that class is attached, which lets waitUntil poll for one.
        return null;
    }

    private XListView list(Fragment listFragment) {
        return view(listFragment, "rv_gift_allList");
    }

    /** The list's own adapter, behind XListView's header and footer. */
    private ListAdapter rows(Fragment listFragment) {
        // The cast holds because XListView's header and footer make ListView wrap the adapter in a
        // HeaderViewListAdapter.
        return ((HeaderViewListAdapter) list(listFragment).getAdapter()).getWrappedAdapter();
    }

    /** Row i as the adapter binds it (row 0 is the first gift). */
    private View row(Fragment listFragment, int i) {
        // Binding with a null convertView makes a fresh row on every call, so it reflects the
        // adapter's current data rather than a recycled view.
        return rows(listFragment).getView(i, null, list(listFragment));
    }

    private String text(View row, String idName) {
        // Ids are looked up by resource name at run time.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void tapButton(View row) {
        // This is the row's function button, whose label the tests compare with the receive, copy
        // and amoy string resources.
        row.findViewById(activity.getResources().getIdentifier("tv_function_item_gift_list", "id",
                activity.getPackageName())).performClick();
    }

    /** Closes the panel and opens the gift tab again; no request is answered until triggered. */
    private TestScheduler reopenWithRequestsHeld() {
        click(gifts, "jalvaza_lewan_sdk_title_right_text");
        // The title's right text closes the panel, and the panel's activity must be gone before
        // the tab is reopened.
        assertFalse(isShown("MainActivity"));
        TestScheduler held = new TestScheduler();
        // From here every io-scheduled task waits in held until held.triggerActions() runs it.
        RxJavaPlugins.setIoSchedulerHandler(s -> held);
        openGiftTab();
        return held;
    }

    /** Gift rows the list view has laid out (its header and footer are no gift rows). */
    private int giftRowsLaidOut(Fragment listFragment) {
        int id = activity.getResources().getIdentifier("tv_gift_name_item_gift_list", "id", activity.getPackageName());
        int count = 0;
        for (int i = 0; i < list(listFragment).getChildCount(); i++) {
            // Header and footer views lack the gift name view, so only gift rows are counted.
            count += list(listFragment).getChildAt(i).findViewById(id) != null ? 1 : 0;
        }
        return count;
    }

    private boolean loaded(Fragment listFragment) {
        // The loading view goes GONE when a load ends, whether it succeeded or failed.
        return view(listFragment, "include_loading_dataRoot").getVisibility() == View.GONE;
    }

    private GiftAllTypeListFragment allGifts() {
        GiftAllTypeListFragment all = child(gifts, GiftAllTypeListFragment.class);
        // The list is ready once it holds four rows, so later row reads see loaded data.
        waitUntil(() -> rows(all).getCount() == 4);
        return all;
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void listShowsCachedPageBeforeTheServersPage() {
        openGiftTab();
        GiftAllTypeListFragment all = allGifts();
        assertEquals("新手礼包", text(row(all, 0), "tv_gift_name_item_gift_list"));
        assertEquals(string("online_game_btn_receive"), text(row(all, 0), "tv_function_item_gift_list"));
        // Row 2 can only be 淘号'd, so its button shows the amoy label instead of receive.
        assertEquals(string("online_game_btn_amoy_no"), text(row(all, 2), "tv_function_item_gift_list"));

        // Reopened with requests held back: the cached page shows while the server is still asked.
        TestScheduler held = reopenWithRequestsHeld();
        GiftAllTypeListFragment reopened = child(gifts, GiftAllTypeListFragment.class);
        // Four rows are present before any request is answered, so they come from the cache. The
        // loading view still shows because the server request is pending.
        assertEquals(4, rows(reopened).getCount());
        assertEquals(View.VISIBLE, view(reopened, "include_loading_dataRoot").getVisibility());
        // Releasing the held request lets the server's page replace the cached one, with the same
        // count.
        held.triggerActions();
        waitUntil(() -> loaded(reopened));
        assertEquals(4, rows(reopened).getCount());
    }

    @Test
    public void receiveShowsTheCodeAndCopiesIt() {
        openGiftTab();
        GiftAllTypeListFragment all = allGifts();
        tapButton(row(all, 0));
        Fragment popup = shown("GetGiftKeySuccessDialog");
        String code = ((TextView) view(popup, "tv_gift_getSuccessKeyCode")).getText().toString();
        // Codes issued by the server start with LW1-.
        assertTrue(code, code.startsWith("LW1-"));
        // The list heard of it through EventDispatcher: the row now offers to copy its code.
        assertEquals(string("online_game_btn_copy"), text(row(all, 0), "tv_function_item_gift_list"));

        // Copying puts the code on the clipboard and closes the popup.
        click(popup, "tv_gift_startCopy");
        assertEquals(code, clipboard());
        assertFalse(isShown("GetGiftKeySuccessDialog"));
        tapButton(row(all, 0));
        // Tapping the row again copies its stored code and confirms with a toast prefixed 已复制:.
        assertEquals("已复制:" + code, lastToast());
    }

    @Test
    public void secondReceiveOfTheSameGiftIsRefused() {
        openGiftTab();
        // The row view is bound once and kept, so the second tap acts on the state from before the
        // first receive and asks the server again.
        View staleRow = row(allGifts(), 1);
        tapButton(staleRow);
        shown("GetGiftKeySuccessDialog");
        tapButton(staleRow);
        // The repeat is refused, and the refusal arrives as the toast 已领取.
        waitUntil(() -> "已领取".equals(lastToast()));
    }

    @Test
    public void detailPageShowsTheGiftReceivesAndGoesBack() {
        openGiftTab();
        GiftAllTypeListFragment all = allGifts();
        // Position 1 is used because XListView's header takes position 0. The row view passed only
        // stands in as the clicked view.
        list(all).performItemClick(row(all, 0), 1, 0);
        waitUntil(() -> child(panel, GiftDetailDialog.class) != null);
        GiftDetailDialog detail = child(panel, GiftDetailDialog.class);
        // The detail page is attached to the panel, and the gift tab is hidden behind it.
        assertTrue(gifts.isHidden());
        assertEquals("新手礼包", ((TextView) view(detail, "tv_app_name_activity_gift_detial")).getText().toString());
        assertEquals("全区全服", ((TextView) view(detail, "tv_server_area_fragment_gift_content")).getText().toString());
        assertEquals("新手礼包：金币x1000，经验药水x5",
                ((TextView) view(detail, "tv_gift_content_fragment_gift_content")).getText().toString());
        assertEquals("2024-01-01 - 2099-12-31", ((TextView) view(detail, "tv_time_fragment_gift_content")).getText().toString());
        assertEquals("每个账号限领一次", ((TextView) view(detail, "tv_get_way_fragment_gift_content")).getText().toString());
        assertEquals("请在游戏内兑换", ((TextView) view(detail, "tv_note_fragment_gift_content")).getText().toString());

        TextView button = view(detail, "tv_copy_activity_gift_detial");
        assertEquals(string("online_game_btn_receive"), button.getText().toString());
        click(detail, "tv_copy_activity_gift_detial");
        // The button turns to copy once the receive reply arrives.
        waitUntil(() -> string("online_game_btn_copy").equals(button.getText().toString()));
        assertEquals(string("gift_receive_success"), lastToast());
        // The list row changes as well, so the receive reached the list fragment too.
        assertEquals(string("online_game_btn_copy"), text(row(all, 0), "tv_function_item_gift_list"));

        click(detail, "jalvaza_lewan_sdk_title_left_image");
        // After the back click's transactions run, the gift tab is visible again and the detail
        // page hidden.
        panel.getChildFragmentManager().executePendingTransactions();
        assertFalse(gifts.isHidden());
        assertTrue(detail.isHidden());
    }

    @Test
    public void myGiftsListReceivedAndWashedGifts() {
        openGiftTab();
        GiftAllTypeListFragment all = allGifts();
        // Both lists are open, and empty, before anything is received.
        click(gifts, "gift_bntMine");
        Fragment mine = child(gifts, GiftMyTypeFragment.class);
        waitUntil(() -> loaded(child(mine, GiftMyGetFragment.class)));
        click(mine, "gift_bntMyWash");
        waitUntil(() -> loaded(child(mine, GiftMyWashFragment.class)));
        // The test returns to the all-gifts list to receive from its rows.
        click(gifts, "gift_bntList");

        tapButton(row(all, 0));
        shown("GetGiftKeySuccessDialog");
        // Row 2 is 淘号'd instead of received, and its success toast points to my gifts.
        tapButton(row(all, 2));
        waitUntil(() -> "淘号成功,请在我的礼包中查看!".equals(lastToast()));

        click(gifts, "gift_bntMine");
        GiftMyWashFragment washed = child(mine, GiftMyWashFragment.class);
        // The washed list holds only the 淘号'd gift, and the received list only the received one.
        waitUntil(() -> rows(washed).getCount() == 1);
        assertEquals("限量礼包", text(row(washed, 0), "tv_gift_name_item_gift_list"));
        click(mine, "gift_bntMyGet");
        GiftMyGetFragment received = child(mine, GiftMyGetFragment.class);
        waitUntil(() -> rows(received).getCount() == 1);
        assertEquals("新手礼包", text(row(received, 0), "tv_gift_name_item_gift_list"));
        assertEquals(string("online_game_btn_copy"), text(row(received, 0), "tv_function_item_gift_list"));

        // Reopened with requests held back, both lists show their cached page.
        reopenWithRequestsHeld();
        click(gifts, "gift_bntMine");
        Fragment cachedMine = child(gifts, GiftMyTypeFragment.class);
        // No triggerActions runs here, so these counts of 1 can only come from the cache.
        assertEquals(1, rows(child(cachedMine, GiftMyGetFragment.class)).getCount());
        click(cachedMine, "gift_bntMyWash");
        assertEquals(1, rows(child(cachedMine, GiftMyWashFragment.class)).getCount());
    }

    @Test
    public void failedFirstPageTakesTheCachedRowsOffEachList() {
        openGiftTab();
        GiftAllTypeListFragment all = allGifts();
        tapButton(row(all, 0));
        shown("GetGiftKeySuccessDialog");
        tapButton(row(all, 2));
        waitUntil(() -> "淘号成功,请在我的礼包中查看!".equals(lastToast()));
        click(gifts, "gift_bntMine");
        Fragment mine = child(gifts, GiftMyTypeFragment.class);
        waitUntil(() -> rows(child(mine, GiftMyGetFragment.class)).getCount() == 1);
        click(mine, "gift_bntMyWash");
        waitUntil(() -> rows(child(mine, GiftMyWashFragment.class)).getCount() == 1);

        // Reopened while the server fails: each list lays out its cached rows, then drops them.
        server.fail("gift/list", "服务器繁忙");
        // From now on every list's server path fails.
        server.fail("gift/mine", "服务器繁忙");
        server.fail("gift/wash_list", "服务器繁忙");
        TestScheduler held = reopenWithRequestsHeld();
        GiftAllTypeListFragment reopened = child(gifts, GiftAllTypeListFragment.class);
        // Before the held requests run, the cached rows are laid out.
        waitUntil(() -> giftRowsLaidOut(reopened) > 0);
        click(gifts, "gift_bntMine");
        Fragment cachedMine = child(gifts, GiftMyTypeFragment.class);
        GiftMyGetFragment received = child(cachedMine, GiftMyGetFragment.class);
        waitUntil(() -> giftRowsLaidOut(received) == 1);
        click(cachedMine, "gift_bntMyWash");
        GiftMyWashFragment washed = child(cachedMine, GiftMyWashFragment.class);
        waitUntil(() -> giftRowsLaidOut(washed) == 1);

        // Releasing the failing requests should empty each list. Each list is brought to the front
        // in turn, so its laid-out rows can be counted.
        held.triggerActions();
        waitUntil(() -> giftRowsLaidOut(washed) == 0);
        click(cachedMine, "gift_bntMyGet");
        waitUntil(() -> giftRowsLaidOut(received) == 0);
        click(gifts, "gift_bntList");
        waitUntil(() -> giftRowsLaidOut(reopened) == 0);
    }

    @Test
    public void aClosedPanelsListHearsNoMoreOfReceivedGifts() {
        openGiftTab();
        // The first panel's adapter and list are kept so they can be read after that panel closes.
        ListAdapter closedRows = rows(allGifts());
        XListView closedList = list(child(gifts, GiftAllTypeListFragment.class));
        // my gifts subscribes to the bus after the list does
        click(gifts, "gift_bntMine");
        // Waiting for my gifts to load ensures it has subscribed before the panel closes.
        waitUntil(() -> loaded(child(child(gifts, GiftMyTypeFragment.class), GiftMyGetFragment.class)));
        click(gifts, "jalvaza_lewan_sdk_title_right_text");

        openGiftTab();
        GiftAllTypeListFragment all = allGifts();
        tapButton(row(all, 0));
        waitUntil(() -> string("online_game_btn_copy").equals(text(row(all, 0), "tv_function_item_gift_list")));
        // The closed panel's row still offers receive, so its list heard nothing of the new
        // receive, while the new panel's row changed.
        assertEquals(string("online_game_btn_receive"),
                text(closedRows.getView(0, null, closedList), "tv_function_item_gift_list"));
    }

    @Test
    public void failedLoadShowsTheServersMessage() {
        // The list request fails before the tab first opens, and nothing is cached yet, so the
        // list stays empty and the server's message is toasted.
        server.fail("gift/list", "服务器繁忙");
        openGiftTab();
        GiftAllTypeListFragment all = child(gifts, GiftAllTypeListFragment.class);
        waitUntil(() -> "服务器繁忙".equals(lastToast()));
        assertEquals(View.GONE, view(all, "include_loading_dataRoot").getVisibility());
        assertEquals(0, rows(all).getCount());
    }
}
