/*
 * Carries an image list with an index and a delete flag, readable from JSON and passable between
 * Android components as a Parcelable.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

import java.util.ArrayList;

public class ViewImages implements Validatable, Parcelable {
  @Expose
  @SerializedName("index")
  public int index;
  @Expose
  @SerializedName("images")
  public ArrayList<String> images;
  @Expose
  @SerializedName("show_delete")
  public boolean showDelete;

  public ViewImages() {
  }

  /**
   * Reads in exactly the order writeToParcel writes: int, string list, then byte. Changing one
   * side without the other misreads the parcel.
   */
  protected ViewImages(Parcel in) {
    index = in.readInt();
    images = in.createStringArrayList();
    // The boolean travels as a byte, 1 for true and 0 for false, and any non-zero byte reads back
    // as true.
    showDelete = in.readByte() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean isValid() {
    return ValidationUtils.allNotEmpty(images);
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(index);
    parcel.writeStringList(images);
    parcel.writeByte((byte) (showDelete ? 1 : 0));
  }

  public static final Creator<ViewImages> CREATOR = new Creator<ViewImages>() {
    @Override
    public ViewImages createFromParcel(Parcel in) {
      return new ViewImages(in);
    }

    @Override
    public ViewImages[] newArray(int size) {
      return new ViewImages[size];
    }
  };
}
