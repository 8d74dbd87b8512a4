/*
 * Carries one account's id, display name, avatar address and password, and lets it cross Android
 * component boundaries as a Parcelable.
 */
package com.qx.wuji.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AccountInfo implements Parcelable {
    /**
     * Unparceling goes through the constructor that reads a Parcel, so that constructor and
     * writeToParcel decide the wire format.
     */
    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel parcel) {
            return parseAccount(parcel);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return newAccountArray(size);
        }

        public AccountInfo parseAccount(Parcel parcel) {
            return new AccountInfo(parcel);
        }

        public AccountInfo[] newAccountArray(int size) {
            return new AccountInfo[size];
        }
    };
    public String avatarUrl;
    public String name;
    /**
     * The password is neither written to nor read from a parcel, so it is null in any copy rebuilt
     * from one.
     */
    public String pwd;
    public String uid;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads uid, name, avatarUrl in that order, which must stay the same as the write order in
     * writeToParcel or the fields get swapped.
     */
    public AccountInfo(Parcel parcel) {
        this.uid = parcel.readString();
        this.name = parcel.readString();
        this.avatarUrl = parcel.readString();
    }

    public AccountInfo() {
    }

    /**
     * Validity depends on uid alone: null or empty is invalid, whatever the name holds.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.uid);
    }

    @Override
    public String toString() {
        // Appends to Object's class-and-hash text, e.g. "[name:hellokitty,uid:abcd1345888]".
        return super.toString() + String.format("[name:%s,uid:%s]", this.name, this.uid);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.uid);
        parcel.writeString(this.name);
        parcel.writeString(this.avatarUrl);
    }
}
