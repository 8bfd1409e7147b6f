/*
 * Holds process-wide device and client identity values as static state, and formats them as
 * URL-encoded key=value pairs and as a user agent string for voice search requests. init fills the
 * display density and the version from the package. Until init runs, scalePixel uses a density of
 * 1.0 and the version stays 0.0.0.0. The screen size is set separately through setTangoScreenSize.
 * getUserAgentString joins partner, uid, platform, version, screen size and capability, and
 * repeats the partner at the end.
 */
package com.prilaren.VR_Demo.voicego;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.URLEncoder;

public class DeviceParameter {
	@SuppressWarnings("unused")
	private static final boolean isSingedVersion = false;
	public static final boolean DEBUG = true;
	public static final String OFFLINE = "off-line-test-server";
	public static final String VOICEGO = "VoiceGO!";
	public static final String WhichServer = OFFLINE;
	private static final String test_voice_search_cgi = "http://speech.example/cgi-bin/cvs15.cgi";
	private static final String TangoPartner = VOICEGO;	
	private static final String TangoPlatform = "Android";
	private static final String Capability = "111111111111111";
	/**
	 * VoiceSearchFeaturePool.startWrite opens every upload connection to this address.
	 */
	public static final String voice_search_cgi = test_voice_search_cgi;
	private static String TangoVersion = "0.0.0.0";
	private static String TangoScreenSize = "0x0";
	private static float density = (float) 1.0;
	
	public static void init(Context context) {
		context = context.getApplicationContext();
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		density = m.density;

		try {
			String packageName = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			// Joins the version name and code, so name 1.2 and code 5 give 1.2.5; if the package
			// lookup fails, the previous version value is kept.
			DeviceParameter.TangoVersion = pi.versionName + "." + pi.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
	}	
	
	public static int scalePixel(int px) {
		
		// Rounds to the nearest pixel by adding 0.5 before the int cast truncates: density 1.5 and
		// 11 px give 16.5 + 0.5 = 17.
		return (int)(density * px + 0.5f);
	}
	
	public static void setTangoScreenSize(String tangoScreenSize) {
		TangoScreenSize = tangoScreenSize;
	}

	public static final String getTangoUid(Context context) {
		return "123456789";
	}

	public static final String getTangoPartner() {
		return TangoPartner;
	}

	public static final String getTangoVersion() {
		return TangoVersion;
	}

	public static final String getTangoPlatform() {
		// Gives Android, the OS release and the device model joined by commas;
		// getTangoPlatformString URL-encodes this text, while the user agent uses it raw.
		return TangoPlatform + "," + Build.VERSION.RELEASE + "," + Build.MODEL;
	}

	public static final String getTangoUidString(Context con) {
		return "TangoUID=" + DeviceParameter.getTangoUid(con);
	}

	public static final String getTangoPartnerString() {
		// If encoding throws, the result stays null and callers receive null.
		String encodedKey = null;
		try {
			encodedKey = "TangoPartner=" + URLEncoder.encode(getTangoPartner(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodedKey;
	}

	public static final String getTangoVersionString() {
		String encodedKey = null;
		try {
			encodedKey = "TangoVersion=" + URLEncoder.encode(getTangoVersion(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodedKey;
	}

	public static final String getTangoPlatformString() {
		// Unlike the partner and version getters, this one falls back to a plain Android value
		// when encoding fails.
		String encodedKey = "TangoPlatform=Android";
		try {
			encodedKey = "TangoPlatform=" + URLEncoder.encode(getTangoPlatform(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodedKey;
	}

	public static final String getTangoScreenSizeString() {
		return "TangoScreenSize=" + TangoScreenSize;
	}
	
	public static final String getCapabilityString() {
		return "Capability=" + Capability;
	}
	
	public static final String getUserAgentString(Context con) {
		// None of these values are URL-encoded here, unlike the values from the ...String getters.
		return getTangoPartner() + "("
				   + getTangoUid(con) + ";"
				   + getTangoPlatform() + ";"
				   + getTangoVersion() + ";"
				   + TangoScreenSize + ";"
				   + Capability + ";"
				   + getTangoPartner() + ")";
	}
}
