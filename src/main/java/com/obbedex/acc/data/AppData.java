/*
 * Holds one downloadable or installable app as a mutable record: its ids, package name, download
 * and icon addresses, display name, version, file path and size, plus a download/install state and
 * a progress value. Every field is read and written through plain accessors with no checks, so
 * callers keep state, percent and file fields consistent themselves. A new instance starts in
 * STATE_DOWNLOADABLE. equals and hashCode key on the package name when one is set and fall back to
 * the app id, so instances can act as keys in hash-based collections.
 */
package com.obbedex.acc.data;

/**
 * 应用数据
 */
public class AppData {
    // 游戏应用ID
    private int mAppId;
    // 游戏渠道ID
    private int mChannelId;
    // 下载ID
    private long mDownloadId;
    // 应用包名
    private String mPackageName;
    // 应用图标下载地址
    private String mIconUrl;
    // 下载地址
    private String mDownloadUrl;
    // 应用名
    private String mName;
    // 版本名
    private String mVersionName;
    // 当前下载状态
    private int mState = STATE_DOWNLOADABLE;
    // 下载进度
    private int mPercent;
    // 文件路径
    private String mFilePath;
    // 文件大小
    private long mFileSize;

    /**
     * The download and install states run from 3 to 13. Nothing here orders or restricts moves
     * between them, and setState stores any int as given.
     */
    public static final int STATE_DOWNLOADABLE = 3;
    public static final int STATE_DOWNLOAD_PENDING = 4;
    public static final int STATE_DOWNLOADING = 5;
    public static final int STATE_DOWNLOAD_PAUSED = 6;
    public static final int STATE_DOWNLOAD_FAILED = 7;
    public static final int STATE_INSTALLABLE = 8;
    public static final int STATE_UPGRADEABLE = 9;
    public static final int STATE_INSTALL_PENDING = 10;
    public static final int STATE_INSTALLING = 11;
    public static final int STATE_INSTALL_FAILED = 12;
    public static final int STATE_INSTALLED = 13;


    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        this.mAppId = appId;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(int channelId) {
        this.mChannelId = channelId;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public void setDownloadId(long downloadId) {
        this.mDownloadId = downloadId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public int getPercent() {
        return mPercent;
    }

    /**
     * Stored exactly as passed; no range is enforced here.
     */
    public void setPercent(int percent) {
        this.mPercent = percent;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof AppData) {
            // Objects with a package name compare by it. Those without one compare by app id, and
            // never equal one that has a package name.
            if (this.mPackageName != null) {
                return this.mPackageName.equals(((AppData) obj).mPackageName);
            } else {
                return ((AppData) obj).mPackageName == null && this.mAppId == ((AppData) obj).mAppId;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // This agrees with equals: a set package name gives its string hash, otherwise the app id
        // is the hash. For example, an instance with no package name and app id 42 hashes to 42,
        // and it equals any other instance with no package name and app id 42.
        return mPackageName != null ? mPackageName.hashCode() : mAppId;
    }
}
