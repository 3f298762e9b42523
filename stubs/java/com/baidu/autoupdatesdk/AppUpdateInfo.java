// Stand-in for the Baidu auto-update SDK: the version the update server offers.
package com.baidu.autoupdatesdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only a version name and a size, fewer fields than the SDK's class; a parcel carries these
 * two, in this order.
 */
public class AppUpdateInfo implements Parcelable {
    private final String appVersionName;
    private final long appSize;

    AppUpdateInfo(String appVersionName, long appSize) {
        this.appVersionName = appVersionName;
        this.appSize = appSize;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public long getAppSize() {
        return appSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appVersionName);
        dest.writeLong(appSize);
    }

    public static final Creator<AppUpdateInfo> CREATOR = new Creator<AppUpdateInfo>() {
        @Override
        public AppUpdateInfo createFromParcel(Parcel in) {
            return new AppUpdateInfo(in.readString(), in.readLong());
        }

        @Override
        public AppUpdateInfo[] newArray(int size) {
            return new AppUpdateInfo[size];
        }
    };
}
