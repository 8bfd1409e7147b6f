/*
 * Holds app-wide layout and timing settings in static fields with built-in defaults. Until init
 * runs with an Activity, minimum_progress_dialog_appear_time stays 1000 rather than the app's
 * resource value.
 */
package com.prilaren.VR_Demo.voicego.misc;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ViewGroup;

public class MyConfig {

	public static String app_name;
	
	public static int voice_search_button_width = ViewGroup.LayoutParams.WRAP_CONTENT;
	public static int voice_search_button_height = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	public static int voice_search_sensible_width = ViewGroup.LayoutParams.WRAP_CONTENT;
	public static int voice_search_sensible_height = ViewGroup.LayoutParams.WRAP_CONTENT;

	public static int page_bottom_margin = 72;
	public static int screen_shift = 60;
	
	public static int minimum_progress_dialog_appear_time = 1000;

	public static void init(Activity activity)
	{
		// Get int values
        Resources r = activity.getResources();
        // The integer is looked up by name in the app's own package. If no integer resource has
        // this name, the id is 0 and getInteger throws Resources.NotFoundException.
        int resource_id1 = activity.getResources().getIdentifier("minimum_progress_dialog_appear_time", "integer", 
        											activity.getPackageName());
        minimum_progress_dialog_appear_time = r.getInteger(resource_id1);
		
		app_name = "";
	}
	

	
}
