/*
 * Holds one notice shown after login and carries it between Android components as a Parcelable.
 * The id, title and HTML content come from the server. The needShowAuthentication flag is set only
 * locally. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.jalvaza.sdk.mvp.model.strategy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录后公告
 */
public class NoticeBean implements Parcelable {
    private String id;
    private String title;
    //公告内容（HTML）
    private String content;
    //关闭公告后是否还要弹出实名认证（本地标记，非服务器字段）
    private boolean needShowAuthentication;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding a field means
     * changing both methods in step.
     */
    protected NoticeBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        // Parcel has no boolean reader here, so the flag travels as a byte: 1 for true, 0 for
        // false.
        needShowAuthentication = in.readByte() != 0;
    }

    public static final Creator<NoticeBean> CREATOR = new Creator<NoticeBean>() {
        @Override
        public NoticeBean createFromParcel(Parcel in) {
            return new NoticeBean(in);
        }

        @Override
        public NoticeBean[] newArray(int size) {
            return new NoticeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeByte((byte) (needShowAuthentication ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isNeedShowAuthentication() {
        return needShowAuthentication;
    }

    /**
     * Lets the caller record, after parsing, whether real-name verification must follow once this
     * notice is closed.
     */
    public void setNeedShowAuthentication(boolean needShowAuthentication) {
        this.needShowAuthentication = needShowAuthentication;
    }
}
