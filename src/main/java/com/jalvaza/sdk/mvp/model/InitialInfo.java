/*
 * Carries startup settings that are read through getters and moved between Android components as a
 * Parcel. writeToParcel and the protected Parcel constructor handle the same eighteen fields in
 * the same order, and CREATOR is what the platform calls to rebuild an instance. In this class,
 * fields are assigned only in the Parcel constructor, so an instance from the public constructor
 * keeps null strings, zero ints and a zero float.
 */
package com.jalvaza.sdk.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InitialInfo implements Parcelable {
    private String name;
    private String resource_id;//当前应用的resource_id
    /**
     * The int fields from here on are passed through as raw ints. Nothing here limits them to 0 or
     * 1, so each caller decides how to read a value.
     */
    private int is_termination;
    private String termination_msg;//停运公告信息
    private String msg;
    private int hide_alipay;
    private int hide_h5_wxpay;
    private int hide_lbpay;
    private int hide_lb_recharge;
    private int hide_search_account_alipay;
    private int hide_search_account_wechat;
    private int hide_search_account_lbpay;
    /**
     * The only float; both parcel methods handle it with the float calls, in the thirteenth slot.
     */
    private float b_rate;
    /**
     * Kept as one string; nothing in this class splits or parses it into separate amounts.
     */
    private String lb_recharge_amounts;
    private String service_qq;
    private int is_popup;
    private int is_close;
    private int is_close_recharge;

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which fits because every field is a
        // string or a primitive.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the protected constructor. Parcel stores
        // values by position, not by name, so adding, removing or reordering a field on one side
        // only makes every later read pick up the wrong value.
        dest.writeString(name);
        dest.writeString(resource_id);
        dest.writeInt(is_termination);
        dest.writeString(termination_msg);
        dest.writeString(msg);
        dest.writeInt(hide_alipay);
        dest.writeInt(hide_h5_wxpay);
        dest.writeInt(hide_lbpay);
        dest.writeInt(hide_lb_recharge);
        dest.writeInt(hide_search_account_alipay);
        dest.writeInt(hide_search_account_wechat);
        dest.writeInt(hide_search_account_lbpay);
        dest.writeFloat(b_rate);
        dest.writeString(lb_recharge_amounts);
        dest.writeString(service_qq);
        dest.writeInt(is_popup);
        dest.writeInt(is_close);
        dest.writeInt(is_close_recharge);
    }

    public InitialInfo() {
    }

    /**
     * Used by CREATOR. It reads back in write order, so b_rate is read only after four strings
     * (name, resource_id, termination_msg, msg) and eight ints (is_termination and the seven hide
     * flags).
     */
    protected InitialInfo(Parcel in) {
        this.name = in.readString();
        this.resource_id = in.readString();
        this.is_termination = in.readInt();
        this.termination_msg = in.readString();
        this.msg = in.readString();
        this.hide_alipay = in.readInt();
        this.hide_h5_wxpay = in.readInt();
        this.hide_lbpay = in.readInt();
        this.hide_lb_recharge = in.readInt();
        this.hide_search_account_alipay = in.readInt();
        this.hide_search_account_wechat = in.readInt();
        this.hide_search_account_lbpay = in.readInt();
        this.b_rate = in.readFloat();
        this.lb_recharge_amounts = in.readString();
        this.service_qq = in.readString();
        this.is_popup = in.readInt();
        this.is_close = in.readInt();
        this.is_close_recharge = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getResource_id() {
        return resource_id;
    }

    public int getIs_termination() {
        return is_termination;
    }

    public String getTermination_msg() {
        return termination_msg;
    }

    public String getMsg() {
        return msg;
    }

    public int getHide_alipay() {
        return hide_alipay;
    }

    public int getHide_h5_wxpay() {
        return hide_h5_wxpay;
    }

    public int getHide_lbpay() {
        return hide_lbpay;
    }

    public int getHide_lb_recharge() {
        return hide_lb_recharge;
    }

    public int getHide_search_account_alipay() {
        return hide_search_account_alipay;
    }

    public int getHide_search_account_wechat() {
        return hide_search_account_wechat;
    }

    public int getHide_search_account_lbpay() {
        return hide_search_account_lbpay;
    }

    public float getB_rate() {
        return b_rate;
    }

    public String getLb_recharge_amounts() {
        return lb_recharge_amounts;
    }

    public String getService_qq() {
        return service_qq;
    }

    public int getIs_popup() {
        return is_popup;
    }

    public int getIs_close() {
        return is_close;
    }

    public int getIs_close_recharge() {
        return is_close_recharge;
    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the protected
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<InitialInfo> CREATOR = new Creator<InitialInfo>() {
        @Override
        public InitialInfo createFromParcel(Parcel source) {
            return new InitialInfo(source);
        }

        @Override
        public InitialInfo[] newArray(int size) {
            return new InitialInfo[size];
        }
    };
}
