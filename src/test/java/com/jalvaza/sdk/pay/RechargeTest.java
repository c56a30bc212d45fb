/*
 * Opens the LeCoin recharge page from the mine tab and checks how a typed LeCoin amount becomes a
 * price. At the rate of 10 LeCoin per yuan, 0 is refused with a toast, an empty field falls back
 * to the default amount, and 300 LeCoin shows 30.0 yuan. The first test pays through the WeChat
 * page by calling its bridge with PayTest.pageReports. The second test empties the amount list
 * through reflection to check that the rate still comes from the initial info.
 */
package com.jalvaza.sdk.pay;

import android.app.Fragment;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalvaza.sdk.mvp.view.pay.operate.RechargeLecoinDialog;
import com.jalvaza.sdk.panel.PanelTestBase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** LeCoin recharge from the mine tab: a custom amount, paid through the WeChat page. */
public class RechargeTest extends PanelTestBase {

    @Test
    public void mineTabRechargeTakesACustomAmountAndPaysByWeChat() throws Exception {
        openPanel();
        RechargeLecoinDialog recharge = rechargeFromTheMineTab();
        assertEquals("充值比例：1元=10乐币", text(recharge, "tv_recharge_tips_lecoin_recharge"));
        // 0 is refused with a toast before any picker opens.
        type(recharge, "edt_amount_lecoin_recharge", "0");
        click(recharge, "tv_recharge_lecoin_recharge");
        assertEquals(string("no_less_than_zero"), lastToast());
        assertFalse(isShown("PayChannelSelectDialog"));
        // Clearing the field shows the default 50.0 yuan again.
        type(recharge, "edt_amount_lecoin_recharge", "");
        assertEquals("50.0元", text(recharge, "tv_current_amount_lecoin_recharge"));
        // 300 LeCoin at 10 per yuan is 300 / 10 = 30.0 yuan, and the picker shows the same amount.
        type(recharge, "edt_amount_lecoin_recharge", "300");
        assertEquals("30.0元", text(recharge, "tv_current_amount_lecoin_recharge"));
        click(recharge, "tv_recharge_lecoin_recharge");

        Fragment picker = shown("PayChannelSelectDialog");
        assertEquals("订单金额:30.0元", text(picker, "tv_payChannelShowAmount"));
        // the first row is WeChat
        ((ViewGroup) view(picker, "ll_payChannelItemContainer")).getChildAt(0).performClick();
        click(picker, "tv_payChannelRechargeSubmit");
        Fragment web = shown("WeChatPayWebDialog");
        PayTest.pageReports(web, "{\"code\":0,\"data\":{\"result\":1,\"msg\":\"支付成功\"}}");
        waitUntil(() -> !isShown("WeChatPayWebDialog"));
        // The result dialog puts the channel name in front of the page's own message.
        assertEquals("微信支付支付成功", text(shown("PayResultViewDialog"), "tv_result_msg_recharge_result_dialog"));
    }

    @Test
    public void withNoAmountListTheRateStillComesFromInitialInfo() throws Exception {
        openPanel();
        Field amounts = sdk.getmInitialInfo().getClass().getDeclaredField("lb_recharge_amounts");
        amounts.setAccessible(true);
        // An empty amount list leaves no default, so the price starts at 0.0 yuan and recharge is
        // refused until an amount is typed.
        amounts.set(sdk.getmInitialInfo(), "");
        RechargeLecoinDialog recharge = rechargeFromTheMineTab();
        assertEquals("充值比例：1元=10乐币", text(recharge, "tv_recharge_tips_lecoin_recharge"));
        assertEquals("0.0元", text(recharge, "tv_current_amount_lecoin_recharge"));
        click(recharge, "tv_recharge_lecoin_recharge");
        assertEquals(string("no_less_than_zero"), lastToast());
        type(recharge, "edt_amount_lecoin_recharge", "300");
        assertEquals("30.0元", text(recharge, "tv_current_amount_lecoin_recharge"));
    }

    /** the mine tab's recharge row opens the LeCoin recharge page */
    private RechargeLecoinDialog rechargeFromTheMineTab() {
        Fragment mine = showTab(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(mine, "ll_consume_record_recharge_personal_dialog");
        settle();
        // Returns the recharge page only if it is added and not hidden somewhere under the panel;
        // otherwise it returns null.
        return page(panel, RechargeLecoinDialog.class);
    }
}
