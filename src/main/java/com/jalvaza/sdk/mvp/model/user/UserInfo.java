/*
 * Keeps a user's account details, login token, last-login details, auto-login choice, balance and
 * real-name flag. An instance can be built empty, from a full set of values through the long
 * constructor, or from a Parcel. It is Parcelable so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types, since a Parcel holds values by position only.
 */
package com.jalvaza.sdk.mvp.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
	//用户uid
	private String uid;
	//用户名
	private String username;
	// 使用手机等方式登录用
	private String mobile;
	// 用户登录token
	private String token;

	//用户密码
	private String password;
	//最后一次登录用户名
	private String lastAccountName;
	//最后一次登录的包名
	private String lastLoginPackage;
	//最后一次登录的游戏名称
	private String lastLoginGameName;

	//最后一次登录的时间
	private long lastLoginTime;

	//用户头像 - 地址
	private String avatar_url;

	//是否自动登录
	private boolean is_auto_login = true;

	//帐户余额
	private float amount;

	private String short_uid;

	private String email;

	//1 完成实名认证 0未完成实名认证
	private int has_authentication;

	/**
	 * Leaves is_auto_login at its field default of true and every other field at its Java default:
	 * null, 0 or 0.0f.
	 */
	public UserInfo() {
	}

	/**
	 * Assigns all fifteen fields in declaration order; the boolean and number arguments overwrite
	 * the field defaults, so passing false here turns auto-login off from the start.
	 */
	public UserInfo(String uid, String username, String mobile, String token, String password, String lastAccountName, String lastLoginPackage, String lastLoginGameName, long lastLoginTime, String avatar_url, boolean is_auto_login, float amount, String short_uid, String email, int has_authentication) {
		this.uid = uid;
		this.username = username;
		this.mobile = mobile;
		this.token = token;
		this.password = password;
		this.lastAccountName = lastAccountName;
		this.lastLoginPackage = lastLoginPackage;
		this.lastLoginGameName = lastLoginGameName;
		this.lastLoginTime = lastLoginTime;
		this.avatar_url = avatar_url;
		this.is_auto_login = is_auto_login;
		this.amount = amount;
		this.short_uid = short_uid;
		this.email = email;
		this.has_authentication = has_authentication;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them. The long, float and int slots must
	 * stay at their positions, for example lastLoginTime as the ninth value, or every later read
	 * shifts.
	 */
	protected UserInfo(Parcel in) {
		uid = in.readString();
		username = in.readString();
		mobile = in.readString();
		token = in.readString();
		password = in.readString();
		lastAccountName = in.readString();
		lastLoginPackage = in.readString();
		lastLoginGameName = in.readString();
		lastLoginTime = in.readLong();
		avatar_url = in.readString();
		// The auto-login flag comes back from a single byte, so any non-zero byte reads as true.
		is_auto_login = in.readByte() != 0;
		amount = in.readFloat();
		short_uid = in.readString();
		email = in.readString();
		has_authentication = in.readInt();
	}

	/**
	 * Lets Android rebuild a UserInfo, or an array of them, from a Parcel through the protected
	 * constructor.
	 */
	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the same fifteen values in declaration order; the boolean has no direct write here
	 * and is stored as byte 1 for true and 0 for false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(username);
		dest.writeString(mobile);
		dest.writeString(token);
		dest.writeString(password);
		dest.writeString(lastAccountName);
		dest.writeString(lastLoginPackage);
		dest.writeString(lastLoginGameName);
		dest.writeLong(lastLoginTime);
		dest.writeString(avatar_url);
		dest.writeByte((byte) (is_auto_login ? 1 : 0));
		dest.writeFloat(amount);
		dest.writeString(short_uid);
		dest.writeString(email);
		dest.writeInt(has_authentication);
	}


	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLastAccountName() {
		return lastAccountName;
	}

	public void setLastAccountName(String lastAccountName) {
		this.lastAccountName = lastAccountName;
	}

	public String getLastLoginPackage() {
		return lastLoginPackage;
	}

	public void setLastLoginPackage(String lastLoginPackage) {
		this.lastLoginPackage = lastLoginPackage;
	}

	public String getLastLoginGameName() {
		return lastLoginGameName;
	}

	public void setLastLoginGameName(String lastLoginGameName) {
		this.lastLoginGameName = lastLoginGameName;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	/**
	 * Returns true for an object made with the no-argument constructor until a setter or the
	 * Parcel data changes it.
	 */
	public boolean getIs_auto_login() {
		return is_auto_login;
	}

	public void setIs_auto_login(boolean is_auto_login) {
		this.is_auto_login = is_auto_login;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getShort_uid() {
		return short_uid;
	}

	public void setShort_uid(String short_uid) {
		this.short_uid = short_uid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns the stored int as it is; nothing in this class limits it to 0 or 1.
	 */
	public int getHas_authentication() {
		return has_authentication;
	}

	public void setHas_authentication(int has_authentication) {
		this.has_authentication = has_authentication;
	}
}
