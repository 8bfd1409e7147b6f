/*
 * Names the multipart form fields sent to the recognition server. It also holds the fixed values
 * for the request action and the data types, and the connect and read timeout in milliseconds.
 */
package com.prilaren.VR_Demo.voicego.http;

public class Constants {

	
	/**
	 * startWrite writes these field names in order: DO, URL, METHOD, DOMAIN, UID, PLATFORM,
	 * VERSION, SUPPORT_JS and DATA_TYPE, and then streams DATA.
	 */
	public static final String DO					= "cvs-do";
	public static final String CAPABILITY			= "cvs-capability";
	public static final String URL					= "cvs-url";
	public static final String METHOD				= "cvs-method";
	public static final String DOMAIN				= "cvs-vr-domain";
	public static final String UID					= "cvs-uid";
	public static final String PLATFORM				= "cvs-platform";
	public static final String VERSION				= "cvs-version";
	public static final String SUPPORT_JS			= "cvs-support-js";
	public static final String DATA_TYPE 			= "cvs-vr-data-type"; 
	public static final String DATA        	        = "cvs-vr-data";
	
	public static final String COORDINATES    		= "cvs-coordinates";	
	
	public static final String MYLOCATION			= "MyLocation";
	
	public static final String RECOGINZE			= "recognize";
	public static final String AMR					= "amr";
	/**
	 * startWrite picks one of these from the recorder's sample rate: 16 kHz gives feat and 8 kHz
	 * gives feat8k.
	 */
	public static final String FEATURE_16K			= "feat";
	public static final String FEATURE_8K			= "feat8k";
	public static final String LINK					= "link";
	/**
	 * Ten seconds, applied to both connecting and reading by UrlConnection.init.
	 */
	public static final int TIMEOUT					= 10000;
}
