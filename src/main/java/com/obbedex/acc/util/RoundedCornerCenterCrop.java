package com.obbedex.acc.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Center crop followed by rounded corners, with the radius in pixels.
 */
public class RoundedCornerCenterCrop extends BitmapTransformation {
	int radius = 0;

	public RoundedCornerCenterCrop(int radius) {
		this.radius = radius;
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		// Cropping first makes the corners round on the final output size rather than on the
		// source bitmap.
		Bitmap centerCroper = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
		Bitmap roundCropper = TransformationUtils.roundedCorners(pool, centerCroper, this.radius);

		return roundCropper;
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
	}
}
