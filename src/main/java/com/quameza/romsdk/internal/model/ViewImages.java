/*
 * Holds an index, a list of image strings and a show-delete flag. Gson reads these from JSON
 * through the serialized names, and Android components pass the object between them as a
 * Parcelable. Only the images list decides validity.
 */
package com.quameza.romsdk.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.Validatable;
import com.ps.framework.utils.ValidateUtils;

import java.util.ArrayList;

public class ViewImages implements Validatable,Parcelable{
    @Expose
    @SerializedName("index")
    public int index;
    @Expose
    @SerializedName("images")
    public ArrayList<String> images;
    @Expose
    @SerializedName("show_delete")
    public boolean showDelete;

    /**
     * Reads the fields in the same order writeToParcel writes them: an int, then a string list,
     * then one byte. Changing the order on either side corrupts the result.
     */
    protected ViewImages(Parcel in) {
        index = in.readInt();
        images = in.createStringArrayList();
        // Any nonzero byte reads as true, and writeToParcel only writes 1 or 0.
        showDelete = in.readByte() != 0;
    }

    public ViewImages() {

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

    @Override
    public boolean isValid() {
        return ValidateUtils.isValid(images);
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeStringList(images);
        dest.writeByte((byte) (showDelete ? 1 : 0));
    }
}
