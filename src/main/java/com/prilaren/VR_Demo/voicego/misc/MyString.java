/*
 * Static string table shared across the app. init takes a Context but itself assigns only
 * app_name, to an empty string, so every other field keeps whatever value it already holds.
 */
package com.prilaren.VR_Demo.voicego.misc;

import android.content.Context;

public class MyString {
	public static String app_name;
	public static String confirm;
	public static String exit;
	public static String will_be_close;
	public static String unknown;
	public static String download_bookmark;
	
	public static String click_to_directions;
	public static String click_to_choose;
	
	public static String refresh;
	public static String stop_load;
	public static String clear_all;
	public static String about;
	
	public static String confirm_delete;
	
	public static String latitude;
	public static String longigude;
	public static String my_location;
	
	public static String[] font_size_list;
	
	public static void init(Context context)
	{
		context = context.getApplicationContext();

		app_name = "";
	}
	
	
	
}
