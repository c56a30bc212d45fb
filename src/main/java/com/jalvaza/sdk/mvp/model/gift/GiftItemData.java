/*
 * Describes a gift entry: seventeen strings and three ints, plus one nested GameItemChildData in
 * the resource field. It can be built empty or with a twenty-argument constructor that sets every
 * field except resource, and all fields except resource have getters and setters. It parcels the
 * twenty scalar fields in order and then the nested object through writeParcelable. The protected
 * constructor reads them back in the same order for CREATOR.
 */
package com.jalvaza.sdk.mvp.model.gift;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftItemData implements Parcelable {
    private String id;
    private String uid;
    private String resource_id;
    private String name;
    private String icon_url;
    private String service_area;
    private String value;
    private String description;
    private String rule;
    private String remark;
    /**
     * Both counts are strings, while receive_code_percentage below is an int. Nothing in this
     * class computes the percentage from the two counts, so each value is set on its own.
     */
    private String code_count;
    private String receive_code_count;
    /**
     * start_time and end_time are plain strings, and no ordering between them is checked.
     */
    private String start_time;
    private String end_time;
    private String type;
    private String user_code;
    private String reservation_id;
    /**
     * The three ints below are stored without range checks; a percentage outside 0 to 100 is kept
     * as given.
     */
    private int receive_code_percentage;
    private int card_status;
    private int tao_num;
    /**
     * Nested game data. In this class only the Parcel constructor assigns it, and no accessor
     * exposes it, so it stays null on instances built with either public constructor.
     */
    private GameItemChildData resource;

    /**
     * Assigns the twenty arguments one to one in declaration order, without checks, so nulls are
     * stored as given. resource is not a parameter and stays null.
     */
    public GiftItemData(String id, String uid, String resource_id, String name, String icon_url, String service_area, String value, String description, String rule, String remark, String code_count, String receive_code_count, String start_time, String end_time, String type, String user_code, String reservation_id, int receive_code_percentage, int card_status, int tao_num) {
        this.id = id;
        this.uid = uid;
        this.resource_id = resource_id;
        this.name = name;
        this.icon_url = icon_url;
        this.service_area = service_area;
        this.value = value;
        this.description = description;
        this.rule = rule;
        this.remark = remark;
        this.code_count = code_count;
        this.receive_code_count = receive_code_count;
        this.start_time = start_time;
        this.end_time = end_time;
        this.type = type;
        this.user_code = user_code;
        this.reservation_id = reservation_id;
        this.receive_code_percentage = receive_code_percentage;
        this.card_status = card_status;
        this.tao_num = tao_num;
    }

    /**
     * Leaves every string and resource null and the three ints at zero.
     */
    public GiftItemData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getService_area() {
        return service_area;
    }

    public void setService_area(String service_area) {
        this.service_area = service_area;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCode_count() {
        return code_count;
    }

    public void setCode_count(String code_count) {
        this.code_count = code_count;
    }

    public String getReceive_code_count() {
        return receive_code_count;
    }

    public void setReceive_code_count(String receive_code_count) {
        this.receive_code_count = receive_code_count;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getReservation_id() {
        return reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    public int getReceive_code_percentage() {
        return receive_code_percentage;
    }

    public void setReceive_code_percentage(int receive_code_percentage) {
        this.receive_code_percentage = receive_code_percentage;
    }

    public int getCard_status() {
        return card_status;
    }

    public void setCard_status(int card_status) {
        this.card_status = card_status;
    }

    public int getTao_num() {
        return tao_num;
    }

    public void setTao_num(int tao_num) {
        this.tao_num = tao_num;
    }

    @Override
    public int describeContents() {
        // Zero because no field, including those inside the nested GameItemChildData, holds a file
        // descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The twenty scalar values go first, in the order the protected constructor reads them,
        // followed by the nested object. Moving any write without moving its matching read shifts
        // every value after it.
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.resource_id);
        dest.writeString(this.name);
        dest.writeString(this.icon_url);
        dest.writeString(this.service_area);
        dest.writeString(this.value);
        dest.writeString(this.description);
        dest.writeString(this.rule);
        dest.writeString(this.remark);
        dest.writeString(this.code_count);
        dest.writeString(this.receive_code_count);
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
        dest.writeString(this.type);
        dest.writeString(this.user_code);
        dest.writeString(this.reservation_id);
        dest.writeInt(this.receive_code_percentage);
        dest.writeInt(this.card_status);
        dest.writeInt(this.tao_num);
        // writeParcelable stores the class name before the object's own fields, and writes a null
        // marker when resource is null. A missing nested object therefore reads back as null.
        // flags are passed on to GameItemChildData.writeToParcel.
        dest.writeParcelable(this.resource, flags);
    }

    /**
     * Mirror of writeToParcel, used by CREATOR: seventeen readString calls, three readInt calls,
     * then the nested object.
     */
    protected GiftItemData(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.resource_id = in.readString();
        this.name = in.readString();
        this.icon_url = in.readString();
        this.service_area = in.readString();
        this.value = in.readString();
        this.description = in.readString();
        this.rule = in.readString();
        this.remark = in.readString();
        this.code_count = in.readString();
        this.receive_code_count = in.readString();
        this.start_time = in.readString();
        this.end_time = in.readString();
        this.type = in.readString();
        this.user_code = in.readString();
        this.reservation_id = in.readString();
        this.receive_code_percentage = in.readInt();
        this.card_status = in.readInt();
        this.tao_num = in.readInt();
        // The class loader lets readParcelable find GameItemChildData from the class name stored
        // in the parcel. It then uses that class's CREATOR, which reads the forty-six nested
        // values.
        this.resource = in.readParcelable(GameItemChildData.class.getClassLoader());
    }

    /**
     * Required Parcelable factory. createFromParcel goes through the protected constructor, and
     * newArray gives an array of nulls of the requested size.
     */
    public static final Creator<GiftItemData> CREATOR = new Creator<GiftItemData>() {
        @Override
        public GiftItemData createFromParcel(Parcel source) {
            return new GiftItemData(source);
        }

        @Override
        public GiftItemData[] newArray(int size) {
            return new GiftItemData[size];
        }
    };
}
