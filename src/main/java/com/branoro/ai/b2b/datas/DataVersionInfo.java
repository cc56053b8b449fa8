/*
 * Describes one published app version: an integer version code, app type, version name,
 * description, size, frame version, upload time and download URL. Size and upload time are kept as
 * raw strings. All eight fields cross a Parcel in one fixed order that writeToParcel and CREATOR
 * share. toString prints them together with the parent's text.
 */
package com.branoro.ai.b2b.datas;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.ai.b2b.data.DataPhrase;

public class DataVersionInfo extends DataPhrase implements Parcelable {
    private static final long serialVersionUID = 1529044030943982742L;
    public int mVersionCode;
    public String mAppType;
    public String mVersionName;
    public String mDes;
    public String mSize;
    public String mFrameVersion;
    public String mUploadTime;
    public String mUrl;

    public DataVersionInfo() {
    }

    /**
     * Stores each argument as given, with no parsing or checking.
     */
    public DataVersionInfo(int versionCode, String appType, String versionName, String des, String size, String frameVersion, String uploadtime, String url) {
        this.mVersionCode = versionCode;
        this.mAppType = appType;
        this.mVersionName = versionName;
        this.mDes = des;
        this.mSize = size;
        this.mFrameVersion = frameVersion;
        this.mUploadTime = uploadtime;
        this.mUrl = url;
    }

    /**
     * Sets only code, type and name, leaving the other five fields null.
     */
    public DataVersionInfo(int versionCode, String appType, String versionName) {
        this.mVersionCode = versionCode;
        this.mAppType = appType;
        this.mVersionName = versionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // One int followed by seven strings. Reordering here requires the same change in
        // createFromParcel.
        parcel.writeInt(mVersionCode);
        parcel.writeString(mAppType);
        parcel.writeString(mVersionName);
        parcel.writeString(mDes);
        parcel.writeString(mSize);
        parcel.writeString(mFrameVersion);
        parcel.writeString(mUploadTime);
        parcel.writeString(mUrl);

    }

    /**
     * Rebuilds an instance from a Parcel using the no-argument constructor plus direct field
     * reads.
     */
    public static final Creator<DataVersionInfo> CREATOR = new Creator<DataVersionInfo>() {

        @Override
        public DataVersionInfo[] newArray(int size) {
            return new DataVersionInfo[size];
        }

        @Override
        public DataVersionInfo createFromParcel(Parcel source) {
            DataVersionInfo versionInfo = new DataVersionInfo();
            // Reads back the int first, then the seven strings in write order.
            versionInfo.mVersionCode = source.readInt();
            versionInfo.mAppType = source.readString();
            versionInfo.mVersionName = source.readString();
            versionInfo.mDes = source.readString();
            versionInfo.mSize = source.readString();
            versionInfo.mFrameVersion = source.readString();
            versionInfo.mUploadTime = source.readString();
            versionInfo.mUrl = source.readString();
            return versionInfo;
        }
    };

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // There is no separator between the "mVersionCode" label and its value. Every other field
        // has a colon.
        sb.append("DataVersionInfo")
                .append("<")
                .append("mVersionCode")
                .append(mVersionCode)
                .append(",mAppType:")
                .append(mAppType)
                .append(",mVersionName:")
                .append(mVersionName)
                .append(",mDes:")
                .append(mDes)
                .append(",mSize:")
                .append(mSize)
                .append(",mFrameVersion:")
                .append(mFrameVersion)
                .append(",mUploadTime:")
                .append(mUploadTime)
                .append(",mUrl:")
                .append(mUrl)
                .append(super.toString())
                .append(">");

        return sb.toString();
    }
}
