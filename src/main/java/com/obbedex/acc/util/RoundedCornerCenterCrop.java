/*
 * Glide bitmap transformation that centre-crops an image to the requested size and then rounds its
 * corners by a fixed pixel radius. equals, hashCode and the disk cache key all depend only on the
 * radius. Glide therefore treats two instances with the same radius as the same transformation,
 * and keeps results for different radii apart.
 */
package com.obbedex.acc.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornerCenterCrop extends BitmapTransformation {
	private static final String ID = "com.obbedex.acc.util.RoundedCornerCenterCrop";
	private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
	int radius = 0;

	public RoundedCornerCenterCrop(int radius) {
		this.radius = radius;
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		// Cropping comes first so the corners are rounded on the final-size bitmap; rounding first
		// would let the crop cut the rounded corners away.
		Bitmap centerCroper = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
		Bitmap roundCropper = TransformationUtils.roundedCorners(pool, centerCroper, this.radius);

		return roundCropper;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RoundedCornerCenterCrop && radius == ((RoundedCornerCenterCrop) o).radius;
	}

	@Override
	public int hashCode() {
		return Util.hashCode(ID.hashCode(), Util.hashCode(radius));
	}

	// The key names this transformation and its radius, so its results never share a cache entry
	// with other loads of the same source.
	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		messageDigest.update(ID_BYTES);
		// The radius is added as four big-endian bytes, so a radius of 8 contributes 00 00 00 08
		// after the ID bytes.
		messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
	}
}
