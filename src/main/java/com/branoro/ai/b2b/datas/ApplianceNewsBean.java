/*
 * Carries one appliance news item (title, date, body text, icon URL) and implements Parcelable so
 * it can be passed between Android components as a Parcel.
 */
package com.branoro.ai.b2b.datas;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplianceNewsBean implements Parcelable {
    public String title;//标题

    public String date;//日期

    public String content;//家电快讯的正文

    public String iconUrl;

    public ApplianceNewsBean() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.date);
        dest.writeString(this.content);
        dest.writeString(this.iconUrl);
    }

    /**
     * Reads the four strings in the same order writeToParcel wrote them. Changing either order
     * without the other puts values into the wrong fields.
     */
    protected ApplianceNewsBean(Parcel in) {
        this.title = in.readString();
        this.date = in.readString();
        this.content = in.readString();
        this.iconUrl = in.readString();
    }

    public static final Parcelable.Creator<ApplianceNewsBean> CREATOR = new Parcelable.Creator<ApplianceNewsBean>() {
        @Override
        public ApplianceNewsBean createFromParcel(Parcel source) {
            return new ApplianceNewsBean(source);
        }

        @Override
        public ApplianceNewsBean[] newArray(int size) {
            return new ApplianceNewsBean[size];
        }
    };
}
