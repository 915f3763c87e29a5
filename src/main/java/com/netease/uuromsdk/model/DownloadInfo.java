/*
 * Holds a package name, version code, URL, MD5 string and size, read by Gson and passed between
 * Android components as a Parcelable. isValid both checks the fields and rewrites the URL. The
 * Parcel constructor must read fields in the exact order writeToParcel writes them.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

public class DownloadInfo implements Validatable, Parcelable {
    @Expose
    @SerializedName("apk_package")
    public String apkPackage;

    @Expose
    @SerializedName("version_code")
    public int versionCode;

    @Expose
    @SerializedName("apk_url")
    public String apkUrl;

    @Expose
    @SerializedName("apk_md5")
    public String apkMD5;

    @Expose
    @SerializedName("apk_size")
    public long apkSize;


    public DownloadInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; if one order changes without the
     * other, every later field gets another field's data.
     */
    protected DownloadInfo(Parcel in) {
        apkPackage = in.readString();
        versionCode = in.readInt();
        apkUrl = in.readString();
        apkMD5 = in.readString();
        apkSize = in.readLong();
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    /**
     * Rejects empty strings and a non-positive versionCode or apkSize, then replaces each space in
     * apkUrl, so "a b.apk" becomes "a%20b.apk". A second call finds no spaces left, so repeating
     * the call changes nothing.
     */
    @Override
    public boolean isValid() {
        if (!ValidationUtils.allStringsNotEmpty(apkPackage, apkUrl, apkMD5)) {
            return false;
        }

        if (versionCode <= 0) {
            return false;
        }

        if (apkSize <= 0) {
            return false;
        }

        if (apkUrl != null) {
            apkUrl = apkUrl.replaceAll(" ", "%20"); // url编码
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apkPackage);
        dest.writeInt(versionCode);
        dest.writeString(apkUrl);
        dest.writeString(apkMD5);
        dest.writeLong(apkSize);
    }
}
