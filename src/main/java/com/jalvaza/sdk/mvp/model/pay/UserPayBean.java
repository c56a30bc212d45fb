/*
 * Carries one payment between Android components as a Parcelable. The game's order number, amount
 * and pass-through text are fixed at construction, and pre_orderid is added once the platform has
 * placed the order. writeToParcel and the Parcel constructor move the four strings in the same
 * order.
 */
package com.jalvaza.sdk.mvp.model.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次支付的信息：游戏的订单号、金额（元）、透传参数，以及平台下单后得到的订单号
 */
public class UserPayBean implements Parcelable {
    //游戏方订单号
    private String cp_orderid;
    //支付金额，单位元
    private String amount;
    //游戏透传参数
    private String ext;
    //平台游戏订单号（下单后得到）
    private String pre_orderid;

    /**
     * pre_orderid stays null until setPre_orderid is called.
     */
    public UserPayBean(String cp_orderid, String amount, String ext) {
        this.cp_orderid = cp_orderid;
        this.amount = amount;
        this.ext = ext;
    }

    /**
     * Reads must follow writeToParcel's order: cp_orderid, amount, ext, pre_orderid. Swapping two
     * reads would put values into the wrong fields.
     */
    protected UserPayBean(Parcel in) {
        cp_orderid = in.readString();
        amount = in.readString();
        ext = in.readString();
        pre_orderid = in.readString();
    }

    /**
     * Android uses this creator to rebuild the object from a Parcel and to allocate arrays of it.
     */
    public static final Creator<UserPayBean> CREATOR = new Creator<UserPayBean>() {
        @Override
        public UserPayBean createFromParcel(Parcel in) {
            return new UserPayBean(in);
        }

        @Override
        public UserPayBean[] newArray(int size) {
            return new UserPayBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, as no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cp_orderid);
        dest.writeString(amount);
        dest.writeString(ext);
        dest.writeString(pre_orderid);
    }

    public String getCp_orderid() {
        return cp_orderid;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The amount stays a string in yuan; nothing here parses or checks it.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExt() {
        return ext;
    }

    public String getPre_orderid() {
        return pre_orderid;
    }

    public void setPre_orderid(String pre_orderid) {
        this.pre_orderid = pre_orderid;
    }
}
