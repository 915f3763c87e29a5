/*
 * Holds a gid, names, package lists, icon, download info, search and category data and flags read
 * by Gson, plus unannotated state, progress, follow, boost and free fields. isValid checks the
 * parsed data, and match tests a package name against the package lists. The Parcel constructor
 * must read fields in writeToParcel's order. equals and hashCode compare gid with the flag and
 * number fields only.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.JsonFormatter;
import base.common.core.data.json.Validatable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.utils.FeedbackLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class Game implements Validatable, Parcelable {
    /**
     * Starts as an empty string, and the Parcel constructor maps null to empty, so equals and
     * hashCode call gid methods without a null check.
     */
    @Expose
    @SerializedName("gid")
    public String gid = "";
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("subname")
    public String subname;
    @Expose
    @SerializedName("package")
    public ArrayList<String> packages;
    @Expose
    @SerializedName("package_prefix")
    public ArrayList<String> packagePrefix;
    @Expose
    @SerializedName("icon_url")
    public String iconUrl;
    @Expose
    @SerializedName("download_info")
    public DownloadInfo downloadInfo;
    @Expose
    @SerializedName("hot_search")
    public boolean hotSearch;
    @Expose
    @SerializedName("seq")
    public int seq;
    @Expose
    @SerializedName("key_words")
    public ArrayList<String> keywords;
    @Expose
    @SerializedName("category")
    public int[] category;
    @Expose
    @SerializedName("dual_channel")
    public boolean dualChannel;
    /**
     * Stays true when the JSON omits it.
     */
    @Expose
    @SerializedName("online")
    public boolean online = true;
    @Expose
    @SerializedName("online_timestamp")
    public long onlineTimestamp;
    @Expose
    @SerializedName("is_console")
    public boolean isConsole;
    @Expose
    @SerializedName("console_baike_id")
    public String consoleBaikeId;
    /**
     * state, progress, followed, isBoosted and isFree carry no Gson annotations but are still
     * written to the parcel; state holds one State code, NEW_DOWNLOADABLE until changed.
     */
    public int state = State.NEW_DOWNLOADABLE;
    public int progress = 0;
    public boolean followed = false;
    public boolean isBoosted = false;
    @Expose
    @SerializedName("boostable")
    public boolean boostable;
    @Expose
    @SerializedName("unboostable_reason")
    public String unboostableReason;
    public boolean isFree = false;
    /**
     * Not written to the parcel, so an unparceled Game starts with an empty list.
     */
    public ArrayList<AppInfo> appInfos = new ArrayList<>();

    public Game() {
    }

    /**
     * Reads fields in writeToParcel's order, and the two orders must stay identical. Booleans
     * arrive as bytes, where any nonzero byte means true.
     */
    protected Game(Parcel in) {
        String g = in.readString();
        if (g == null) {
            g = "";
        }
        gid = g;
        name = in.readString();
        subname = in.readString();
        packages = in.createStringArrayList();
        packagePrefix = in.createStringArrayList();
        iconUrl = in.readString();
        downloadInfo = in.readParcelable(DownloadInfo.class.getClassLoader());
        hotSearch = in.readByte() != 0;
        seq = in.readInt();
        keywords = in.createStringArrayList();
        category = in.createIntArray();
        state = in.readInt();
        progress = in.readInt();
        dualChannel = in.readByte() != 0;
        online = in.readByte() != 0;
        followed = in.readByte() != 0;
        isConsole = in.readByte() != 0;
        consoleBaikeId = in.readString();
        isBoosted = in.readByte() != 0;
        boostable = in.readByte() != 0;
        unboostableReason = in.readString();
        isFree = in.readByte() != 0;
    }

    /**
     * Logs the whole object as JSON under the DATA tag before isValid returns false.
     */
    private void printInvalid() {
        FeedbackLogger.getInstance().logError("DATA", "游戏数据不合法: " + new JsonFormatter().toJson(this));
    }

    /**
     * Compares gid and every boolean and int field, including state and progress, but ignores
     * names, packages, URLs and download info; a change in progress alone makes two copies
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Game.class != o.getClass()) return false;
        Game game = (Game) o;
        return hotSearch == game.hotSearch &&
                seq == game.seq &&
                dualChannel == game.dualChannel &&
                online == game.online &&
                followed == game.followed &&
                isConsole == game.isConsole &&
                state == game.state &&
                progress == game.progress &&
                isBoosted == game.isBoosted &&
                boostable == game.boostable &&
                isFree == game.isFree &&
                gid.equals(game.gid);
    }

    /**
     * Mixes the same fields as equals with the multiplier 31, so equal games hash alike.
     */
    @Override
    public int hashCode() {
        int result = gid.hashCode();
        result = 31 * result + (hotSearch ? 1 : 0);
        result = 31 * result + seq;
        result = 31 * result + (dualChannel ? 1 : 0);
        result = 31 * result + (online ? 1 : 0);
        result = 31 * result + (followed ? 1 : 0);
        result = 31 * result + (isConsole ? 1 : 0);
        result = 31 * result + state;
        result = 31 * result + progress;
        result = 31 * result + (isBoosted ? 1 : 0);
        result = 31 * result + (boostable ? 1 : 0);
        result = 31 * result + (isFree ? 1 : 0);
        return result;
    }

    /**
     * True for states 1 to 6, the NEW_ group; INSTALLED (0) falls in none of the three range
     * checks.
     */
    public boolean isNewState() {
        return state >= State.NEW_DOWNLOADABLE && state <= State.NEW_INSTALLABLE;
    }

    /**
     * True for states 7 to 12, the UPGRADE_ group.
     */
    public boolean isUpgradeState() {
        return state >= State.UPGRADE_DOWNLOADABLE && state <= State.UPGRADE_INSTALLABLE;
    }

    /**
     * True for states 13 to 15, the PREVIEW_ group.
     */
    public boolean isPreviewState() {
        return state >= State.PREVIEW_FOLLOW && state <= State.PREVIEW_UNFOLLOW;
    }

    /**
     * Requires a non-empty gid and name, and both package lists must pass allNotEmpty; a null
     * subname becomes an empty string rather than failing.
     */
    @Override
    public boolean isValid() {
        if (!ValidationUtils.allStringsNotEmpty(gid, name)) {
            printInvalid();
            return false;
        }

        if (subname == null) {
            subname = "";
        }

        if (!ValidationUtils.allNotEmpty(packages) || !ValidationUtils.allNotEmpty(packagePrefix)) {
            printInvalid();
            return false;
        }

        return true;
    }

    /**
     * Tries exact names first, then prefixes in list order, so with the prefix com.a the name
     * com.a.b matches. Both lists are dereferenced without a null check.
     */
    public boolean match(String pkgName) {
        if (packages.contains(pkgName)) {
            return true;
        }

        for (String prefix : packagePrefix) {
            if (pkgName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field except appInfos, with booleans as single bytes, in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gid);
        dest.writeString(name);
        dest.writeString(subname);
        dest.writeStringList(packages);
        dest.writeStringList(packagePrefix);
        dest.writeString(iconUrl);
        dest.writeParcelable(downloadInfo, flags);
        dest.writeByte((byte) (hotSearch ? 1 : 0));
        dest.writeInt(seq);
        dest.writeStringList(keywords);
        dest.writeIntArray(category);
        dest.writeInt(state);
        dest.writeInt(progress);
        dest.writeByte((byte) (dualChannel ? 1 : 0));
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeByte((byte) (isConsole ? 1 : 0));
        dest.writeString(consoleBaikeId);
        dest.writeByte((byte) (isBoosted ? 1 : 0));
        dest.writeByte((byte) (boostable ? 1 : 0));
        dest.writeString(unboostableReason);
        dest.writeByte((byte) (isFree ? 1 : 0));
    }

    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    /**
     * Source-only grouping of the int state codes; the is*State methods rely on these numeric
     * ranges, so each group must stay contiguous.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int INSTALLED = 0;
        int NEW_DOWNLOADABLE = 1;
        int NEW_PAUSED = 2;
        int NEW_WAITING = 3;
        int NEW_DOWNLOADING = 4;
        int NEW_UNZIPPING = 5;
        int NEW_INSTALLABLE = 6;
        int UPGRADE_DOWNLOADABLE = 7;
        int UPGRADE_PAUSED = 8;
        int UPGRADE_WAITING = 9;
        int UPGRADE_DOWNLOADING = 10;
        int UPGRADE_UNZIPPING = 11;
        int UPGRADE_INSTALLABLE = 12;
        int PREVIEW_FOLLOW = 13;
        int PREVIEW_LOADING = 14;
        int PREVIEW_UNFOLLOW = 15;
    }
}
