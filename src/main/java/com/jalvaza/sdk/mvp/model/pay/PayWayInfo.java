/*
 * Describes one payment method entry: its index, name, icon resource, code and whether it starts
 * selected.
 */
package com.jalvaza.sdk.mvp.model.pay;

/**
 * 支付方式：0 微信，1 支付宝，2 乐币
 */
public class PayWayInfo {
    //支付方式序号，下单时作为支付类型
    public int ownIndex;
    public String name;
    public int iconId;
    //支付方式编码
    public int code;
    //是否默认选中
    public boolean select;

    /**
     * Returns a new instance on each call with all five fields set, so entries never share state.
     */
    public static PayWayInfo obtain(int ownIndex, String name, int iconId, int code, boolean select) {
        PayWayInfo info = new PayWayInfo();
        info.ownIndex = ownIndex;
        info.name = name;
        info.iconId = iconId;
        info.code = code;
        info.select = select;
        return info;
    }
}
