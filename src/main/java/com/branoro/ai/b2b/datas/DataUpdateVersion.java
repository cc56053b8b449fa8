/*
 * Tracks one app update: the target version, app type and name, the download file with total and
 * completed lengths, installed and visible flags, the currently installed version, and an
 * update-pending flag. The download state is derived from the two lengths by the is* checks. save
 * and clone copy all ten fields. The Parcel form writes nine of them in a fixed order that
 * createFromParcel reads back.
 */
package com.branoro.ai.b2b.datas;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.ai.b2b.data.DataPhrase;
import com.branoro.ai.b2b.utility.BeanUtil;

public class DataUpdateVersion extends DataPhrase implements Parcelable {
    private static final long serialVersionUID = 1529044030943982742L;

    public int mVersion;
    public String mAppType;
    public String mAppName;
    public String mFileName;
    public int mTotalLength;
    public int mCompleteLength;
    public boolean isInstalled = false;
    public boolean isVisable = true;

    public int mCurrentVersion;

    public boolean isUpdate;

    /**
     * Reads fields in exactly the order writeToParcel writes them. isUpdate is not in the parcel,
     * so it comes back false.
     */
    public static final Parcelable.Creator<DataUpdateVersion> CREATOR = new Parcelable.Creator<DataUpdateVersion>()
    {
        public DataUpdateVersion createFromParcel(Parcel source)
        {
            DataUpdateVersion versionUpdate = new DataUpdateVersion();
            versionUpdate.mVersion = source.readInt();
            versionUpdate.mAppType = source.readString();
            versionUpdate.mAppName = source.readString();
            versionUpdate.mFileName = source.readString();
            versionUpdate.mTotalLength = source.readInt();
            versionUpdate.mCompleteLength = source.readInt();
            int isInstalled = source.readInt();
            int isVisable = source.readInt();
            // The writer stores isInstalled as 0 when true and isVisable as 0 when visible.
            // Mapping 0 back to true restores both, so changing one side alone would flip the
            // flag.
            versionUpdate.isInstalled = isInstalled == 0;
            versionUpdate.isVisable = isVisable == 0;
            versionUpdate.mCurrentVersion = source.readInt();
            return versionUpdate;
        }

        public DataUpdateVersion[] newArray(int size)
        {
            return new DataUpdateVersion[size];
        }
    };

    public DataUpdateVersion()
    {
    }
    public DataUpdateVersion(int version, String appType)
    {
        this.mVersion = version;
        this.mAppType = appType;
    }
    public DataUpdateVersion(int version, String appType, String appName)
    {
        this.mVersion = version;
        this.mAppType = appType;
        this.mAppName = appName;
    }
    public boolean isInstalled()
    {
        return isInstalled;
    }
    /**
     * Identity is version plus app type only. Download progress and flags do not affect equality.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DataUpdateVersion that = (DataUpdateVersion)o;

        if (mVersion != that.mVersion)
            return false;
        return !(mAppType != null ? !mAppType.equals(that.mAppType) : that.mAppType != null);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. For example, version 3 with a null app type gives
        // 31*3+0 = 93.
        int result = mVersion;
        result = 31 * result + (mAppType != null ? mAppType.hashCode() : 0);
        return result;
    }
    /**
     * Copies every field, including isUpdate, from the argument. A null argument leaves this
     * object unchanged.
     */
    public void save(DataUpdateVersion update)
    {
        if(update != null) {
            this.mFileName = update.mFileName;
            this.mTotalLength = update.mTotalLength;
            this.mCompleteLength = update.mCompleteLength;
            this.mAppName = update.mAppName;
            this.mAppType = update.mAppType;
            this.mVersion = update.mVersion;
            this.isInstalled = update.isInstalled;
            this.isVisable = update.isVisable;
            this.mCurrentVersion = update.mCurrentVersion;
            this.isUpdate = update.isUpdate;
        }
    }

    /**
     * Builds a new instance field by field rather than through Object.clone, so it throws no
     * CloneNotSupportedException.
     */
    public DataUpdateVersion clone()
    {
        DataUpdateVersion update = new DataUpdateVersion();
        update.mFileName = this.mFileName;
        update.mTotalLength = this.mTotalLength;
        update.mCompleteLength = this.mCompleteLength;
        update.mAppName = this.mAppName;
        update.mAppType = this.mAppType;
        update.mVersion = this.mVersion;
        update.isInstalled = this.isInstalled;
        update.isVisable = this.isVisable;
        update.mCurrentVersion = this.mCurrentVersion;
        update.isUpdate = this.isUpdate;
        return update;
    }

    /**
     * update must not be null. Only its version is taken, becoming the installed version, and the
     * entry is marked installed, hidden and not pending.
     */
    public void updateVersionForFinish(DataUpdateVersion update)
    {
        this.isInstalled = true;
        this.isUpdate = false;
        this.isVisable = false;
        this.mCurrentVersion = update.mVersion;
    }
    public boolean isFinished()
    {
        // Needs equal, non-zero lengths. For example, 100/100 is finished, while 0/0 is not.
        return mCompleteLength == mTotalLength && mTotalLength != 0 && mCompleteLength != 0;
    }
    public boolean isLoading()
    {
        // Requires some bytes done. With total 100 and complete 0, this check, isFinished and
        // isUnStarted are all false.
        return mTotalLength > mCompleteLength && mTotalLength > 0 && mCompleteLength > 0;
    }
    public boolean isUnStarted()
    {
        // True only when both lengths are zero.
        return mCompleteLength == 0 && mTotalLength == 0;
    }
    public boolean isError()
    {
        // A completed length of -1 marks failure. It also makes isLoading false, because that
        // check needs complete > 0.
        return mCompleteLength == -1;
    }
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(mVersion);
        parcel.writeString(mAppType);
        parcel.writeString(mAppName);
        parcel.writeString(mFileName);
        parcel.writeInt(mTotalLength);
        parcel.writeInt(mCompleteLength);
        // Inverted encoding: true is written as 0, and the reader maps 0 back to true.
        parcel.writeInt(isInstalled ? 0 : 1);
        // Writes 1 when hidden and 0 when visible, which matches the reader's 0-means-visible
        // rule.
        parcel.writeInt(!isVisable ? 1 : 0);
        parcel.writeInt(mCurrentVersion);
    }

    @Override
    public String toString() {
        return BeanUtil.getString(this);
    }
}
