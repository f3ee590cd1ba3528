/*
 * Loads one Typeface from the app's assets on the first request and returns that same cached
 * instance to every later caller, whatever context is passed.
 */
package com.hx.istarlauncher;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public class FontCustom
{
	private static String fontUrl = "msyhbd.ttf";
	private static Typeface tf;
	private static final String TAG = "FontCustom";
	
	
	public static Typeface getTypeface(Context context)
	{
		if(tf == null)
		{
            tf = Typeface.createFromAsset(context.getAssets(), fontUrl);
            Log.i(TAG, "TypeFace: " + tf);
        }
		return tf;
    }

}
