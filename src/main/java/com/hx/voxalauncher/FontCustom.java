/*
 * Lazily loads one typeface from the app's assets and keeps it in a static field, so every later
 * caller shares that instance without loading it again.
 */
package com.hx.voxalauncher;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public class FontCustom {
	private static Typeface tf = null;
	private static String fontUrl = "msyhbd.ttf";

	public static Typeface getTypeface(Context ct) {
		if (tf == null) {
			tf = Typeface.createFromAsset(ct.getAssets(), fontUrl);
			Log.i("FontCustom", "TypeFace: " + tf);
		}
		return tf;
	}

}
