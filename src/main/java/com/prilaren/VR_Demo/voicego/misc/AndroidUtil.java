/*
 * Guards Activity setup, toasts and sizing against failure. Both setContentView wrappers catch any
 * Error or Exception, such as running out of memory, then show a toast, request garbage collection
 * and finish the Activity. Toasts are posted to the main thread, so any thread can request one.
 * Bitmap drawables are built density-aware from SDK 4 on, or scaled by hand below it. A WebView
 * font size is derived from the screen's vertical dpi and clamped to 12 to 24.
 */
package com.prilaren.VR_Demo.voicego.misc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.prilaren.VR_Demo.voicego.DeviceParameter;

public class AndroidUtil {

	/**
	 * Shared failure path for both safeSetContentView overloads. The toast is queued with the
	 * application context, so it does not depend on the Activity that is about to finish.
	 */
	private static void suicideActivity(final Activity activity) {
		outOfMemoryToast(activity.getApplicationContext());
		System.gc();
		
		// If out of memory, end Activity
		activity.finish();
	}
	
	
	public static void safeSetContentView(final Activity activity, final int layoutResID) {
		try {	
			activity.setContentView(layoutResID);
		} catch (Error e) {
			e.printStackTrace();
			suicideActivity(activity);
		} catch (Exception e) {
			e.printStackTrace();
			suicideActivity(activity);
		}
	}
	
	
	public static void safeSetContentView(final Activity activity, final View view) {
		try {
			activity.setContentView(view);
		} catch (Error e) {
			e.printStackTrace();
			suicideActivity(activity);
		} catch (Exception e) {
			e.printStackTrace();
			suicideActivity(activity);
		}
	}
	
	
	public static void outOfMemoryToast(final Context context) {
		// A null context is ignored: no toast and no exception.
		if(context == null) return;
		
		safeToast(context.getApplicationContext(), "Android runs out of memory, please try again.", Toast.LENGTH_LONG);
	}

	/*--------------------------------------------------------------------------------
					safeToast
	--------------------------------------------------------------------------------*/	
	public static void safeToast(final Context context, final CharSequence text, final int duration) {
		try{
			final Handler h = new Handler(Looper.getMainLooper());
			// The Toast is created and shown on the main thread, which has a Looper, so worker
			// threads may call this. Posting at the front of the queue puts it ahead of work
			// already waiting there.
			h.postAtFrontOfQueue(new Runnable() {			
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}catch(Exception e) {  
			e.printStackTrace();
		}catch(Error e) {  
			e.printStackTrace();
		}  
		
	}
	
	/*--------------------------------------------------------------------------------
					safeToast
	--------------------------------------------------------------------------------*/	
	public static void safeToast(final Context context, final int resId, final int duration) {
		try{
			// getString runs on the caller's thread. A null context or an unknown id throws here
			// and is only printed, so no toast is shown.
			safeToast(context, context.getString(resId), duration);
		}catch(Exception e) {  
			e.printStackTrace();
		}catch(Error e) {  
			e.printStackTrace();
		}  		
	}
	
	/*--------------------------------------------------------------------------------
				newScaleBitmapDrawable
	--------------------------------------------------------------------------------*/
	public static BitmapDrawable newScaleBitmapDrawable(Resources res, int id)
	{
		return newScaleBitmapDrawable(res, BitmapFactory.decodeResource(res, id));
	}
	
	/*--------------------------------------------------------------------------------
				newScaleBitmapDrawable
	--------------------------------------------------------------------------------*/
	public static BitmapDrawable newScaleBitmapDrawable(Resources res, Bitmap bmp)
	{
		BitmapDrawable rtn = null;

		// SDK is the version string, parsed to compare the API level. From level 4 the call goes
		// through HighLevelSdk_4 to the constructor that takes res, so the drawable uses the
		// density of those resources.
		if(Integer.parseInt(Build.VERSION.SDK) >= 4)
			rtn = HighLevelSdk_4.BitmapDrawable(res, bmp);	

		else
		{
			// Scale relative to a 1024 pixel reference
			float ratio = (float)DeviceParameter.scalePixel(1024) / 1024;
	
	        // Create matrix
	        Matrix matrix = new Matrix();
	        // Example: if scalePixel(1024) returns 1536, the ratio is 1.5 and a 100x40 bitmap
	        // becomes 150x60. The true flag filters while scaling.
	        matrix.postScale(ratio, ratio);
	
	        // Create new bitmap
	        Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	        rtn = new BitmapDrawable(newBmp);
		}
		
		return rtn;
	}
	
	/*--------------------------------------------------------------------------------
				findFontSize
	--------------------------------------------------------------------------------*/
	private static float findFontSize(int height)
	{
		// Tries text sizes 1 to 199 with the default typeface and stops at the first whose descent
		// minus ascent exceeds height.
		Paint pt = new Paint();
		pt.setTypeface(Typeface.DEFAULT);

		int ftSize = 1;
		while(ftSize < 200)
		{
			pt.setTextSize(ftSize);
			Paint.FontMetricsInt fm = pt.getFontMetricsInt();
		    float h = fm.descent - fm.ascent;
		    if(h > height)
		    	break;
			ftSize++;
		}
		
		// Steps back to the last size that fit. If size 1 already overflows, the result stays 1;
		// if nothing overflows, it is 199. Example: for height 9, where size 8 measures 9 and size
		// 9 measures 10, the result is 8.
		if(--ftSize <= 0)
			ftSize = 1;
		
		return ftSize;
	}
	
	/*--------------------------------------------------------------------------------
				findWebViewDefaultFontSize
	--------------------------------------------------------------------------------*/
	public static int findWebViewDefaultFontSize(Context context)
	{
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		
		// ydpi is dots per inch, so the product is a pixel count. At 160 dpi it is 9, since 9.92
		// is truncated.
		int ypixel = (int)(m.ydpi * 0.062f);
		
		float fontSize = findFontSize(ypixel);

		// The fitted size is treated as points and converted to pixels with xdpi/72. At 160 dpi, 8
		// pt gives 17 after truncation.
		int rtn = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, fontSize, m);

		// Range: 12~24
		if(rtn < 12)
			rtn = 12;
		if(rtn > 24)
			rtn = 24;

		return rtn;
	}
}
