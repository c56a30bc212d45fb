/*
 * Holds one transaction record for the user centre: its amount, order ids, status code and
 * creation time as received. getStatusTip turns the status code into a localized tip through
 * string resources. The class is Parcelable so a record can be passed between Android components.
 * CREATOR rebuilds instances through the Parcel constructor, which must read fields in the same
 * order writeToParcel writes them.
 */
package com.jalvaza.sdk.mvp.model.pay.record;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalvaza.sdk.utils.ResourceUtils;

/**
 * Description: 用户中心——交易记录
 */
public class CostRecordInfo implements Parcelable {
	
	/**
	 * The five status codes are the only values getStatusTip maps to their own tip; they are
	 * compared with the status field as plain ints.
	 */
	public static final int STATUS_NEW = 0;//生成未支付记录
	public static final int STATUS_SUCCESS = 1;//支付成功
	public static final int STATUS_AMOUNT_CHANGE = 2;//实付金额不符
	public static final int STATUS_DEAL = 3;//支付中
	public static final int STATUS_FAIL = 4; //支付失败

	private int id;
	private String type_name;
	private String amount;
	private String explanation;
	private String order_id;
	private String game_order_id;
	private int status;
	private String status_message;
	private String create_time;

	/**
	 * Looks each tip up by resource name through ResourceUtils and the context's resources, so the
	 * context must belong to an app that ships these string names. A status outside 0 to 4, for
	 * example 7, falls to the default branch and shows the same tip as STATUS_NEW.
	 */
	public String getStatusTip(Context context) {
		String statusTip = "";
		switch (status){
			case STATUS_NEW:
				statusTip = context.getResources().getString(ResourceUtils.getResourceId(context,"string","recharge_record_status_new_tip"));
				break;
			case STATUS_SUCCESS:
				statusTip = context.getResources().getString(ResourceUtils.getResourceId(context,"string","recharge_record_status_success_tip"));
				break;
			case STATUS_AMOUNT_CHANGE:
				statusTip = context.getResources().getString(ResourceUtils.getResourceId(context,"string","recharge_record_status_amount_change_tip"));
				break;
			case STATUS_DEAL:
				statusTip = context.getResources().getString(ResourceUtils.getResourceId(context,"string","recharge_record_status_dealing_tip"));
				break;
			case STATUS_FAIL:
				statusTip = context.getResources().getString(ResourceUtils.getResourceId(context,"string","recharge_record_status_fail_tip"));
				break;
			default:
				statusTip = context.getResources().getString(ResourceUtils.getResourceId(context,"string","recharge_record_status_new_tip"));
				break;
		}
		return statusTip;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getGame_order_id() {
		return game_order_id;
	}

	public void setGame_order_id(String game_order_id) {
		this.game_order_id = game_order_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatus_message() {
		return status_message;
	}

	public void setStatus_message(String status_message) {
		this.status_message = status_message;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in a fixed order: id, five strings, status, then two strings. The Parcel
	 * constructor reads them back in exactly this sequence, so adding, removing or reordering a
	 * field here needs the same change there, or later values are read into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.type_name);
		dest.writeString(this.amount);
		dest.writeString(this.explanation);
		dest.writeString(this.order_id);
		dest.writeString(this.game_order_id);
		dest.writeInt(this.status);
		dest.writeString(this.status_message);
		dest.writeString(this.create_time);
	}

	public CostRecordInfo() {
	}

	/**
	 * Mirrors writeToParcel step for step; a Parcel is read by position and carries no field
	 * names.
	 */
	protected CostRecordInfo(Parcel in) {
		this.id = in.readInt();
		this.type_name = in.readString();
		this.amount = in.readString();
		this.explanation = in.readString();
		this.order_id = in.readString();
		this.game_order_id = in.readString();
		this.status = in.readInt();
		this.status_message = in.readString();
		this.create_time = in.readString();
	}

	/**
	 * Lets Android recreate records, or arrays of them through newArray, from a Parcel by way of
	 * the protected constructor.
	 */
	public static final Parcelable.Creator<CostRecordInfo> CREATOR = new Parcelable.Creator<CostRecordInfo>() {
		@Override
		public CostRecordInfo createFromParcel(Parcel source) {
			return new CostRecordInfo(source);
		}

		@Override
		public CostRecordInfo[] newArray(int size) {
			return new CostRecordInfo[size];
		}
	};
}
