/*
 * A BitmapDrawable built from resources and a bitmap that also records a width and height passed
 * to setSize.
 */
package com.netease.uuromsdk.widget.photoview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class SizedBitmapDrawable extends BitmapDrawable {
	/**
	 * Both values stay 0 until setSize is called.
	 */
	private int width, height;
	
	public SizedBitmapDrawable(Resources res, Bitmap bitmap){
		super(res,bitmap);
	}
	
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
