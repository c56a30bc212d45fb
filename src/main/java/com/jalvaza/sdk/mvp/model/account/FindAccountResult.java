/*
 * Holds a uid and a last_visit string, both settable. It parcels them as two strings, uid first
 * and then last_visit, matching the read order of the protected constructor that CREATOR calls.
 */
package com.jalvaza.sdk.mvp.model.account;

import android.os.Parcel;
import android.os.Parcelable;

public class FindAccountResult implements Parcelable {
    private String uid;
    private String last_visit;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLast_visit() {
        return last_visit;
    }

    public void setLast_visit(String last_visit) {
        this.last_visit = last_visit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null marker and reads back as null, so an empty instance
        // survives the round trip unchanged.
        dest.writeString(this.uid);
        dest.writeString(this.last_visit);
    }

    public FindAccountResult() {
    }

    protected FindAccountResult(Parcel in) {
        this.uid = in.readString();
        this.last_visit = in.readString();
    }

    public static final Parcelable.Creator<FindAccountResult> CREATOR = new Parcelable.Creator<FindAccountResult>() {
        @Override
        public FindAccountResult createFromParcel(Parcel source) {
            return new FindAccountResult(source);
        }

        @Override
        public FindAccountResult[] newArray(int size) {
            return new FindAccountResult[size];
        }
    };
}
