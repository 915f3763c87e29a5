/*
 * Describes one game: Gson fills the fields marked @Expose, and isBoosted and installedPackages
 * are set locally. isValid passes gid, name and both package lists to ValidateUtils, logging the
 * object as JSON on failure, and otherwise fills null collections so match and getAreaName can use
 * them. getAreaName picks a localized area name by trying language and country keys before
 * English. The Parcel constructor and writeToParcel must keep the same fields in the same order
 * for CREATOR to rebuild an object.
 */
package com.quameza.romsdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.GsonHelper;
import com.ps.framework.network.Validatable;
import com.ps.framework.utils.ValidateUtils;

import util.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class Game implements Validatable, Parcelable {

  @Expose
  @SerializedName("gid")
  public String gid;

  @SuppressWarnings("UnusedDeclaration")
  @Expose
  @SerializedName("name")
  public String name;

  @Expose
  @SerializedName("package")
  public ArrayList<String> packages;

  @Expose
  @SerializedName("package_prefix")
  public ArrayList<String> packagePrefix;

  @SuppressWarnings("UnusedDeclaration")
  @Expose
  @SerializedName("icon_url")
  public String iconUrl;

  /**
   * Initialized to empty so it stays non-null when the JSON has no such key.
   */
  @Expose
  @SerializedName("apk_signature")
  @NonNull
  public ArrayList<String> apkSignatures = new ArrayList<>();

  /**
   * 区服
   */
  @SuppressWarnings("UnusedDeclaration")
  @Expose
  @Nullable
  @SerializedName("area_multi_language")
  public Map<String, String> areaMultiLanguage;

  /**
   * 是否海外区服
   */
  @Expose
  @SerializedName("oversea")
  public boolean oversea = false; // 默认为国内

  /**
   * 是否已加速
   */
  public boolean isBoosted;

  /**
   * 用户侧软件包名
   */
  public ArrayList<String> installedPackages = new ArrayList<>();

  public Game() {
  }

  protected Game(Parcel in) {
    gid = in.readString();
    name = in.readString();
    packages = in.createStringArrayList();
    packagePrefix = in.createStringArrayList();
    iconUrl = in.readString();
    oversea = in.readByte() != 0;
    isBoosted = in.readByte() != 0;
    installedPackages = in.createStringArrayList();
    // The map is created before readMap fills it, so a parceled Game always has a non-null
    // areaMultiLanguage.
    areaMultiLanguage = new HashMap<>();
    in.readMap(areaMultiLanguage, getClass().getClassLoader());
  }

  private void printInvalid() {
    Logger2.error("DATA", "Game data is invalid: " + new GsonHelper().dump(this));
  }

  /**
   * Example: for locale zh_CN the keys tried are zh, zh-CN, zh, CN, cn, then en. An empty or
   * missing value moves on to the next key, and if all fail the result is Global, so null is never
   * returned. areaMultiLanguage must already be non-null, as isValid or the Parcel constructor
   * leave it.
   */
  @Nullable
  public String getAreaName(@Nullable Locale locale) {
      String name = "";
      if (locale != null) {
          String lang = locale.getLanguage();
          String country = locale.getCountry();
          name = areaMultiLanguage.get(lang);
          if (TextUtils.isEmpty(name)) {
              // "language-country"
              name = areaMultiLanguage.get(lang + "-" + country);
          }
          if (TextUtils.isEmpty(name)) {
              // "language" (lowercase)
              name = areaMultiLanguage.get(lang.toLowerCase());
          }
          if (TextUtils.isEmpty(name)) {
              // "country"
              name = areaMultiLanguage.get(country);
          }
          if (TextUtils.isEmpty(name)) {
              // "country" (lowercase)
              name = areaMultiLanguage.get(country.toLowerCase());
          }
          if (TextUtils.isEmpty(name)) {
              name = areaMultiLanguage.get("en");
          }
      } else {
          name = areaMultiLanguage.get("en");
      }
      return TextUtils.isEmpty(name) ? "Global" : name;
  }

  @Override
  public boolean isValid() {
    // Each failing check logs the whole object through printInvalid before returning false.
    if (!ValidateUtils.isValid(gid, name)) {
      printInvalid();
      return false;
    }

    if (!ValidateUtils.isValid((Collection) packages)
        || !ValidateUtils.isValid((Collection) packagePrefix)
    ) {
      printInvalid();
      return false;
    }

    // After this point areaMultiLanguage is non-null, which getAreaName relies on.
    if (areaMultiLanguage == null) {
      areaMultiLanguage = new HashMap<>();
    }
    if (packages == null) {
      packages = new ArrayList<>();
    }
    if (packagePrefix == null) {
      packagePrefix = new ArrayList<>();
    }


    return true;
  }

  /**
   * Exact names are checked first, then prefixes; with prefix com.example.game, the package
   * com.example.game.hd matches.
   */
  public boolean match(String pkg) {
    // 完整匹配
    if (packages.contains(pkg)) {
      return true;
    }

    // 前缀匹配
    for (String apkPrefix : packagePrefix) {
      if (pkg.startsWith(apkPrefix)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int i) {
    // The write order mirrors the Parcel constructor: gid, name, packages, packagePrefix, iconUrl,
    // two flag bytes, installedPackages, then the map.
    dest.writeString(gid);
    dest.writeString(name);
    dest.writeStringList(packages);
    dest.writeStringList(packagePrefix);
    dest.writeString(iconUrl);
    dest.writeByte((byte) (oversea ? 1 : 0));
    dest.writeByte((byte) (isBoosted ? 1 : 0));
    dest.writeStringList(installedPackages);
    dest.writeMap(areaMultiLanguage);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Game game = (Game) o;
    // Calls equals directly on gid, name, packages and areaMultiLanguage, so those must be
    // non-null on this object; isBoosted and apkSignatures are left out here, as in hashCode.
    return oversea == game.oversea &&
      gid.equals(game.gid) &&
      name.equals(game.name) &&
      packages.equals(game.packages) &&
      Objects.equals(packagePrefix, game.packagePrefix) &&
      Objects.equals(iconUrl, game.iconUrl) &&
      areaMultiLanguage.equals(game.areaMultiLanguage) &&
      Objects.equals(installedPackages, game.installedPackages);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal games produce equal hashes.
    return Objects.hash(gid, name, packages, packagePrefix, iconUrl, oversea, areaMultiLanguage, installedPackages);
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
}
