/*
 * Wraps the BitmapDrawable constructor that takes Resources; AndroidUtil calls it only from SDK
 * level 4 on.
 */
package com.prilaren.VR_Demo.voicego.misc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class HighLevelSdk_4 {

	public static BitmapDrawable BitmapDrawable(Resources res, Bitmap bmp) {
		return new BitmapDrawable(res, bmp);
	}
}
