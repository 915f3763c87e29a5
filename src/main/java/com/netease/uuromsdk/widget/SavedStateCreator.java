/*
 * Rebuilds ViewPager.SavedState objects from a Parcel through their Parcel constructor, and
 * allocates correctly typed arrays for the Parcelable framework.
 */
package com.netease.uuromsdk.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Callback interface for creating SavedState instances
 */
final class SavedStateCreator implements Parcelable.Creator<ViewPager.SavedState> {
	@Override
	public ViewPager.SavedState createFromParcel(Parcel source) {
		return new ViewPager.SavedState(source);
	}

	@Override
	public ViewPager.SavedState[] newArray(int size) {
		return new ViewPager.SavedState[size];
	}
}
